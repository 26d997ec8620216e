// Stand-in for the multi-select library: what its two adapter bases share (a list of items).
package com.yalantis.multiselection.lib.a;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<Object> items = new ArrayList<>();

    /** Append (used by the selection to move items across). */
    public void add(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Remove at position. */
    public void h(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    public abstract RecyclerView.ViewHolder a(ViewGroup parent, int viewType);

    /** Base bind: nothing to do. */
    public void a(RecyclerView.ViewHolder holder, int pos) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return a(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        a(holder, pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
