/*
 * Shows a reorderable list of VideoModel entries with title, artist and duration, and serves as
 * the ItemTouchAdapter that applies drag moves and removals to the backing list. A touch on a
 * row's drag handle is sent to a SortDragListener. Every change to the list is passed to a
 * SortChangeListener before the RecyclerView is notified.
 */
package com.zenvovan.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.listener.ItemTouchAdapter;
import com.zenvovan.editor.listener.SortChangeListener;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.util.Collections;
import java.util.List;

import videocut.trim.mixer.R;

public class SortAudioAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    private Context context;
    /**
     * Changed in place by moves and removals, and the same object is handed to changeListener each
     * time.
     */
    private List<VideoModel> items;
    private SortDragListener dragListener;
    private SortChangeListener changeListener;


    public SortAudioAdapter(List<VideoModel> items, Context context, SortDragListener dragListener, SortChangeListener changeListener) {
        this.items = items;
        this.context = context;
        this.dragListener = dragListener;
        this.changeListener = changeListener;

    }

    @NonNull
    public SortHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row root's layout attributes are not resolved against
        // the RecyclerView.
        SortHolder sortHolder = new SortHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sort_audio, null));
        return sortHolder;
    }

    public void bindHolder(@NonNull SortHolder holder, int i) {
        VideoModel videoModel = items.get(i);
        holder.songText.setText(videoModel.getTitle());
        holder.artistText.setText(videoModel.getArtist());

        holder.durationText.setText(ActivityUtils.formatDuration(Long.parseLong(videoModel.getDuration())));
        // Each bind installs a new touch listener that replaces the old one and captures the
        // holder being bound.
        holder.dragHandle.setOnTouchListener((view, motionEvent) -> handleTouch(holder, view, motionEvent));

    }

    private boolean handleTouch(SortHolder holder, View view, MotionEvent motionEvent) {
        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
            dragListener.onDragStart(holder);
        }
        // Returning false leaves the touch unconsumed, so the handle's other touch handling still
        // runs after the drag has been requested.
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((SortHolder) holder, position);
    }

    @Override
    public void onItemDismiss(int position) {
        // The entry is removed before notifyItemRemoved, so the RecyclerView sees a list that
        // already matches.
        items.remove(position);
        changeListener.onListChanged(items);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges only the two entries rather than shifting the ones between: moving from 2 to 4
        // in [A,B,C,D,E] gives [A,B,E,D,C].
        Collections.swap(items, fromPosition, toPosition);
        changeListener.onListChanged(items);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }


    public class SortHolder extends RecyclerView.ViewHolder {
        private TextView songText, artistText, durationText;
        private ImageView dragHandle;

        public SortHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.iv_sort);
            songText = view.findViewById(R.id.name_song);
            artistText = view.findViewById(R.id.name_artist);
            durationText = view.findViewById(R.id.duration);
        }
    }

    public interface SortDragListener {
        void onDragStart(RecyclerView.ViewHolder holder);
    }
}
