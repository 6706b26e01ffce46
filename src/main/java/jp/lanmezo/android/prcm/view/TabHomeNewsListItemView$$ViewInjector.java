package jp.lanmezo.android.prcm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.homerenewal.news.view.WrapTextView;

public class TabHomeNewsListItemView$$ViewInjector<T extends TabHomeNewsListItemView> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
        target.commentCount = finder.castView(view, R.id.comment_count, "field 'commentCount'");
        view = finder.findRequiredView(source, R.id.provider_name, "field 'providerName'");
        target.providerName = finder.castView(view, R.id.provider_name, "field 'providerName'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.last_comment, "field 'lastComment'");
        target.lastComment = finder.castView(view, R.id.last_comment, "field 'lastComment'");
        view = finder.findRequiredView(source, R.id.thumbnail1, "field 'thumbnail1'");
        target.thumbnail1 = finder.castView(view, R.id.thumbnail1, "field 'thumbnail1'");
        view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
        target.progressBar1 = finder.castView(view, R.id.progressBar1, "field 'progressBar1'");
    }

    @Override
    public void reset(T target) {
        target.commentCount = null;
        target.providerName = null;
        target.title = null;
        target.lastComment = null;
        target.thumbnail1 = null;
        target.progressBar1 = null;
    }
}
