/*
 * Finds six views of a news list item by id in the given source view and stores each in the item's
 * matching field, cast to its widget class; unbind clears the same fields. All binding happens in
 * the constructor, so the fields can be used as soon as it returns.
 */
package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.homerenewal.news.view.WrapTextView;

public class TabHomeNewsListItemView_ViewBinding<T extends TabHomeNewsListItemView> implements Unbinder {
    private T target;

    public TabHomeNewsListItemView_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws, naming the field, when the id is absent from source, so each
        // field ends up either set or construction fails.
        view = Utils.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
        target.commentCount = Utils.castView(view, R.id.comment_count, "field 'commentCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.provider_name, "field 'providerName'");
        target.providerName = Utils.castView(view, R.id.provider_name, "field 'providerName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.title, "field 'title'");
        // castView throws when the view under R.id.title is not a WrapTextView, so the layout must
        // use that class there.
        target.title = Utils.castView(view, R.id.title, "field 'title'", WrapTextView.class);
        view = Utils.findRequiredView(source, R.id.last_comment, "field 'lastComment'");
        target.lastComment = Utils.castView(view, R.id.last_comment, "field 'lastComment'", TextView.class);
        view = Utils.findRequiredView(source, R.id.thumbnail1, "field 'thumbnail1'");
        target.thumbnail1 = Utils.castView(view, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
        target.progressBar1 = Utils.castView(view, R.id.progressBar1, "field 'progressBar1'", ProgressBar.class);
    }

    @Override public void unbind() {
        T target = this.target;
        // After this line this.target is null, so unbind is meant to be called once per binding.
        this.target = null;
        target.commentCount = null;
        target.providerName = null;
        target.title = null;
        target.lastComment = null;
        target.thumbnail1 = null;
        target.progressBar1 = null;
    }
}
