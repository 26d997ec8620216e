/*
 * Shows VideoModel rows for the left list of a yalantis multiselection pair, fills each row
 * through GalleryHolder and reports taps to a GalleryFileSelectListener. RecyclerView's create and
 * bind callbacks just forward to createHolder and bindHolder, which do the work.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.listener.GalleryFileSelectListener;
import com.zenvovan.editor.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

import videocut.trim.mixer.R;

/**
 * A row click shows the pressed state for 200 ms, then reports the holder's adapter position to the
 * listener.
 */
public class GalleryAdapter extends BaseLeftAdapter {
    private Context context;
    private GalleryFileSelectListener fileSelectListener;


    public GalleryAdapter(Context context, GalleryFileSelectListener fileSelectListener) {
        super(VideoModel.class);
        this.context = context;
        this.fileSelectListener = fileSelectListener;

    }

    /**
     * Every row uses item_gallery, whatever the view type.
     */
    public GalleryHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false);
        return new GalleryHolder(view);
    }


    /**
     * The base class bind runs first. The row is then filled from getItemAt(position) cast to
     * VideoModel, which throws ClassCastException if another type was stored.
     */
    public void bindHolder(@NonNull GalleryHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GalleryHolder.bind(context, holder, (VideoModel) getItemAt(position));
        holder.itemView.setOnClickListener(v -> handlePress(holder, v));
    }

    private void handlePress(GalleryHolder holder, View v) {
        v.setPressed(true);
        v.postDelayed(() -> handleRelease(v, holder), 200);
    }

    /**
     * The position is read when the delay ends, not when the row is pressed. It therefore reflects
     * moves made in the meantime, and it is RecyclerView.NO_POSITION if the row was removed.
     */
    private void handleRelease(View v, GalleryHolder holder) {
        v.setPressed(false);
        fileSelectListener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setFileSelectListener(GalleryFileSelectListener fileSelectListener) {
        this.fileSelectListener = fileSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder x, int i) {
        bindHolder((GalleryHolder) x,i);
    }

}
