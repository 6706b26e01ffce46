/*
 * Lets a grid be built from several view modules, each registered as an AdapterViewListener. For
 * each position the listeners are asked in registration order; the index of the first one that
 * claims the position becomes the view type, and that same listener builds the view. Subclasses
 * supply the count, items and ids.
 */
package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * GridViewでリストしたいものがある場合にこれを継承して使う。
 */
public abstract class GridListAdapterV2 extends BaseAdapter {

    private final ArrayList<AdapterViewListener<?>> viewListeners = new ArrayList<>();

    private final Context context;

    public GridListAdapterV2(Context context) {
        this.context = context;
    }

    public final void addViewListener(final AdapterViewListener<?> listener) {
        viewListeners.add(listener);
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(final int position);

    @Override
    public abstract long getItemId(final int position);

    public Context getContext() {
        return context;
    }

    @Override
    public final int getItemViewType(final int position) {

        int i;
        // Stops at the first listener whose test passes, so earlier listeners win when several
        // claim a position. Example: with listeners A and B both claiming position 4, the type is
        // 0 and A draws it.
        for (i = 0; i < viewListeners.size(); i++) {
            if (viewListeners.get(i).onTestViewType(position)) {
                break;
            }
        }

        // The loop ran to the end without a match, so the position has no handler and getView
        // returns null for it.
        if (i == viewListeners.size()) {
            // 各リスナがtrueを返さなかったとき。
            return -1;

        } else {
            return i;
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {

        final int viewType = getItemViewType(position);

        if (viewType == -1) {
            return null;
        }

        return viewListeners.get(viewType).getView(position, convertView, parent);

    }

    @Override
    public final int getViewTypeCount() {
        // At least one listener must be added before the grid asks for this, since the type count
        // equals the number of listeners.
        if (viewListeners.size() == 0) {
            throw new IllegalStateException("No view type added.");
        }

        return viewListeners.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public interface AdapterViewListener<V extends View> {
        /**
         * 表示を扱うモジュールで実装する。
         *
         * @param position 描画しようとするアイテムの位置。
         * @param convertView 再利用できるビュー。null になる場合がある。
         * @param parent 親ビュー。
         * @return 指定された位置のアイテムを表示するビュー。
         */
        V getView(int position, View convertView, ViewGroup parent);

        /**
         * このアイテムをこのリスナが処理すべきか実装する。
         *
         * @param position テストされるポジション。
         *
         * @return このリスナが処理する位置なら true。
         */
        boolean onTestViewType(int position);
    }
}
