/*
 * Holds one gallery row's views, looked up once in the constructor, and fills them from a
 * VideoModel through the static bind that both gallery adapters use.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import videocut.trim.mixer.R;

public class GalleryHolder extends RecyclerView.ViewHolder {
    TextView titleText, sizeText, dateText;
    ImageView thumbImage;


    public GalleryHolder(View view) {
        super(view);
        titleText = view.findViewById(R.id.name);
        thumbImage = view.findViewById(R.id.avatar);
        sizeText = view.findViewById(R.id.size);
        dateText = view.findViewById(R.id.dateCreate);
    }

    public static void bind(Context context, GalleryHolder holder, VideoModel videoModel) {
        holder.titleText.setText(videoModel.getTitle());
        // The duration string is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException. The path, two spaces and the formatted duration go into
        // formatFileInfo as a single string.
        holder.sizeText.setText((ActivityUtils.formatSize(videoModel.getSize())) + "  " + ActivityUtils.formatFileInfo(videoModel.getPath() + "  " + (ActivityUtils.formatDuration(Long.parseLong(videoModel.getDuration())))));
        Glide.with(context).load(videoModel.getPath()).into(holder.thumbImage);


    }


}
