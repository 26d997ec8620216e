// Stand-in for the multi-select library's result: moves items between the two lists.
package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * select and deselect move items at once with no animation, and a negative position is ignored.
 */
public class MultiSelect<T> {
    private final BaseLeftAdapter left;
    private final BaseRightAdapter right;

    MultiSelect(BaseLeftAdapter left, BaseRightAdapter right) {
        this.left = left;
        this.right = right;
    }

    /** Move the left item at pos to the end of the right list. */
    public void select(int pos) {
        if (pos < 0) return;
        right.add(left.removeItemAt(pos), true);
    }

    /** Move the right item at pos back to the end of the left list. */
    public void deselect(int pos) {
        if (pos < 0) return;
        left.add(right.removeItemAt(pos), false);
    }

    @SuppressWarnings("unchecked")
    public List<T> getSelectedItems() {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < right.getItemCount(); i++) out.add((T) right.getItemAt(i));
        return out;
    }
}
