/*
 * Shows one home-list row for a search word: the word as its title and up to four thumbnails of
 * results. The constructor inflates the layout, hides the thumbnails and at once asks the data
 * source to fetch. The callback then either shows the images or shows an error text. A click logs
 * the event to three analytics helpers and opens the search grid screen for the word.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.SearchPicturesResultDataSource;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.util.TreasureDataUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

/**
 * There is no XML constructor; the view is built in code with its word and data source.
 */
@SuppressLint("ViewConstructor")
public class HomeListRowSearchView extends RelativeLayout {
    /**
     * Thumbnail slot i in this order shows result index i in onTaskFinish.
     */
    static final int[] listRowThumbnailIds = {R.id.thumbnail1, R.id.thumbnail2, R.id.thumbnail3, R.id.thumbnail4};

    protected final PrcmActivityLauncher launcher;
    private final SearchPicturesResultDataSource dataSource;
    protected String word;
    /**
     * When non-empty, this replaces any error text in onErrorTask.
     */
    private String noDataMessage = null;

    public HomeListRowSearchView(Context context, String word, SearchPicturesResultDataSource dataSource) {
        this(context, word, dataSource, null);
    }

    public HomeListRowSearchView(Context context, String word, SearchPicturesResultDataSource dataSource, String noDataMsg) {
        super(context);

        launcher = new PrcmActivityLauncher(context);
        this.word = word;
        this.dataSource = dataSource;
        // Set before initializeView starts the fetch, so an early error callback already sees it.
        setNoDataMessage(noDataMsg);

        LayoutInflater.from(context).inflate(R.layout.v2_home_list_row, this);

        initializeView();
    }

    private void initializeView() {

        this.setClickable(true);
        this.setLongClickable(true);

        ((TextView) this.findViewById(R.id.row_title)).setText(word);

        // INVISIBLE rather than GONE keeps the slots' space, so the row keeps its size while
        // loading.
        for (int id : listRowThumbnailIds) {
            GridPictureView gridPictureView = (GridPictureView) this.findViewById(id);
            gridPictureView.setVisibility(View.INVISIBLE);
        }


        // The fetch starts as soon as the view is built.
        runSearchTask(this.word);
    }

    @Override
    public boolean performClick() {

        FirebaseUtils.logEvent(getContext(), "home_click_search");
        AnalyticsUtils.getInstance(getContext()).trackEvent(getContext(), "Home", "home", "click_search", word, null);
        TreasureDataUtils.getInstance(getContext()).uploadEventsToActivity("app_search_from_home", word);
        // The search screen is started before super.performClick, so any click listener runs
        // afterwards.
        this.getContext().startActivity(launcher.showSearchGridActivityIntent(word, true));

        return super.performClick();
    }

    /**
     * キーワード検索リクエストを実行する
     */
    public void runSearchTask(String word) {
        // With an empty word or no data source nothing is fetched, and the progress bar and hidden
        // thumbnails stay as they are.
        if (StringUtils.isNotEmpty(word) && this.dataSource != null) {
            dataSource.fetch(word, new SearchPicturesResultDataSource.Callback() {
                @Override
                public void onError(String word, Exception e) {
                    onErrorTask(e);
                }

                @Override
                public void onFinish(String word, SearchPicturesResult result) {
                    onTaskFinish(result);
                }
            });
        } else {
            Log.d(" Data ");
        }
    }

    /**
     * The error text is picked in order: the no-data message if set, then a PrcmException's own
     * message, else the generic network error string.
     */
    private void onErrorTask(Exception e) {
        this.findViewById(R.id.progress_bar).setVisibility(GONE);
        for (int id : listRowThumbnailIds) {
            this.findViewById(id).setVisibility(View.INVISIBLE);
        }

        // エラーメッセージの表示
        TextView errorTextOtherView = (TextView) this.findViewById(R.id.error_text);
        if (!TextUtils.isEmpty(this.getNoDataMessage())) {
            errorTextOtherView.setText(this.getNoDataMessage());
        } else if (e instanceof PrcmException) {
            errorTextOtherView.setText(e.getMessage());
        } else {
            errorTextOtherView.setText(R.string.network_error);
        }
    }

    private void onTaskFinish(SearchPicturesResult result) {

        this.findViewById(R.id.progress_bar).setVisibility(GONE);
        // Each of the four slots is shown and given the result along with its own index, 0 to 3.
        for (int i = 0; i < listRowThumbnailIds.length; i++) {
            GridPictureView gridPictureView = (GridPictureView) this.findViewById(listRowThumbnailIds[i]);
            gridPictureView.setVisibility(View.VISIBLE);

            PrcmViewUtil.loadImageWithResizing(getContext(), result, i, gridPictureView);
        }


    }

    /**
     * @return the word
     */
    public String getWord() {
        return word;
    }

    public String getNoDataMessage() {
        return this.noDataMessage;
    }

    public void setNoDataMessage(String msg) {
        this.noDataMessage = msg;
    }
}
