// Stand-in for the multi-select library: what its two adapter bases share (a list of items).
package com.yalantis.multiselection.lib.adapter;

import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

/**
 * Both adapter bases keep their items in the one shared items list declared here.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final List<Object> items = new ArrayList<>();

    /** Append an item; hide is ignored. */
    public void add(Object item, boolean hide) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public Object removeItemAt(int pos) {
        Object item = items.remove(pos);
        notifyItemRemoved(pos);
        return item;
    }

    public Object getItemAt(int pos) {
        return items.get(pos);
    }

    /** Base bind: nothing to do. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
