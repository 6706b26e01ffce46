/*
 * Binds the follower activity's list view and routes send button clicks to onClickSendBtn. Views
 * are looked up from the window's decor view unless another root view is given. unbind clears the
 * list field, removes the click listener and drops the stored button view.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkShareUserFollowerActivity_ViewBinding implements Unbinder {
    private TalkShareUserFollowerActivity target;

    private View view7f0a0423;

    @UiThread
    public TalkShareUserFollowerActivity_ViewBinding(TalkShareUserFollowerActivity target) {
        this(target, target.getWindow()
                .getDecorView());
    }

    @UiThread
    public TalkShareUserFollowerActivity_ViewBinding(final TalkShareUserFollowerActivity target,
            View source) {
        this.target = target;

        View view;
        target.listView = Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"),
                R.id.listView, "field 'listView'", ListView.class);
        // The send button is kept in view7f0a0423 so that unbind can remove the listener set here.
        view = Utils.findRequiredView(source, R.id.send_btn, "method 'onClickSendBtn'");
        view7f0a0423 = view;
        // DebouncingOnClickListener ignores a click that arrives right after another and passes
        // the rest to doClick, which calls onClickSendBtn on the bound activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSendBtn();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TalkShareUserFollowerActivity target = this.target;
        if (target == null) {
            // Unbinding twice throws, since the first call sets target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.listView = null;

        // Removing the listener stops later clicks from reaching the unbound activity.
        view7f0a0423.setOnClickListener(null);
        view7f0a0423 = null;
    }
}
