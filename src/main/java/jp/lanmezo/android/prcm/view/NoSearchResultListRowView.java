/*
 * Each updateText call puts the row into its loading state (title set, error cleared, spinner
 * shown, thumbnails hidden) and asks the data source for the keyword's pictures. The callback then
 * fills the thumbnails or the error text. The word field holds the keyword the row currently
 * shows; both callbacks and performClick read it.
 */
package jp.lanmezo.android.prcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityLauncher;
import jp.lanmezo.android.prcm.api.data.SearchPicturesResult;
import jp.lanmezo.android.prcm.exception.PrcmException;
import jp.lanmezo.android.prcm.util.SearchPicturesResultDataSource;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.fragment.pics.recycle.GridPictureView;

/**
 * A row of the related keywords shown when a picture search finds nothing: the keyword with the
 * first pictures it finds (from the shared data source). The row is reused by its RecyclerView, so
 * updateText sets a new keyword and a result that arrives for an earlier keyword is dropped. A tap
 * searches the keyword.
 */
@SuppressLint("ViewConstructor")
public class NoSearchResultListRowView extends RelativeLayout {

    /**
     * May be null; the row then keeps its spinner after updateText and never loads.
     */
    private final SearchPicturesResultDataSource dataSource;
    /**
     * Null until the first updateText; each callback compares its key with it.
     */
    private String word;

    public NoSearchResultListRowView(Context context, SearchPicturesResultDataSource dataSource) {
        super(context);
        this.dataSource = dataSource;
        LayoutInflater.from(context).inflate(R.layout.v2_home_list_row, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void updateText(String keyword) {
        this.word = keyword;
        ((TextView) findViewById(R.id.row_title)).setText(keyword);
        ((TextView) findViewById(R.id.error_text)).setText("");
        findViewById(R.id.progress_bar).setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the thumbnails' space in the layout while loading.
        for (int id : HomeListRowSearchView.listRowThumbnailIds) {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
        // An empty keyword or a missing data source sends no request, so the spinner keeps
        // running.
        if (StringUtils.isNotEmpty(keyword) && dataSource != null) {
            dataSource.fetch(keyword, new SearchPicturesResultDataSource.Callback() {
                @Override
                public void onFinish(String key, SearchPicturesResult result) {
                    // If the row was bound to another keyword before this reply came, key no
                    // longer equals word and the result is dropped.
                    if (key.equals(word)) showResult(result);
                }

                @Override
                public void onError(String key, Exception error) {
                    if (key.equals(word)) showError(error);
                }
            });
        }
    }

    private void showResult(SearchPicturesResult result) {
        findViewById(R.id.progress_bar).setVisibility(GONE);
        // Every slot is made visible and given index i of the result, whatever the result's size.
        for (int i = 0; i < HomeListRowSearchView.listRowThumbnailIds.length; i++) {
            GridPictureView pictureView = (GridPictureView) findViewById(HomeListRowSearchView.listRowThumbnailIds[i]);
            pictureView.setVisibility(View.VISIBLE);
            PrcmViewUtil.loadImageWithResizing(getContext(), result, i, pictureView);
        }
    }

    private void showError(Exception e) {
        findViewById(R.id.progress_bar).setVisibility(GONE);
        TextView errorText = (TextView) findViewById(R.id.error_text);
        // A PrcmException carries its own message to show; any other error shows the generic
        // network error string.
        if (e instanceof PrcmException) {
            errorText.setText(e.getMessage());
        } else {
            errorText.setText(R.string.network_error);
        }
    }

    @Override
    public boolean performClick() {
        // Without a keyword a tap starts no search but still runs the normal click handling.
        if (StringUtils.isNotEmpty(word)) {
            getContext().startActivity(new PrcmActivityLauncher(getContext()).showSearchGridActivityIntent(word, false, true));
        }
        return super.performClick();
    }
}
