package jp.lanmezo.android.prcm.adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter over the rows of a Cursor (for example MediaStore images): item i is row
 * i, and bindView receives the cursor moved to that row. A null or closed cursor shows no items.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context context;
    private final Cursor cursor;
    private final int idColumn;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.idColumn = cursor != null ? cursor.getColumnIndex("_id") : -1;
        setHasStableIds(idColumn >= 0);
    }

    public Cursor getCursor() {
        return cursor;
    }

    private boolean isValid() {
        return cursor != null && !cursor.isClosed();
    }

    @Override
    public int getItemCount() {
        return isValid() ? cursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (idColumn >= 0 && isValid() && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Fills holder from the row the cursor is on.
     */
    public abstract void bindView(VH holder, Context context, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isValid() || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("no cursor row at position " + position);
        }
        bindView(holder, context, cursor);
    }
}
