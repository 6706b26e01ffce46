/*
 * Binds five views of TabHomeNewsFragment's layout to its fields and sends clicks on the read-more
 * view to onBtnReadmoreClickListener. The constructor must run after the layout is inflated,
 * because every id is required. unbind nulls the fields and the stored target but leaves the click
 * listener on the view.
 */
package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

public class TabHomeNewsFragment_ViewBinding<T extends TabHomeNewsFragment> implements Unbinder {
    private T target;

    public TabHomeNewsFragment_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.progressMessage, "field 'progressMessage'");
        target.progressMessage = Utils.castView(view, R.id.progressMessage, "field 'progressMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
        target.contentLayout = Utils.castView(view, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
        // This one id backs both a field and a handler, so the message names both.
        view = Utils.findRequiredView(source, R.id.btnReadmore, "field 'btnReadmore' and method 'onBtnReadmoreClickListener'");
        target.btnReadmore = Utils.castView(view, R.id.btnReadmore, "field 'btnReadmore'", TextView.class);
        // The listener is set on the view that was found, not through the field, and debouncing
        // drops clicks that arrive before its posted reset runs.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    // This uses the final constructor parameter rather than the field, so a click
                    // after unbind still reaches the fragment.
                    target.onBtnReadmoreClickListener(p0);
                }
            });
        view = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = Utils.castView(view, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        // The target is cleared before its fields, so the binding no longer refers to the fragment
        // once unbind returns.
        this.target = null;
        target.progressBar = null;
        target.progressMessage = null;
        target.contentLayout = null;
        target.btnReadmore = null;
        target.scrollView = null;
    }
}
