/*
 * Shows the videos from the "list_video" argument with an expanded search field that filters them
 * as the user types. allVideos holds the full list and filteredVideos holds the latest filter
 * result, which the adapter then shows. Tapping a video broadcasts its path as
 * "update_choose_video" and pops this screen off the back stack.
 */
package com.zenvovan.editor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.adapter.VideoAdapter;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class SearchVideoFragment extends BaseFragment implements VideoAdapter.VideoActionListener {

    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private List<VideoModel> allVideos = new ArrayList<>();
    private List<VideoModel> filteredVideos = new ArrayList<>();

    public static SearchVideoFragment newInstance(Bundle bundle) {
        SearchVideoFragment fragment = new SearchVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        // The list is cleared before it is filled, so a second initViews does not add the videos
        // twice.
        allVideos.clear();
        allVideos.addAll(getArguments().getParcelableArrayList("list_video"));
        adapter = new VideoAdapter(allVideos, this, getContext(), false);
        recyclerView = findViewById(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);

    }

    private void exitToPrevious() {
        if (searchView != null) searchView.clearFocus();
        getFragmentManager().popBackStack();
    }

    private void setupSearch(Toolbar toolbar) {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Opens the search field already expanded, so the user can type at once.
        searchView.onActionViewExpanded();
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
        // The filtered list replaces both filteredVideos and the adapter's list, so click
        // positions index the same list the user sees.
        filteredVideos = ActivityUtils.filterVideos(allVideos, query);
        adapter.setVideos(filteredVideos);
    }

    @Override
    public void onVideoClick(int position) {
        if (position == RecyclerView.NO_POSITION) return;

        // An empty filteredVideos means no query has matched yet, so the position then indexes the
        // full list.
        VideoModel videoModel = filteredVideos.size() == 0 ? allVideos.get(position) : filteredVideos.get(position);
        if (searchView != null) searchView.clearFocus();
        // The broadcast is sent with ActivityUtils.BROADCAST_PERMISSION, so only receivers holding
        // that permission get the chosen path.
        getContext().sendBroadcast(new Intent("update_choose_video").
                putExtra("model", videoModel.getPath()), ActivityUtils.BROADCAST_PERMISSION);

        getFragmentManager().popBackStack();

    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public void onDestroy() {
        // Focus is dropped before the view goes away, the same as on exit and on click.
        if (searchView != null) searchView.clearFocus();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public boolean onVideoLongClick(int position) {
        return false;
    }
}
