/*
 * Binds the select-list activity's listView field to the ListView with id listView and clears it
 * on unbind.
 */
package jp.lanmezo.android.prcm.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class MyCollectionSelectListActivity_ViewBinding implements Unbinder {

    private MyCollectionSelectListActivity target;

    @UiThread
    public MyCollectionSelectListActivity_ViewBinding(MyCollectionSelectListActivity target) {
        // Searches the whole window, so R.id.listView must exist in the layout set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        MyCollectionSelectListActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

    }

    @UiThread
    public MyCollectionSelectListActivity_ViewBinding(MyCollectionSelectListActivity target, View view) {
        this.target = target;

        // Throws if R.id.listView is absent or is not a ListView, naming the field in the message.
        target.listView = Utils.castView(
                Utils.findRequiredView(view, R.id.listView, "field 'listView'"),
                R.id.listView,
                "field 'listView'",
                ListView.class);
    }
}
