/*
 * Adapts one callback type to two roles chosen by kind. Kind 0 reports upload failures to a tweet
 * upload service. Kind 1 holds a toggle button, a tweet item and a delegate callback, resets the
 * button to off on failure, and passes success and failure results on to the delegate.
 */
package app.zalneren;

import com.twitter.sdk.android.core.m_2;
import com.twitter.sdk.android.core.s_2;
import com.twitter.sdk.android.core.t_2;
import com.twitter.sdk.android.tweetcomposer.TweetUploadService;
import com.twitter.sdk.android.tweetui.ToggleImageButton;

import tweets.TweetItem;

public final class TweetUploadCallback extends com.twitter.sdk.android.core.b_2 {
    public final Object callback;
    public final int kind;
    public final Object listener;
    public final Object service;

    /**
     * Kind 0 keeps the service in service, the session in callback and the string in listener.
     */
    public TweetUploadCallback(TweetUploadService tweetUploadService, t_2 session, String str) {
        super();
        this.kind = 0;
        this.service = tweetUploadService;
        this.callback = session;
        this.listener = str;
    }

    @Override
    public final void failure(s_2 exception) {
        int kind = this.kind;
        Object target = this.service;
        switch (kind) {
            case 0:
                ((TweetUploadService) target).a(exception);
                return;
            default:
                // Both branches do the same visible work; the getClass call on the item
                // null-checks it, so a null item throws before the button is reset and the
                // delegate is not called.
                if (exception instanceof m_2) {
                    ((m_2) exception).getClass();
                    ToggleImageButton toggleImageButton = (ToggleImageButton) this.callback;
                    TweetItem item = (TweetItem) this.listener;
                    item.getClass();
                    toggleImageButton.setToggledOn(false);
                    ((com.twitter.sdk.android.core.b_2) target).failure(exception);
                    return;
                }
                ToggleImageButton toggleImageButton2 = (ToggleImageButton) this.callback;
                TweetItem item2 = (TweetItem) this.listener;
                item2.getClass();
                toggleImageButton2.setToggledOn(false);
                ((com.twitter.sdk.android.core.b_2) target).failure(exception);
                return;
        }
    }

    @Override
    public final void success(com.twitter.sdk.android.core.i_2 result) {
        int kind = this.kind;
        Object target = this.service;
        switch (kind) {
            case 0:
                androidx.sqlite.db.a_2.B(result.a);
                throw null;
            default:
                ((com.twitter.sdk.android.core.b_2) target).success(result);
                return;
        }
    }

    /**
     * Kind 1 keeps the button in callback, the item in listener and the delegate in service, where
     * failure and success read it as target.
     */
    public TweetUploadCallback(ToggleImageButton toggleImageButton, TweetItem item, com.twitter.sdk.android.core.b_2 delegate) {
        super();
        this.kind = 1;
        this.callback = toggleImageButton;
        this.listener = item;
        this.service = delegate;
    }
}
