/*
 * Footer for the comment list, with two areas filled separately. The empty area shows a
 * registration banner to logged-out users or a CommentEmptyView to logged-in users, but only when
 * no comments are loaded. The list area shows a header and up to three related-keyword search
 * rows. initView returns early in edit mode, so the child view fields stay null in layout
 * previews.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.PicDetailActivity;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.api.RelativeApi;
import jp.lanmezo.android.prcm.api.data.list.CommentListResultV2;
import jp.lanmezo.android.prcm.homerenewal.util.ViewUtil;
import jp.lanmezo.android.prcm.util.SearchPicturesResultDataSource;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.CommentListFragment;

@SuppressLint("ClickableViewAccessibility")
public class CommentListFooterView extends LinearLayout {
    private FrameLayout emptyLayout;
    private LinearLayout listLayout;
    private SimpleHeaderView headerView;

    public CommentListFooterView(Context context) {
        super(context);
        initView();
    }

    public CommentListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Hides the header and drops existing rows, so repeated calls don't stack keyword rows.
     */
    private void clearListViews() {
        headerView.setVisibility(GONE);
        if (listLayout.getChildCount() > 0) {
            listLayout.removeAllViews();
        }
    }

    private void setEmptyView(View vw) {
        emptyLayout.removeAllViews();
        if (vw != null) {
            emptyLayout.addView(vw);
        }
    }

    /**
     * The font size is textSize times the relative density, in pixels; for example, 16 at density
     * 2 gives 32px. The left margin is (int)(3 * density) and is passed to ViewUtil.setLeftMargin
     * along with the density.
     */
    private void showHeaderView(String title, float textSize) {
        headerView.setInfo(0, title);

        float density = PrcmDisplay.getRelativeDensity(getContext());

        TextView title_view = headerView.getTitle();
        int fontSize = (int) (textSize * density);
        title_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        int titleLeftMargin = (int) (3 * density);
        ViewUtil.setLeftMargin(headerView.getTitle(), titleLeftMargin, density);
        headerView.setVisibility(VISIBLE);
    }

    public int getViewLayout() {
        return R.layout.view_comment_list_footer_layout;
    }

    public void initView() {
        if (isInEditMode()) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getViewLayout(), this);

        emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
        headerView = (SimpleHeaderView) findViewById(R.id.headerView);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
    }

    /**
     * Always replaces the empty area. When comments are loaded, view stays null and the area is
     * just cleared.
     */
    public void setCommentListInfo(final PicDetailActivity act, CommentListResultV2 result) {
        View view = null;
        if (result.localSize() == 0) {
            PrcmContextWrapper recommendActivity = new PrcmContextWrapper(getContext());
            if (!recommendActivity.isLoggedIn()) {
                view = PicDetailActivity.createBannerImage(act, "detail_comment_banner", R.drawable.bnr_dialog_regi);
            } else {
                view = new CommentListFragment.CommentEmptyView(getContext());
            }
        }
        setEmptyView(view);
    }


    public void setRelatedWordInfo(RelativeApi.GetRelativeKeywordsResult result) {

        clearListViews();

        // A null result leaves the header hidden and the list empty.
        if (result == null) return;

        // At most three keywords are shown; for example, 5 keywords make 3 rows, and 0 shows no
        // header.
        int count = Math.min(result.getCount(), 3);

        if (count > 0) showHeaderView("この画像を見ている人はこんな画像も見てるよ", 16);

        // One data source is shared by every keyword row.
        SearchPicturesResultDataSource ds = new SearchPicturesResultDataSource(getContext());
        for (int i = 0; i < count; i++) {
            RelativeApi.GetRelativeKeywordsResult.Keyword keyword = result.getAt(i);

            RelatedWordListItemView view = new RelatedWordListItemView(getContext(), keyword.getKeyword(), ds, "このキーワードの画像は見つかりませんでした。");

            listLayout.addView(view);
        }
    }

    /**
     * A keyword row whose click opens the search grid for its word and records an event for the
     * click.
     */
    public class RelatedWordListItemView extends HomeListRowSearchView {
        public RelatedWordListItemView(Context context, String word, SearchPicturesResultDataSource ds, String cannotReadMessage) {
            super(context, word, ds, cannotReadMessage);
        }

        @Override
        public boolean performClick() {
            getContext().startActivity(launcher.showSearchGridActivityIntent(word, true, true));
            TreasureDataUtils.getInstance(getContext())
                    .uploadImpEvent(word, "Image Detail Click Recommend", null);
            // Returns true without calling the parent's performClick, so only the handling above
            // runs.
            return true;
        }
    }
}
