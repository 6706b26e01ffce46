/*
 * RecyclerView adapter whose items are ready-made Views. On bind, each view is detached from any
 * current parent and placed in a fresh FrameLayout holder. Every position reports view type -1, so
 * any holder can show any view.
 */
package jp.lanmezo.android.prcm.view.fragment.pics.recycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewAdapter extends RecyclerView.Adapter<SimpleViewAdapter.SimpleViewHolder> {
    private Context context;
    /**
     * Views shown in order, one per row.
     */
    private List<View> views;

    public SimpleViewAdapter(@NonNull Context context) {
        this.context = context;
        this.views = new ArrayList<>();
    }

    /**
     * Android refuses to add a view that already has a parent, so the view is first removed from
     * whichever ViewGroup holds it, which may be another holder.
     */
    private View forceCleanView(View v) {
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) parent;
            p.removeView(v);
        }
        return v;
    }

    /**
     * Each change calls notifyDataSetChanged, so every row is bound again.
     */
    public void add(@NonNull View v) {
        views.add(v);
        notifyDataSetChanged();
    }

    public void clear() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Hands out the list itself; changes made through it send no notification.
     */
    public List<View> getViews() {
        return views;
    }

    @Override
    public int getItemViewType(int position) {
        // One shared type for all rows, since each holder is a plain FrameLayout.
        return -1;
    }

    public void remove(@NonNull View v) {
        // Notifies only when the view was present.
        if (views.contains(v)) {
            views.remove(v);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        View v = views.get(position);
        // Clearing first drops whatever view this holder showed before, then the bound view is
        // moved in from its old parent.
        holder.rootView.removeAllViews();
        v = forceCleanView(v);
        holder.rootView.addView(v);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout rootView = new FrameLayout(context);
        return new SimpleViewHolder(rootView);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout rootView;

        public SimpleViewHolder(FrameLayout rootView) {
            super(rootView);
            this.rootView = rootView;
        }
    }
}
