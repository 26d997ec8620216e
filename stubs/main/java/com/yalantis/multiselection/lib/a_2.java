// Stand-in for the multi-select library's result: moves items between the two lists.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;
import java.util.ArrayList;
import java.util.List;

public class a_2<T> {
    private final b left;
    private final c right;

    a_2(b left, c right) {
        this.left = left;
        this.right = right;
    }

    /** Move the left item at pos to the end of the right list. */
    public void a(int pos) {
        if (pos < 0) return;
        Object item = left.i(pos);
        left.h(pos);
        right.a(item, true);
    }

    /** Move the right item at pos back to the end of the left list. */
    public void b(int pos) {
        if (pos < 0) return;
        Object item = right.g(pos);
        right.h(pos);
        left.add(item);
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedItems() {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) out.add((T) right.g(i));
        return out;
    }
}
