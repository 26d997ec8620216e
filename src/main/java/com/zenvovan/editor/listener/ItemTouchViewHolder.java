/*
 * Two no-argument callbacks for a view holder, one on select and one on clear.
 */
package com.zenvovan.editor.listener;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
