/*
 * Joins child adapters into one list by walking their item counts in the order they were added, so
 * a merged position becomes a child index plus a local position. View types are renumbered through
 * viewTypes so that two children can reuse the same local type numbers without clashing. Each
 * child gets an observer from addAdapter that shifts the child's change events by its current
 * offset. Binding and holder lifecycle calls are passed to the child found from the position or
 * from the holder's merged view type.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several RecyclerView adapters as one list, in the order they were added (GridFragment:
 * header rows, content, footer rows). Each adapter keeps its own view types and its own local
 * positions; changes it announces are passed on at its offset in the merged list.
 */
public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Display order of the children; each child's index here is also captured by its observer and
     * stored in its viewTypes entries.
     */
    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /**
     * Merged view type (the index) -> {adapter index, the adapter's own view type}.
     */
    private final List<int[]> viewTypes = new ArrayList<>();

    public void addAdapter(final RecyclerView.Adapter adapter) {
        // Read before the add, so it equals the new child's index in adapters; the observer below
        // uses it to compute offsets.
        final int index = adapters.size();
        adapters.add(adapter);
        // offsetOf runs when an event arrives, so it counts earlier children at their current
        // sizes. Example: child 0 has 3 items and child 1 inserts at local 2, so the merged insert
        // is at 5.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offsetOf(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offsetOf(index) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offsetOf(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offsetOf(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView.Adapter can only announce a move of one item, so a multi-item move
                // is reported as a full refresh.
                if (itemCount == 1) {
                    notifyItemMoved(offsetOf(index) + fromPosition, offsetOf(index) + toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
        // The new child's items are appended after all earlier ones, so the whole merged list is
        // refreshed.
        notifyDataSetChanged();
    }

    /**
     * Sums the item counts of the children before adapterIndex, which takes time linear in the
     * number of children. Example: counts 2, 5 and 1 give offsetOf(2) = 7, and offsetOf(3) = 8 is
     * the total.
     */
    private int offsetOf(int adapterIndex) {
        int offset = 0;
        for (int i = 0; i < adapterIndex; i++) {
            offset += adapters.get(i).getItemCount();
        }
        return offset;
    }

    /**
     * @return {adapter index, local position}
     */
    private int[] locate(int position) {
        // Subtracts each child's count until the position falls inside one child. Example: counts
        // 2, 5 and 1 with position 4 give child 1, local 2. Empty children are passed over.
        int local = position;
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (local < count) {
                return new int[]{i, local};
            }
            local -= count;
        }
        // Reached only when position is at or past the total count, or is negative.
        throw new IndexOutOfBoundsException("position " + position + " of " + getItemCount());
    }

    /**
     * The holder's view type is a merged index, so its table entry names the child that created
     * it; null when the type is not in the table.
     */
    private RecyclerView.Adapter adapterOf(RecyclerView.ViewHolder holder) {
        int type = holder.getItemViewType();
        return type >= 0 && type < viewTypes.size() ? adapters.get(viewTypes.get(type)[0]) : null;
    }

    @Override
    public int getItemCount() {
        return offsetOf(adapters.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Merged types are handed out lazily, in the order each child/type pair is first asked
        // for, and are never reused.
        int[] at = locate(position);
        int localType = adapters.get(at[0]).getItemViewType(at[1]);
        // Linear search over the pairs seen so far. Example: header type 0 becomes merged 0, and
        // content type 0 becomes merged 1 because the child index differs.
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == at[0] && viewTypes.get(i)[1] == localType) {
                return i;
            }
        }
        viewTypes.add(new int[]{at[0], localType});
        return viewTypes.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        return adapters.get(at[0]).getItemId(at[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a merged index that getItemViewType added to viewTypes earlier, so the
        // lookup finds the child and its own type.
        int[] type = viewTypes.get(viewType);
        return adapters.get(type[0]).onCreateViewHolder(parent, type[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder came from the same child, because the merged type it was created with
        // includes the child index.
        int[] at = locate(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] at = locate(position);
        adapters.get(at[0]).onBindViewHolder(holder, at[1], payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Passed on only when the holder's type maps to a known child.
        RecyclerView.Adapter adapter = adapterOf(holder);
        if (adapter != null) {
            adapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = adapterOf(holder);
        if (adapter != null) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        RecyclerView.Adapter adapter = adapterOf(holder);
        if (adapter != null) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }
}
