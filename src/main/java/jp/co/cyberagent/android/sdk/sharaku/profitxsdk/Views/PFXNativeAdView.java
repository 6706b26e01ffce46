/*
 * Fetches one native ad for its tag id and binds it into every view that PFXViewUtil hands back.
 * load posts to the UI thread, and loadOnUiThread resolves the tag id. It then asks the shared
 * PFXAdSpot for an ad. On success it stores the ad and copies the default sponsored-by text into
 * it. It then notifies the listener, binds the views through PFXAd_AdView, sends an impression,
 * and schedules the deprecated one-shot reload. A missing tag, an empty result or a fetch error
 * goes to onFailedToLoad instead.
 */
package jp.co.cyberagent.android.sdk.sharaku.profitxsdk.Views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.MessageFormat;
import java.util.TimerTask;

import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXAdSpot;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXAd_AdView;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.PFXNativeManager;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXThreadUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.common.utils.PFXViewUtil;
import jp.co.cyberagent.android.sdk.sharaku.profitxsdk.models.PFXAd;

public class PFXNativeAdView extends PFXAdView {

    /**
     * Holds the most recently fetched ad, replaced on each successful load.
     */
    PFXAd mCurrentAd;

    public PFXNativeAdView(Activity context, String tagId) {
        this(context, tagId, null);
    }

    public PFXNativeAdView(Context context, AttributeSet attrs) {
        this(context, null, attrs);
    }
    /**
     * XML-inflated views pass a null tagId here; loadOnUiThread then takes it from the
     * profitx_tagid attribute.
     */
    private PFXNativeAdView(Context context, String tagId, AttributeSet attrs) {
        super(context, attrs);
        this.mTagId = tagId;
    }

    /**
     * Any drawable state change while paused, such as a press, resumes the view and restarts
     * refresh scheduling.
     */
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if(mIsPaused) resume();

        invalidate();
    }

    public void load() {
        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadOnUiThread();
            }
        });
    }

    public void load(final PFXAdViewClickListener clickListener, final PFXAdViewOptoutClickListener optoutClickListener) {
        PFXThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadOnUiThread(clickListener, optoutClickListener);
            }
        });
    }

    void loadOnUiThread() {
        loadOnUiThread(null, null);
    }

    void loadOnUiThread(final PFXAdViewClickListener clickListener, final PFXAdViewOptoutClickListener optoutClickListener) {

        // A paused view returns without calling the listener.
        if (mIsPaused) return;

        // A non-empty XML attribute overrides the constructor's tag id on every load.
        if (mAttrs != null) {
            String tagId = mAttrs.get("profitx_tagid");
            if (!android.text.TextUtils.isEmpty(tagId)) {
                mTagId = tagId;
            }
        }

        if (TextUtils.isEmpty(mTagId)) {
            if(mListener != null) {
                // The message is formatted with "" and not with the actual null or empty value.
                mListener.onFailedToLoad(MessageFormat.format("tagIdが不正です。（tagId={0}）", ""));
            }
            return;
        } else {
            PFXAdSpot.sharedSpot(mContext, mTagId).fetchAd(new PFXNativeManager.PFXFetchAdListener() {
                @Override
                public void onResponse(PFXAd info) {

                    // A null ad counts as a successful fetch with nothing to show; no refresh is
                    // scheduled in that case.
                    if (info == null) {
                        if (mListener != null) {
                            mListener.onFailedToLoad(MessageFormat.format("広告取得処理は正常に終了しましたが、取得した広告はありません。", ""));
                        }
                        return;
                    }

                    // Zero or negative intervals become 0, which startRefreshTimer treats as
                    // refresh off; e.g. 60000 reloads once after 60 s.
                    if (info.getRefreshInterval() > 0) {
                        mRefreshInterval = info.getRefreshInterval();
                    } else {
                        mRefreshInterval = 0;
                    }

                    mCurrentAd = info;
                    // Must run before binding, because the binder falls back to this message when
                    // the ad has no service name.
                    info.setDefaultSponsoredByMessage(mDefaultSponsoredByMessage);
                    if (mListener != null) {
                        mListener.onLoad(info);
                    }
                    PFXViewUtil.handleViews(PFXNativeAdView.this, new PFXViewUtil.PFXViewHandle() {
                        @Override
                        public void handle(View v) {
                            PFXAd_AdView.loadInfo(mContext, info, v, clickListener, optoutClickListener);
                        }
                    });

                    // The impression is sent only after every view has been bound.
                    info.sendImpression(mContext);
                    // Rotation is scheduled only on success, so a failed fetch ends the reload
                    // cycle.
                    setAdRotation();

                }

                @Override
                public void onErrorResponse(String errMsg) {
                    if (mListener != null) {
                        mListener.onFailedToLoad(errMsg);
                    }
                }
            });
        }
    }

    @Deprecated
    public void pause() {
        super.pause();
    }

    @Deprecated
    public void resume() {
        super.resume();
    }

    @Deprecated
    void setAdRotation() {
        // The task runs on the timer's thread. It stops the timer first so that the timer field is
        // null again. Otherwise startRefreshTimer would drop the next schedule. load then posts
        // the reload back to the UI thread.
        final TimerTask mRefreshAdTask = new TimerTask() {
            public void run() {
                stopRefreshTimer();
                load();
            }
        };
        startRefreshTimer(mRefreshAdTask, mRefreshInterval);
    }
}
