// Stand-in for the multi-select library's left ("all items") adapter base.
package com.yalantis.multiselection.lib.adapter;

import java.util.List;

/**
 * The constructor ignores itemClass, and getItems always returns the same Items object.
 */
public abstract class BaseLeftAdapter extends BaseAdapter {
    private final Items holder = new Items();

    public BaseLeftAdapter(Class<?> itemClass) {
    }

    /** Read-only view of the items. */
    public class Items {
        public int size() { return items.size(); }
        public Object get(int i) { return items.get(i); }
    }

    /** Fill with a copy of the given items. */
    public void addAll(List<?> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public Items getItems() {
        return holder;
    }
}
