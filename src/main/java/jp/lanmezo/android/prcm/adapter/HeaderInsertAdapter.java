/*
 * Wraps another list adapter and places header rows before its items and footer rows after them.
 * Every position-based method splits positions into three ranges: headers from 0, inner items
 * shifted by the header count, and footers after the inner items, and headers and footers get view
 * types above the inner adapter's. Change notifications run through the inner adapter: notifying
 * the wrapper notifies the inner adapter, whose registered observer then notifies this adapter's
 * own observers. Subclasses supply the headers; footers are optional and off by default.
 */
package jp.lanmezo.android.prcm.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.text.MissingFooterViewException;

/**
 * ListViewのヘッダーを指定可能なアダプタ
 */
public abstract class HeaderInsertAdapter extends BaseAdapter {
    private BaseAdapter innerAdapter = null;

    /**
     * コンストラクタ
     * @param innerAdapter このアダプタが基本とするアダプタ
     */
    public HeaderInsertAdapter(BaseAdapter innerAdapter) {
        setInnerAdapter(innerAdapter);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return innerAdapter.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        // Example: 2 headers, 5 inner items and 1 footer give 8 rows.
        return getHeadersCount() + innerAdapter.getCount() + getFootersCount();
    }

    public View getFooterView(int position, View convertView, ViewGroup parent) {
        // Reached only when a subclass returns a positive footer count without overriding this
        // method, since the default count is 0.
        throw new MissingFooterViewException();
    }

    public int getFootersCount() {
        return 0;
    }

    /**
     * 内包するアダプタを返す
     * @return 内包するアダプタ
     */
    public BaseAdapter getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public Object getItem(int position) {
        // Header and footer rows have no item and id 0; getItemId, getItemViewType, getView and
        // isEnabled use the same three-way split.
        if (position < getHeadersCount()) {
            return null;
        }

        else if (getHeadersCount() + innerAdapter.getCount() <= position && position < getCount()) {
            return null;
        }

        else {
            return innerAdapter.getItem(position - getHeadersCount());
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < getHeadersCount()) {
            return 0;
        }

        else if (getHeadersCount() + innerAdapter.getCount() <= position && position < getCount()) {
            return 0;
        }

        else {
            return innerAdapter.getItemId(position - getHeadersCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadersCount()) {
            // Each header and footer position takes its own view type after the inner types.
            // Example: inner adapter with 2 types, 2 headers, 3 inner items and 1 footer:
            // positions 0 and 1 get types 2 and 3, positions 2 to 4 use the inner types, and
            // footer position 5 gets 2 + 2 + 5 - (2 + 3) = 4, within getViewTypeCount of 5.
            return innerAdapter.getViewTypeCount() + position;
        }

        else if (getHeadersCount() + innerAdapter.getCount() <= position && position < getCount()) {
            return innerAdapter.getViewTypeCount() + getHeadersCount()
                    + position - (getHeadersCount() + innerAdapter.getCount());
        }

        else {
            return innerAdapter.getItemViewType(position - getHeadersCount());
        }
    }

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent);
    public abstract int getHeadersCount();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < getHeadersCount()) {
            return getHeaderView(position, convertView, parent);
        }

        else if (getHeadersCount() + innerAdapter.getCount() <= position && position < getCount()) {
            // The first footer is passed on as index 0.
            return getFooterView(position - (getHeadersCount() + innerAdapter.getCount()), convertView, parent);
        }

        else {
            return innerAdapter.getView(position - getHeadersCount(), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return innerAdapter.getViewTypeCount() + getHeadersCount() + getFootersCount();
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Footers are not counted, so an adapter with only footers still reports empty.
        return innerAdapter.isEmpty() && getHeadersCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position < getHeadersCount()) {
            return true;
        }

        else if (getHeadersCount() + innerAdapter.getCount() <= position && position < getCount()) {
            return true;
        }

        else {
            return innerAdapter.isEnabled(position - getHeadersCount());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        innerAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        innerAdapter.notifyDataSetInvalidated();
    }

    /**
     * データ変更イベントのリスナ
     */
    private final DataSetObserver innerDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Calls the superclass notify, not this class's override, because the override would
            // send the call back to the inner adapter and loop through this observer again.
            HeaderInsertAdapter.super.notifyDataSetChanged();
        }
        @Override
        public void onInvalidated() {
            HeaderInsertAdapter.super.notifyDataSetInvalidated();
        }
    };

    /**
     * このアダプタが基本とするアダプタを設定する
     * @param innerAdapter 新しい基本アダプタ
     */
    public void setInnerAdapter(BaseAdapter innerAdapter) {
        // The observer is moved off the old adapter so its later changes no longer reach this
        // wrapper.
        if (this.innerAdapter != null) {
            this.innerAdapter.unregisterDataSetObserver(innerDataSetObserver);
        }

        this.innerAdapter = innerAdapter;
        // The observer field is initialised before the constructor body runs, so it is already set
        // when the constructor calls this method.
        innerAdapter.registerDataSetObserver(innerDataSetObserver);

        // The wrapper's own observers are told directly, since the new inner adapter has not fired
        // a change itself.
        super.notifyDataSetChanged();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
