/*
 * Builds the home list of search-history rows, with a hint row shown while nothing has been saved
 * yet. viewTypeStructure holds one int per row: 1 marks the hint row, and any value from 2 up is 2
 * plus an index into searchWordList, so getItemId, the view type and getView all read that list.
 * addSearches fills both lists together, and removing a word drops only its rows from
 * viewTypeStructure while searchWordList keeps every word, so the stored indices of other rows
 * stay valid. A long click on a search row opens a confirm dialog whose OK removes the word from
 * the saved history and from the list.
 */
package jp.lanmezo.android.prcm.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.PrcmContextWrapper;
import jp.lanmezo.android.prcm.activity.basic.PrcmDisplay;
import jp.lanmezo.android.prcm.preferences.Preferences;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.DialogUtils;
import jp.lanmezo.android.prcm.util.SearchHistoryUtil;
import jp.lanmezo.android.prcm.util.SearchPicturesResultDataSource;
import jp.lanmezo.android.prcm.util.StringUtils;
import jp.lanmezo.android.prcm.view.HomeListRowSearchView;
import jp.lanmezo.android.prcm.view.fragment.util.PrcmFragment;

import org.apache.commons.collections.primitives.ArrayIntList;

@SuppressWarnings("UnusedDeclaration")
public class HomeListAdapter extends BaseAdapter {

    /** 不明なID */
    public static final int VIEW_TYPE_UNKNOWN = 0;

    /** 検索履歴文字列が無いときの説明表示用 */
    public static final int VIEW_TYPE_NO_SEARCH_DESCRIPTION = 1;

    /** このへん以降の整数はこのリストの検索履歴と直接対応する。 */
    public static final int VIEW_TYPE_SEARCH_START = 2;

    /** ビュータイプの数 */
    public static final int VIEW_TYPE_SIZE = VIEW_TYPE_SEARCH_START + 1;

    public final HomeListAdapterStructure viewTypeStructure = new HomeListAdapterStructure();

    private final ArrayList<String> searchWordList = new ArrayList<>();

    private PrcmContextWrapper context;

    private SearchPicturesResultDataSource dataSource;

    private Dialog deleteConfirmDialog;

    public HomeListAdapter(PrcmFragment fragment) {
        this.context = fragment.getPrcmContext();
        this.dataSource = new SearchPicturesResultDataSource(fragment.getPrcmContext());
    }

    public void clear() {
        // searchWordList is not cleared here, so words added afterwards get indices after the old
        // ones.
        viewTypeStructure.clear();
        dataSource.clearCache();
    }

    @Override
    public int getCount() {
        return viewTypeStructure.size();
    }

    @Override
    public long getItemId(int position) {
        if (viewTypeStructure.size() <= position) {
            return 0;
        }
        // The stored int itself is the id, so a row's id stays tied to its word index while rows
        // around it are removed, matching hasStableIds returning true.
        return viewTypeStructure.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeStructure.size() <= position) {
            return VIEW_TYPE_UNKNOWN;
        }
        // All search rows share view type 2 so a row view can be recycled for any word;
        // getViewTypeCount of 3 covers types 0 to 2.
        if (viewTypeStructure.get(position) >= VIEW_TYPE_SEARCH_START) {
            return VIEW_TYPE_SEARCH_START;
        }
        return viewTypeStructure.get(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Out-of-range positions and entries below 1 are recorded as an exception through
        // CrashlyticsUtils and return null instead of a view.
        if (viewTypeStructure.size() <= i) {
            CrashlyticsUtils.recordException(new NullPointerException(
                    "HomeListAdapter getView() return null"));
            return null;
        }
        if (viewTypeStructure.get(i) == VIEW_TYPE_NO_SEARCH_DESCRIPTION) {
            return this.getViewNoSearchDescription(i, view, viewGroup);
        } else if (viewTypeStructure.get(i) >= VIEW_TYPE_SEARCH_START) {
            return this.getViewSearch(i, view, viewGroup);
        } else {
            CrashlyticsUtils.recordException(new NullPointerException(
                    "HomeListAdapter getView() return null"));
            return null;
        }
    }

    private View getViewNoSearchDescription(int i, View view, ViewGroup viewGroup) {
        int paddingLeftRightPix;
        final LinearLayout lin = new LinearLayout(context);
        lin.setOrientation(LinearLayout.VERTICAL);
        // Once a search word has been saved, the hint row becomes an empty vertical layout rather
        // than being removed from the list.
        if (Preferences.getAlreadySaveSearchWord(context)) {
            return lin;
        }
        float scaledDensity = PrcmDisplay.getScaledDensity(context);
        TextView messageText = new TextView(context);
        messageText.setText("検索履歴とおすすめワードが表示されるよ！");
        messageText.setBackgroundResource(R.drawable.bln_line_y);
        messageText.setTextColor(ContextCompat.getColor(context, R.color.v2_renewal_font_color));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams messageTextParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Scales 8 units by the scaled density, e.g. a scaled density of 2.0 gives 16 px for
            // the left, top and right margins.
            paddingLeftRightPix = (int) (8 * scaledDensity);

        messageTextParams.leftMargin = paddingLeftRightPix;
        messageTextParams.topMargin = paddingLeftRightPix;
        messageTextParams.rightMargin = paddingLeftRightPix;
        lin.addView(messageText, messageTextParams);
        return lin;
    }

    public View getViewSearch(int i, View view, ViewGroup viewGroup) {
        // Example: a stored value of 4 reads searchWordList index 2, the third word added.
        String word = searchWordList.get(viewTypeStructure.get(i) - VIEW_TYPE_SEARCH_START);
        // A recycled row already showing the same word is returned unchanged; any other row is
        // replaced by a new view.
        if (view instanceof HomeListRowSearchView
                && ((HomeListRowSearchView) view).getWord().equals(word)) {
            return view;
        }
        View result = new HomeListRowSearchView(context, word, dataSource);
        result.setClickable(true);
        result.setLongClickable(true);
        result.setOnLongClickListener(new HomeListRowSearchViewOnLongClickListener(viewGroup, word));
        return result;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_SIZE;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void removeHistory(String word) {
        SearchHistoryUtil.deleteHistory(context, word);
        // Every index is scanned because the same word may have been added more than once; each
        // matching index i is removed as the stored value i + 2, and the inner loop runs backwards
        // so removals do not shift entries not yet checked.
        for (int i = searchWordList.size() - 1; i >= 0; --i) {
            if (searchWordList.get(i).equals(word)) {
                for (int j = viewTypeStructure.size() - 1; j >= 0; --j) {
                    if (viewTypeStructure.get(j) - 2 == i) {
                        viewTypeStructure.removeElementAt(j);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 履歴の配列のお世話
     */
    public class HomeListAdapterStructure extends ArrayIntList {
        public void addSearches(Collection<String> coll) {
            // Locks searchWordList so each stored index and its appended word are added as a pair.
            synchronized (searchWordList) {
                for (String word : coll) {
                    if (StringUtils.isNotEmpty(word.trim())) {
                        // Blank or whitespace-only words are skipped. The stored value is the
                        // word's coming index plus 2, e.g. with 3 words already listed the next
                        // word is stored as 5 and appended at index 3.
                        add(searchWordList.size() + VIEW_TYPE_SEARCH_START);
                        searchWordList.add(word);
                    }
                }
            }
        }
    }

    public class HomeListRowSearchViewOnLongClickListener implements View.OnLongClickListener {

        private final String word;

        private final ViewGroup parent;

        public HomeListRowSearchViewOnLongClickListener(final ViewGroup parent, final String word) {
            super();
            this.parent = parent;
            this.word = word;
        }

        @Override
        public boolean onLongClick(View view) {
            // Only one confirm dialog is kept; an open one is dismissed before the next is shown.
            if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
                deleteConfirmDialog.dismiss();
            }
            deleteConfirmDialog = DialogUtils.showConfirmDialog(context,
                    null,
                    context.getString(R.string.delete_history),
                    "OK",
                    "キャンセル",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeHistory(word);
                        }
                    },
                    null, true, null);
            // Returns false, so the long click is reported as not consumed.
            return false;
        }
    }
}
