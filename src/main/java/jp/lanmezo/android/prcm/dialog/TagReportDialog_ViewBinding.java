/*
 * Connects a TagReportDialog to its inflated layout. The constructor finds the confirm button,
 * recycler view and cancel button, assigns the two fields, and sends clicks to onConfirm and
 * onCancel through debouncing listeners. unbind undoes all of this once, clearing the fields and
 * listeners.
 */
package jp.lanmezo.android.prcm.dialog;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;

public class TagReportDialog_ViewBinding implements Unbinder {
  private TagReportDialog target;

  private View confirmView;
  private View cancelView;

  @UiThread
  public TagReportDialog_ViewBinding(final TagReportDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout, and its message names the field
    // and method bound to that id.
    view = Utils.findRequiredView(source, R.id.btn_report_confirm, "field 'btnConfirm' and method 'onConfirm'");
    target.btnConfirm = (Button) Utils.castView(view, R.id.btn_report_confirm, "field 'btnConfirm'", Button.class);
    confirmView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one quick double tap does not run
    // onConfirm and its report twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirm();
      }
    });
    target.recyclerView = (RecyclerView) Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_report_cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TagReportDialog target = this.target;
    // The target is cleared first, so a second unbind throws here instead of touching views that
    // are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnConfirm = null;
    target.recyclerView = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
