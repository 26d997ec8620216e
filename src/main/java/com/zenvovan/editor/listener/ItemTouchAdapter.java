/*
 * Two callbacks by position: a move that returns a boolean, and a dismissal.
 */
package com.zenvovan.editor.listener;

public interface ItemTouchAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
