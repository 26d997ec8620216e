/*
 * Fills the right-hand list of the multiselection pair with the same item_gallery rows as
 * GalleryAdapter, through GalleryHolder, and reports taps to a GalleryFileSelectListener.
 * RecyclerView's create and bind callbacks forward to createHolder and bindHolder.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.listener.GalleryFileSelectListener;
import com.zenvovan.editor.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import org.jetbrains.annotations.NotNull;

import videocut.trim.mixer.R;

public class GalleryLogAdapter extends BaseRightAdapter {
    private Context context;
    private GalleryFileSelectListener fileSelectListener;


    /**
     * Unlike GalleryAdapter, no item class is passed to the base adapter.
     */
    public GalleryLogAdapter(Context context, GalleryFileSelectListener fileSelectListener) {
        this.context = context;
        this.fileSelectListener = fileSelectListener;

    }

    public GalleryHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false);
        return new GalleryHolder(view);
    }


    /**
     * Calls the base class bind before filling the row from getItemAt(i) as a VideoModel.
     */
    public void bindHolder(@NotNull GalleryHolder holder, int i) {
        super.onBindViewHolder(holder, i);
        GalleryHolder.bind(context, holder, (VideoModel) getItemAt(i));
        holder.itemView.setOnClickListener(v -> handlePress(holder, v));
    }

    /**
     * The row shows its pressed state for 200 ms before the tap is reported.
     */
    private void handlePress(GalleryHolder holder, View v) {
        v.setPressed(true);
        v.postDelayed(() -> handleRelease(v, holder), 200);
    }

    /**
     * The adapter position is read twice after the delay: once for the log entry under tag "xxx"
     * and once for the listener. A row removed in the meantime yields RecyclerView.NO_POSITION.
     */
    private void handleRelease(View v, GalleryHolder holder) {
        v.setPressed(false);
        Log.e("xxx", " index  " + holder.getAdapterPosition());
        fileSelectListener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setFileSelectListener(GalleryFileSelectListener fileSelectListener) {
        this.fileSelectListener = fileSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((GalleryHolder) holder, position);
    }
}
