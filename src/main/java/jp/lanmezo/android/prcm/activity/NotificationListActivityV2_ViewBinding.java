/*
 * Binds the activity's listView field to the view with id listView, failing if that view is
 * missing or is not a ListView. The one-argument constructor searches the window's decor view.
 * unbind clears the field and may be called only once.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class NotificationListActivityV2_ViewBinding implements Unbinder {
    private NotificationListActivityV2 target;

    @UiThread
    public NotificationListActivityV2_ViewBinding(NotificationListActivityV2 target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NotificationListActivityV2_ViewBinding(NotificationListActivityV2 target, View source) {
        this.target = target;

        target.listView = Utils.castView(Utils.findRequiredView(source, R.id.listView, "field 'listView'"), R.id.listView, "field 'listView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationListActivityV2 target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}
