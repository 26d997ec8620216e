// Stand-in for the multi-select library's right ("chosen") adapter base.
package com.yalantis.multiselection.lib.a;

public abstract class c extends ItemsAdapter {

    public Object g(int pos) {
        return items.get(pos);
    }

    /** Append an item; animate is ignored. */
    public void a(Object item, boolean animate) {
        add(item);
    }
}
