/*
 * Connects the url EditText in the activity's layout to its field and clears that field again on
 * unbind. Views are looked up from the window's decor view unless another root view is given.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TalkShareCopyUrlActivity_ViewBinding implements Unbinder {
    private TalkShareCopyUrlActivity target;

    @UiThread
    public TalkShareCopyUrlActivity_ViewBinding(TalkShareCopyUrlActivity target) {
        this(target, target.getWindow()
                .getDecorView());
    }

    @UiThread
    public TalkShareCopyUrlActivity_ViewBinding(TalkShareCopyUrlActivity target, View source) {
        this.target = target;

        // Fails at once if the root has no view with this id or if that view is not an EditText.
        target.url = Utils.castView(Utils.findRequiredView(source, R.id.url, "field 'url'"),
                R.id.url, "field 'url'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TalkShareCopyUrlActivity target = this.target;
        // A second unbind fails here because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.url = null;
    }
}
