/*
 * Adds no behavior to LinearLayoutManager; its one constructor passes only the context through.
 */
package com.zenvovan.editor.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Plain vertical LinearLayoutManager. */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }
}
