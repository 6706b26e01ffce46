package jp.lanmezo.android.prcm.view.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import jp.lanmezo.android.prcm.R;

/**
 * Binds the fragment's views by id. findRequiredView fails when an id is missing from the layout,
 * so every field is non-null after inject.
 */
public class TabHomeNewsFragment$$ViewInjector<T extends TabHomeNewsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.progressMessage, "field 'progressMessage'");
        target.progressMessage = finder.castView(view, R.id.progressMessage, "field 'progressMessage'");
        view = finder.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
        target.contentLayout = finder.castView(view, R.id.contentLayout, "field 'contentLayout'");
        view = finder.findRequiredView(source, R.id.btnReadmore, "field 'btnReadmore' and method 'onBtnReadmoreClickListener'");
        target.btnReadmore = finder.castView(view, R.id.btnReadmore, "field 'btnReadmore'");
        // The read-more click is debounced, so a rapid second tap does not open the screen twice.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onBtnReadmoreClickListener(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    }

    /**
     * Called through ButterKnife.reset in onDestroyView. The fields are null from then until the
     * next inject, while the click listener stays on the old view.
     */
    @Override public void reset(T target) {
        target.progressBar = null;
        target.progressMessage = null;
        target.contentLayout = null;
        target.btnReadmore = null;
        target.scrollView = null;
    }
}
