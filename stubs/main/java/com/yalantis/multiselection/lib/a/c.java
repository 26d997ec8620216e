// Stand-in for the multi-select library's right ("chosen") adapter base.
package com.yalantis.multiselection.lib.a;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class c extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<>();

    public Object g(int pos) {
        return items.get(pos);
    }

    /** Append an item; animate is ignored. */
    public void a(Object item, boolean animate) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Remove at position (used by the selection). */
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
