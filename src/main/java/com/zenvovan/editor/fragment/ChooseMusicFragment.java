/*
 * Lets the user pick a song from the device's music, preview it and choose a time range, then
 * sends a trim command for that range in a broadcast. A background task fills allMusic and
 * musicList. The toolbar search narrows musicList. List clicks and the previous, play and next
 * buttons all go through playAt. Depending on playState, playAt either toggles pause and resume or
 * builds a new MediaPlayer. The range bar holds milliseconds for playback, truncated to whole
 * seconds for length checks and the trim command. A once-a-second handler loop pauses playback at
 * the range end until onDestroy removes its callbacks.
 */
package com.zenvovan.editor.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.adapter.MusicAdapter;
import com.zenvovan.editor.utils.FileUtils;
import com.zenvovan.editor.utils.ActivityUtils;
import com.zenvovan.editor.utils.Logger;
import com.zenvovan.editor.model.MusicModel;
import com.zenvovan.editor.view.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class ChooseMusicFragment extends BaseFragment implements View.OnClickListener, MusicAdapter.MusicClickListener {

    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * The list the adapter shows and that position indexes. After a search it is replaced by the
     * filtered list, so it can be shorter than allMusic.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    private MusicAdapter adapter;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView nameText;
    private RangeSeekBar rangeSeekBar;
    /**
     * Null until preparePlayer succeeds. It is set back to null by stopPlayback or a failed
     * prepare, and other methods check for null before using it.
     */
    private MediaPlayer player = null;
    private Handler handler;
    private MusicModel currentSong;
    /**
     * Index into musicList, not allMusic, of the song playAt loads.
     */
    private int position = 0;
    private RecyclerView recyclerView;
    private String outputPath = null;
    private SearchView searchView;
    /**
     * Full unfiltered result of the device scan. The search always filters from this list.
     */
    private List<MusicModel> allMusic = new ArrayList<>();
    private View trimPanel;
    /**
     * Set by the polling loop when playback reaches the range end, so the next resume seeks back
     * to the range start instead of continuing past it.
     */
    private boolean restartFromStart = false;
    private boolean hasError = false;
    boolean showAddHint = false;
    /**
     * Path of the song last picked by click or previous/next. While it is null, the done action
     * refuses to finish.
     */
    private String currentPath;
    /**
     * Clip length in whole seconds computed by cutAndReturn.
     */
    int clipLength;
    /**
     * Three fixed play states, 0, 1 and 2. playAt uses playState to decide between pausing,
     * resuming and loading a new song.
     */
    private int stateIdle = 0;
    private int statePlaying = 1;
    private int statePaused = 2;
    private int playState = stateIdle;

    /**
     * Set when the user drags the range. The next resume then rechecks the range length and seeks
     * to the new start.
     */
    private boolean seekChanged = false;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static ChooseMusicFragment newInstance() {
        Bundle result = new Bundle();
        ChooseMusicFragment fragment = new ChooseMusicFragment();
        fragment.setArguments(result);
        return fragment;
    }

    /**
     * Items are compared by reference, so only the exact MenuItem instance passed as exception
     * keeps its visibility.
     */
    private void setMenuItemsVisible(Menu menuItems, MenuItem exception, boolean visible) {
        for (int i = 0; i < menuItems.size(); ++i) {
            MenuItem item = menuItems.getItem(i);

            if (item != exception) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_music;
    }

    @Override
    public void initViews() {
        // The adapter wraps musicList, which the load task later refills in place, so the view
        // updates once it calls notifyDataSetChanged.
        progressBar = findViewById(R.id.progressbar);
        adapter = new MusicAdapter(getContext(), musicList, this);
        recyclerView = findViewById(R.id.rvMusicList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        emptyText = findViewById(R.id.tv_no_audio);
        nextButton = findViewById(R.id.iv_next);
        previousButton = findViewById(R.id.iv_previous);
        playButton = findViewById(R.id.iv_play);

        nameText = findViewById(R.id.tv_name_song);
        rangeSeekBar = findViewById(R.id.rangeSeekbar);
        trimPanel = findViewById(R.id.lnView);

        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Starts the asynchronous scan; until it finishes, the list is empty and the progress bar
        // shows.
        loadMusic();
    }


    private void loadMusic() {
        new MusicLoadTask().execute();
    }

    private void updateEmptyView() {
        if (musicList == null) {
            return;
        }

        if (musicList.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // Clearing first keeps the menu from holding duplicate items if setupToolbar runs again on
        // the same toolbar.
        getToolbar().getMenu().clear();

        getToolbar().inflateMenu(R.menu.menu_search_song);

        getToolbar().getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(this::onDoneClicked);

        setupSearch(getToolbar());

    }

    /**
     * Returns whatever confirmSelection returns, which is always true, so the click is reported as
     * handled.
     */
    private boolean onDoneClicked(MenuItem i) {

        return confirmSelection();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // Filters on every keystroke. Submit is consumed without further action, since the list is
        // already filtered.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                filterMusic(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });


        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

    }

    /**
     * Hides the trim panel while the search field has focus. On losing focus, the panel comes back
     * only if a player exists, so it stays hidden if nothing has been played.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        Logger.log("xxx hasFocus: " + hasFocus);


        if (hasFocus) {
            if (trimPanel.getVisibility() == View.VISIBLE) {
                trimPanel.setVisibility(View.GONE);
            }
        } else {
            trimPanel.setVisibility(player != null ? View.VISIBLE : View.GONE);
        }
    }

    private void filterMusic(String query) {
        // Assigns a new list rather than filtering in place. position and the previous/next
        // buttons then work on the filtered order.
        musicList = ActivityUtils.filterByName(allMusic, query);
        adapter.setMusics(musicList);
    }

    private boolean confirmSelection() {
        ActivityUtils.hideKeyboard(getActivity());
        // With no music on the device at all, done just leaves the screen instead of asking for a
        // selection.
        if (allMusic == null || allMusic.size() == 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        if (currentPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
        } else {
            finishWithClip();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * Works as a toggle: while playing, it pauses, and while paused, it resumes, ignoring pos. A
     * new song is loaded only from the idle state. That is why onItemClick and the previous/next
     * buttons force idle before calling it.
     */
    public void playAt(int pos) {

        if (playState == statePlaying) {
            pausePlayback();
            return;
        }

        if (playState == statePaused) {
            resumePlayback();
            return;
        }


        this.position = pos;
        // Clamps an index past the end to the last song, e.g. pos 7 in a 5-item list plays index
        // 4.
        if (this.position >= musicList.size() - 1) {
            this.position = musicList.size() - 1;
        }
        currentSong = musicList.get(this.position);
        nameText.setText(currentSong.getName());
        // The range covers the whole song in milliseconds, and both handles are reset, so the last
        // song's trim selection does not carry over.
        rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.getDuration())));
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.getDuration())));
        rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);

        // Releases the previous player before a new one is created, so only the new song plays.
        stopPlayback();
        preparePlayer();

    }

    /**
     * Any drag pauses playback. The new range is applied and checked for length only when the user
     * taps play again.
     */
    private void onRangeChanged(RangeSeekBar object, Number minValue, Number maxValue) {
        seekChanged = true;
        pausePlayback();
        if (maxValue.longValue() == minValue.longValue()) {
            Toast.makeText(requireContext(), R.string.time_fail, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Sets the paused state even if the player had already stopped on its own, so the next playAt
     * resumes it.
     */
    private void pausePlayback() {
        if (player == null) {
            return;
        }

        if (player.isPlaying()) {
            player.pause();
        }

        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        playState = statePaused;
    }

    private void resumePlayback() {
        if (player == null) {
            return;
        }

        // Checks the length in whole seconds after truncation. For example, a range of 2100 to
        // 2900 ms gives 2 and 2, so size 0 shows the toast and playback stays paused.
        if (seekChanged) {
            int minSelected = rangeSeekBar.getSelectedMinValue();
            minSelected = minSelected / 1000;
            int maxSelected = rangeSeekBar.getSelectedMaxValue() / 1000;

            int size = maxSelected - minSelected;
            if (size < 1) {
                Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();

                return;
            }

            player.start();
            // The seek comes after start, so playback jumps to the selected start in milliseconds.
            player.seekTo(rangeSeekBar.getSelectedMinValue());
            seekChanged = false;
        } else {
            player.start();
        }


        // Set by the polling loop at the range end. It rewinds to the range start so a resumed
        // song does not play past the selected end again.
        if (restartFromStart) {
            restartFromStart = false;
            player.seekTo(rangeSeekBar.getSelectedMinValue());
        }

        playButton.setImageResource(R.drawable.ic_pause_black_24dp);

        playState = statePlaying;

    }

    /**
     * Sets the state to playing only once the player is prepared; a range too short or a file
     * that cannot be opened leaves it idle with no player. This method never calls start itself;
     * start and the seek to the range start happen in onPrepared.
     */
    private void preparePlayer() {
        int minSelected = rangeSeekBar.getSelectedMinValue();
        minSelected = minSelected / 1000;
        int maxSelected = rangeSeekBar.getSelectedMaxValue() / 1000;

        int size = maxSelected - minSelected;
        // Needs at least one whole second between the truncated handles. On a fresh song the range
        // is the full duration, so only songs under one second fail here.
        if (size > 0) {
            try {
                player = new MediaPlayer();
                player.setDataSource(currentSong.getPath());
                player.prepare();
                player.setOnPreparedListener(this::onPrepared);
                player.setOnCompletionListener(this::onCompletion);
                player.setOnErrorListener(this::onError);
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                playState = statePlaying;
            } catch (IOException e) {
                Logger.log(" onIOExeption");
                hasError = true;
                // Releases the half-built player and nulls it, so later null checks treat the song
                // as not playable.
                player.release();
                player = null;
                Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }


        // The handler is created lazily once and reused. onDestroy clears every callback posted on
        // it.
        if (handler == null) {
            handler = new Handler();
        }
        // Once a second, stop playback when it passes the selected end of the range
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (player != null) {
                    try {
                        // Both values are in milliseconds, so a song selected up to 30000 ms
                        // pauses on the first check at or after 30 seconds. The check runs up to
                        // about one second late.
                        if (player.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue()) {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            restartFromStart = true;
                            player.pause();
                            playState = statePaused;
                        }
                    } catch (IllegalStateException illegalStateException) {

                        illegalStateException.printStackTrace();
                    }
                }

                // Reschedules itself whether or not a player exists, so the check keeps running
                // across song changes.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        hasError = false;
        Logger.log("xxx onPrepare: 111");
        mediaPlayer.start();
        // Seeking after start begins preview playback at the selected range start instead of at
        // zero.
        mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
    }

    private void onCompletion(MediaPlayer mp) {
        Logger.log(" onComplelteeeeeeeeee");
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        // Idle makes the next play tap rebuild the player for the same position instead of calling
        // start on a finished player.
        playState = stateIdle;
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("xxx onError: 111");
        hasError = true;
        Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
        // Returning false means MediaPlayer also calls onCompletion, which resets the button icon
        // and the state to idle.
        return false;
    }

    private void stopPlayback() {
        // The state and icon are reset even when no player exists, so callers can use this
        // unconditionally.
        playState = stateIdle;

        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        if (player == null) {
            return;
        }

        player.stop();
        player.reset();
        player.release();
        player = null;
    }

    @Override
    public void onItemClick(int position) {
        this.position = position;
        // Recording the path here is what lets confirmSelection proceed; a song must have been
        // clicked or stepped to.
        currentPath = musicList.get(position).getPath();

        // Forcing idle makes playAt load the clicked song instead of toggling pause or resume on
        // the current one.
        playState = stateIdle;

        playAt(this.position);

        if (trimPanel.getVisibility() == View.GONE) {
            trimPanel.setVisibility(View.VISIBLE);
        }

    }

    private boolean hasMusic() {
        return musicList != null && musicList.size() > 0;
    }


    private void finishWithClip() {
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);

        }

        // The literal becomes the output file name: cutAndReturn appends 1, giving "temp1" plus
        // the source extension.
        cutAndReturn("temp");

    }

    private String makeTempFile(CharSequence nameClip, String format) {
        // Any existing file of the same name is deleted first, so each confirm writes a fresh
        // output path.
        FileUtils.TEMP_DIR.mkdirs();

        File result = new File(FileUtils.TEMP_DIR, nameClip + format);
        if (result.exists()) {
            FileUtils.deleteFile(result);
        }


        return result.getAbsolutePath();
    }

    /**
     * Falls back to ".mp3" when there is no dot or the lookup throws, for example on a null path.
     * "/music/song.flac" gives ".flac".
     */
    public static String getExtension(String path) {
        try {
            int i = path.lastIndexOf(".");
            if (i == -1) {
                return ".mp3";
            }
            return "." + path.substring(i + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".mp3";
    }

    private void cutAndReturn(String musicPath) {
        // Lowercasing makes "Track.MP3" produce temp1.mp3 in TEMP_DIR.
        String format = getExtension(currentPath).toLowerCase();
        outputPath = makeTempFile(musicPath + 1, format);

        int minSelected = rangeSeekBar.getSelectedMinValue();
        int maxSelected = rangeSeekBar.getSelectedMaxValue();
        // Both ends are truncated to seconds. For example, 12345 to 47999 ms gives start 12, end
        // 47 and clipLength 35, so up to a second is dropped at each end.
        int start = minSelected / 1000;
        int end = maxSelected / 1000;
        clipLength = end - start;

        if (clipLength > 0) {
            String[] command;

            // Paths containing these extensions get a command without "-map 0:a" and "-c copy";
            // every other path gets both options.
            if (currentPath.contains(".aac")
                    || currentPath.contains(".wav")
                    || currentPath.contains(".m4a")
                    || currentPath.contains(".flac")) {
                command = new String[]{"-i", currentPath,
                        "-ss", "" + start,
                        "-t", String.valueOf(clipLength),
                        outputPath};

            } else {
                command = new String[]{"-i", currentPath,
                        "-ss", "" + start,
                        "-t", String.valueOf(clipLength),
                        "-map", "0:a",
                        "-c", "copy",
                        outputPath};
            }

            Logger.log("xxx out path: " + outputPath);
            // The intent is limited to this app's package and requires BROADCAST_PERMISSION. It
            // carries the argument array and the output path, and the fragment leaves immediately
            // without waiting for the output file.
            getContext().sendBroadcast(new Intent("choose_music")
                  .setPackage(getContext().getPackageName())
                  .putExtra("command", command)
                  .putExtra("path_music", outputPath), ActivityUtils.BROADCAST_PERMISSION);

            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");

        // showAddHint defaults to false; nothing in the shown code sets it true.
        if (showAddHint) {
            Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onDestroy() {
        Logger.log("dessssssssssssssss troy");
        // Releases the player before the fragment goes away, or the audio resource would stay
        // held.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }

        if (handler != null) {
            // Passing null removes every posted callback, ending the self-rescheduling range check
            // that would otherwise keep touching the player and views.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_previous:
                if (musicList.size() > 0) {
                    // Finds the index of currentPath in the current list; a later duplicate path
                    // wins. If the path is missing, as after a search, the old position is kept.
                    for (int xx = 0; xx < musicList.size(); xx++) {
                        if (currentPath.equals(musicList.get(xx).getPath())) {
                            position = xx;
                        }
                    }


                    playState = stateIdle;

                    // An index past the end of a shorter filtered list goes to 0. Otherwise it
                    // steps back one and stays at 0 on the first song, so previous does not wrap.
                    if (position > musicList.size() - 1) {
                        position = 0;
                    } else if (position > 0)
                        position--;

                    currentPath = musicList.get(position).getPath();
                    playAt(this.position);
                }
                break;

            case R.id.iv_play:
                this.playAt(this.position);
                break;
            case R.id.iv_next:
                if (musicList.size() > 0) {
                    for (int xx = 0; xx < musicList.size(); xx++) {
                        if (currentPath.equals(musicList.get(xx).getPath())) {
                            position = xx;
                        }
                    }

                    // Forcing idle makes playAt load the neighbouring song instead of toggling
                    // pause or resume.
                    playState = stateIdle;

                    // Next wraps around: from index 2 in a 3-song list it moves to 0.
                    if (position < musicList.size() - 1) {
                        position++;
                    } else {
                        position = 0;
                    }
                    currentPath = musicList.get(position).getPath();
                    playAt(this.position);
                }
                break;
            default:
                break;
        }
    }

    private class MusicLoadTask extends AsyncTask<Void, Void, List<MusicModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected List<MusicModel> doInBackground(Void... voids) {
            // Scans the device's music on a background thread; the lists are updated only in
            // onPostExecute.
            return ActivityUtils.loadDeviceMusic(requireContext());
        }

        /**
         * Both lists are emptied and refilled in place with the device music, on the main thread
         * that the adapter and the search read them on. A search filter is not reapplied.
         */
        @Override
        protected void onPostExecute(List<MusicModel> music) {
            allMusic.clear();
            allMusic.addAll(music);

            musicList.clear();
            musicList.addAll(allMusic);

            super.onPostExecute(music);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // Shows the empty text when the scan found no music.
            updateEmptyView();


        }
    }
}
