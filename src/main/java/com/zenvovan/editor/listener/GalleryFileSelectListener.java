/*
 * Reports one int position to the implementer when a file is selected.
 */
package com.zenvovan.editor.listener;

public interface GalleryFileSelectListener {
    void onGalleryFileSelectListener(int position);
}
