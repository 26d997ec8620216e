/*
 * RecyclerView adapter over a list of VideoModel rows. setData keeps a full copy, filter rebuilds
 * the shown list from that copy, and selection lives in each model's selected flag. Clicks and the
 * more button go to the listener by adapter position. A long press first toggles the row's flag
 * and redraws the row, then lets the listener decide whether the press is consumed.
 */
package com.zenvovan.editor.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

/**
 * VideoAdapter's rows for the studio pages, with a selection that a long press toggles. The shown
 * list is the caller's, filtered in place, so the caller's positions stay valid.
 */
public class VideoAdapter2 extends RecyclerView.Adapter<VideoAdapter2.VideoHolder> {
    /**
     * Rows are bound only from this list; allVideos is never shown directly.
     */
    private final List<VideoModel> videos;
    /**
     * The unfiltered source for filter; it stays empty until setData is called, so filtering
     * before that empties the shown list.
     */
    private final List<VideoModel> allVideos = new ArrayList<>();
    private final VideoAdapter.VideoActionListener actionListener;
    private final boolean showMore;
    private final boolean showSize;

    public VideoAdapter2(List<VideoModel> videos, VideoAdapter.VideoActionListener actionListener, RenameListener renameListener, boolean showMore, boolean showSize) {
        this.videos = videos;
        this.actionListener = actionListener;
        this.showMore = showMore;
        this.showSize = showSize;
    }

    public void setData(List<VideoModel> data) {
        allVideos.clear();
        allVideos.addAll(data);
    }

    /**
     * Matching is on the model's title, ignoring case, so the query "cut" keeps the title "MyCut",
     * and an empty query brings back every row whose title is not null.
     */
    public void filter(String query) {
        videos.clear();
        videos.addAll(ActivityUtils.filterVideos(allVideos, query));
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * Looks only at the shown rows, so a selected row hidden by a filter is not counted.
     */
    public List<VideoModel> getSelectedItems() {
        List<VideoModel> selected = new ArrayList<>();
        for (VideoModel video : videos) {
            if (video.isSelected()) selected.add(video);
        }
        return selected;
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void clearSelection() {
        setAllSelected(false);
    }

    /**
     * Sets the flags only and does not notify; rows show the change after the caller refreshes the
     * adapter.
     */
    private void setAllSelected(boolean selected) {
        for (VideoModel video : videos) {
            video.setSelected(selected);
        }
    }

    public void removeItem(VideoModel video) {
        // indexOf relies on VideoModel's equality, which that class does not override, so the same
        // instance must be passed; an unknown video is ignored.
        int position = videos.indexOf(video);
        if (position == -1) return;
        videos.remove(position);
        allVideos.remove(video);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoModel model = videos.get(position);
        // The row's title is the file name taken from the path, extension included, not the
        // model's title.
        holder.titleText.setText(new File(model.getPath()).getName());
        // The duration string must hold whole milliseconds, because parseLong throws on anything
        // else.
        String duration = ActivityUtils.formatDuration(Long.parseLong(model.getDuration()));
        holder.timeText.setText(showSize ? ActivityUtils.formatSize(model.getSize()) + "     " + duration : duration);
        Glide.with(holder.itemView).load(Uri.fromFile(new File(model.getPath()))).into(holder.thumbImage);
        holder.moreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // Mirrors the model's selected flag into the view's activated state.
        holder.itemView.setActivated(model.isSelected());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface RenameListener {
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbImage;
        private final ImageView moreButton;
        private final TextView titleText;
        private final TextView timeText;

        VideoHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);
            moreButton = view.findViewById(R.id.iv_more);
            view.setOnClickListener(v -> actionListener.onVideoClick(getAdapterPosition()));
            view.setOnLongClickListener(v -> onLongClicked());
            moreButton.setOnClickListener(v -> actionListener.onMoreClick(getAdapterPosition()));
        }

        private boolean onLongClicked() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The flag is toggled before the listener is called, so the listener sees the new
                // count; with no position nothing is toggled, but the listener is still called
                // with NO_POSITION.
                videos.get(position).setSelected(!videos.get(position).isSelected());
                notifyItemChanged(position);
            }
            return actionListener.onVideoLongClick(position);
        }
    }
}
