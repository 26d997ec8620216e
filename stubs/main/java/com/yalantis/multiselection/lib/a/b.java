// Stand-in for the multi-select library's left ("all items") adapter base.
package com.yalantis.multiselection.lib.a;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public abstract class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<>();
    private final Items holder = new Items();

    public b(Class<?> itemClass) {
    }

    /** Read-only view of the items: a() count, c(i) item. */
    public class Items {
        public int a() { return items.size(); }
        public Object c(int i) { return items.get(i); }
    }

    /** Fill with a copy of the given items. */
    public void a(List<?> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public Object i(int pos) {
        return items.get(pos);
    }

    public void h(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    /** Append (used by the selection to give items back). */
    public void add(Object item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public Items f() {
        return holder;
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
