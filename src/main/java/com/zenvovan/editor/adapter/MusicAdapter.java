/*
 * Lists MusicModel entries with title, formatted duration and a Glide thumbnail of the file, and
 * reports the tapped position to a MusicClickListener. Each holder sets its click listener once,
 * when it is created, and reads its position at click time, so recycled holders report where they
 * currently sit.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvovan.editor.model.MusicModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class MusicAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MusicModel> musics;
    private MusicClickListener clickListener;

    public MusicAdapter(Context context, List<MusicModel> musics, MusicClickListener clickListener) {
        this.context = context;
        this.musics = musics;
        this.clickListener = clickListener;
    }

    /**
     * The caller's list object is kept rather than copied, so later changes to it appear only
     * after another notify call.
     */
    public void setMusics(List<MusicModel> musics) {
        this.musics = new ArrayList<>();
        this.musics = musics;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching to it, so the row's layout parameters come
        // from the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music, viewGroup, false);
        return new MusicHolder(view);
    }

    public void bindHolder(@NonNull MusicHolder holder, int position) {
        MusicModel model = musics.get(position);
        holder.titleText.setText(model.getTitle());
        // The duration is passed straight to formatDuration, unlike the video adapters, which
        // parse a string first.
        holder.timeText.setText(ActivityUtils.formatDuration(model.getDuration()));
        // The path is turned into a file URI before Glide loads it.
        Glide.with(context).load(Uri.fromFile(new File(model.getPath()))).into(holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MusicHolder) holder, position);
    }

    /**
     * An inner class rather than a static one, so that clicks can reach the adapter's
     * clickListener.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private TextView titleText;
        private TextView timeText;

        public MusicHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_name);
            timeText = view.findViewById(R.id.tv_time);
            thumbImage = view.findViewById(R.id.iv_thumb);

            view.setOnClickListener(v -> onClicked(v));
        }

        private void onClicked(View view) {
            // Gives RecyclerView.NO_POSITION if the row has been removed but is still on screen.
            clickListener.onItemClick(getAdapterPosition());
        }
    }

    public interface MusicClickListener {
        void onItemClick(int position);
    }
}
