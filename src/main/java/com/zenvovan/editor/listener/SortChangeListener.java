/*
 * Hands the implementer a list of VideoModel after that list has changed.
 */
package com.zenvovan.editor.listener;

import com.zenvovan.editor.model.VideoModel;

import java.util.List;

public interface SortChangeListener {
    void onListChanged(List<VideoModel> videos);
}
