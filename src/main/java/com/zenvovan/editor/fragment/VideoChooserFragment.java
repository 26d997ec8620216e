/*
 * Lists the device's videos for one of four actions (cutter, speed, merger, add music), chosen by
 * the "actrion" argument. setupToolbar reads the saved sort order and the action, sets the title,
 * and wires up the search and sort menus. loadVideos fetches the list on a background thread and
 * refills allVideos and videos. Search narrows allVideos into videos, and a sort choice saves the
 * order and reloads. A tap opens the cutter or merger screen at once. Speed and add music first
 * probe the file with ffmpeg and open their screen from the probe output.
 */
package com.zenvovan.editor.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.adapter.VideoAdapter;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;
import com.zenvovan.editor.utils.FileUtils;
import com.zenvovan.editor.utils.Logger;
import com.zenvovan.editor.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class VideoChooserFragment extends BaseFragment implements VideoAdapter.VideoActionListener {
    /**
     * The list that positions from the adapter index into. It holds either everything or the
     * current search result.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Every video from the last load; search always filters from this list.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    private TextView emptyView;
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private int action = 0; //0 cutter,1 speed,2 merger,3 add music
    private boolean allowDirectPlay = true;
    private String[] titles;
    private boolean isLoading = false;
    private MenuItem[] sortMenuItems;
    private FFmpeg commandRunner;
    /**
     * Index into sortMenuItems: 0 is A–Z, 1 is Z–A, 2 is date ascending and 3 is date descending.
     * The default is 3, and loadVideos passes it to getVideos.
     */
    private int sortOrder = 3;
    private SearchView searchView;
    private ProgressBar progressBar;

    public static VideoChooserFragment newInstance(Bundle bundle) {
        VideoChooserFragment fragment = new VideoChooserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void initViews() {
        // The shared ffmpeg runner used by probeVideo.
        commandRunner = FFmpeg.getInstance(getContext());
        videos = new ArrayList<>();
        adapter = new VideoAdapter(videos, this, getContext(), false);
        progressBar = findViewById(R.id.progressbar);
        emptyView = findViewById(R.id.tv_no_video);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull
                          RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state takes focus off the search field.
                if (searchView != null) searchView.clearFocus();
            }
        });
        loadVideos();
    }

    private void setupSearch(Toolbar toolbar) {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Filtering runs only in onQueryTextChange. onQueryTextSubmit returns true without changing the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                filterVideos(query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }
        });
    }

    private void filterVideos(String query) {
        try {
            // videos is swapped for the result, so onVideoClick and openEditor index the filtered
            // rows the adapter shows. On an exception the old list stays.
            videos = ActivityUtils.filterVideos(allVideos, query);
            adapter.setVideos(videos);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The last sort order saved under "choose_sort_order", 3 when none has been saved.
        sortOrder = PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3);
        // The key is spelled "actrion" here and in the bundles openEditor and probeVideo build, so
        // every reader must use the same spelling.
        action = getArguments().getInt("actrion", 0);
        if (action == HomeFragment.FRAGMENT_SPEED) {
            allowDirectPlay = false;
        }
        titles = new String[]{getString(R.string.cutter), getString(R.string.speed), getString(R.string.merger), getString(R.string.add_music)};
        // action must be 0–3. For example, 2 picks the merger title, and a larger value would
        // throw ArrayIndexOutOfBoundsException.
        getToolbar().setTitle(titles[action]);
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search1);
        setupSearch(getToolbar());
        setupSortMenu();
    }

    private void setupSortMenu() {
        // This local copy hides the field and is read again from the same preference. It only
        // decides which menu item starts checked.
        int sortOrder = PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3);
        // Group 0 is made exclusive, so checking one sort item unchecks the others.
        getToolbar().getMenu().setGroupCheckable(0, true, true);
        MenuItem item_a_z = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem item_time_ascending = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem item_time_descending = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem item_z_a = getToolbar().getMenu().findItem(R.id.item_z_a);

        // The array order must match the sortOrder numbers, which is why Z–A sits at index 1 ahead
        // of the two date items.
        sortMenuItems = new MenuItem[]{item_a_z, item_z_a, item_time_ascending, item_time_descending};
        sortMenuItems[sortOrder].setChecked(true);

        item_a_z.setOnMenuItemClickListener(item -> onSortAZ(item));
        item_z_a.setOnMenuItemClickListener(item -> onSortZA(item));
        item_time_ascending.setOnMenuItemClickListener(item -> onSortDateAscending(item));
        item_time_descending.setOnMenuItemClickListener(item -> onSortDateDescending(item));
    }

    private boolean onSortAZ(MenuItem item) {
        applySort(0, item);
        return true;
    }

    private boolean onSortZA(MenuItem item) {
        applySort(1, item);
        return true;
    }

    private boolean onSortDateAscending(MenuItem item) {
        applySort(2, item);
        return true;
    }

    private boolean onSortDateDescending(MenuItem item) {
        applySort(3, item);
        return true;
    }

    /**
     * sortOrder is set before loadVideos, so the background task sorts by the new choice. The
     * preference is written afterwards for the next visit.
     */
    private boolean applySort(int index, @NonNull MenuItem item) {
        sortOrder = index;
        progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        item.setChecked(true);
        PreferenceHelper.getInstance().put("choose_sort_order", index);
        return true;
    }

    private void updateEmptyView() {
        if (videos.size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    /**
     * Each call starts a new task on the thread pool, and the spinner stays visible until
     * onPostExecute hides it.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<VideoModel>>() {
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                return ActivityUtils.getVideos(getContext(), sortOrder, "/BVideoEditor/Speed", true, false);
            }

            @Override
            protected void onPostExecute(List<VideoModel> result) {
                // Both lists are refilled in place, on the main thread that the adapter reads
                // them on, so every reload drops any search filter and videos again holds the
                // full set.
                allVideos.clear();
                allVideos.addAll(result);
                videos.clear();
                videos.addAll(allVideos);
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                // The empty label is shown only when the reloaded list has no videos.
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onVideoClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        ActivityUtils.hideKeyboard(getActivity());
        if (searchView != null) searchView.clearFocus();
        if (action == HomeFragment.FRAGMENT_SPEED) {
            // Any path containing ".avi" anywhere is rejected for speed before a probe is started.
            if (videos.get(position).getPath().contains(".avi")) {
                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        openEditor(action, position);
        // The main views are hidden for every action except speed, whose screen is added on top
        // rather than replacing this one.
        if (action != HomeFragment.FRAGMENT_SPEED) ((MainActivity) getActivity()).setMainViewsVisible(false);
    }


    @Override
    public void onMoreClick(int position) {
    }

    private void openEditor(int action, final int position) {
        Bundle bundle = new Bundle();
        // The same keys are read by the opened screens: "actrion", "path_video" and "video_model".
        bundle.putInt("actrion", action);
        bundle.putString("path_video", videos.get(position).getPath());
        bundle.putParcelable("video_model", videos.get(position));
        // Cutter and merger open at once. Speed and add music first probe the file, so their
        // screen opens only when the probe result arrives in onFailure.
        switch (action) {
            case HomeFragment.FRAGMENT_CUTTER:
                replaceFragmentWithAnimation(CutterFragment.newInstance(bundle), stopped);
                break;
            case HomeFragment.FRAGMENT_SPEED:
                probeVideo(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
            case HomeFragment.FRAGMENT_MERGER:
                replaceFragmentWithAnimation(MergerFragment.newInstance(bundle), stopped);
                break;
            case HomeFragment.FRAGMENT_ADD_MUSIC:
                probeVideo(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
            default:
                break;
        }
    }

    // Runs the probe command, then opens the speed or add-music screen; h263 videos are rejected for speed
    private void probeVideo(String[] command, final int action, final int position) {
        try {
            // ffmpeg given only an input ends with an error, so the stream info arrives in
            // onFailure, and all the work is done there.
            commandRunner.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Bundle bundle = new Bundle();
                    // An empty codec id means the file could not be read, and nothing is opened.
                    String codecId = FileUtils.getCodecId(s);
                    // A video with no audio codec in the probe is passed on as silent in
                    // "extra_is_silent_video".
                    boolean isSilentVideo = ActivityUtils.parseAudioCodec(s).isEmpty();
                    boolean isErrorVideo = ActivityUtils.parseVideoCodec(s).contains("h263");
                    if (codecId.length() == 0) {
                        Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Logger.log("xxx issilent video: " + isSilentVideo);
                    switch (action) {
                        case HomeFragment.FRAGMENT_ADD_MUSIC:
                            bundle.putInt("actrion", action);
                            bundle.putString("path_video", videos.get(position).getPath());
                            bundle.putParcelable("video_model", videos.get(position));
                            bundle.putBoolean("extra_is_silent_video", isSilentVideo);
                            replaceFragmentWithAnimation(AddMusicFragment.newInstance(bundle), stopped);

                            break;
                        case HomeFragment.FRAGMENT_SPEED:
                            // Speed rejects any file whose video codec text contains "h263".
                            if (isErrorVideo) {
                                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            bundle.putBoolean("extra_is_silent_video", isSilentVideo);
                            bundle.putString("path_video", videos.get(position).getPath());
                            bundle.putParcelable("video_model", videos.get(position));
                            SpeedFragment fragment = SpeedFragment.newInstance(bundle);
                            // Speed is added above this list, while the other actions replace it.
                            addFragmentAnimated(fragment, stopped);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String s) {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When a command is already running, no probe happens and no screen opens.
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.command_running), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }


}
