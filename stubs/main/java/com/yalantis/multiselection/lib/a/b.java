// Stand-in for the multi-select library's left ("all items") adapter base.
package com.yalantis.multiselection.lib.a;

import java.util.List;

public abstract class b extends ItemsAdapter {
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

    public Items f() {
        return holder;
    }
}
