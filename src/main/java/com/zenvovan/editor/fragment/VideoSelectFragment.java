/*
 * Lets the user pick two or more device videos for merging in a two-pane multi-select. The left
 * GalleryAdapter holds device videos and the right GalleryLogAdapter the chosen ones, with taps
 * routed by position to MultiSelect select and deselect. A broadcast carrying a path moves
 * matching left items to the right pane. The search menu opens SearchVideoFragment with the device
 * list minus current choices; the select menu passes the choices and their summed duration to
 * MergerFragment. The receiver lives from initViews to onDestroy.
 */
package com.zenvovan.editor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovan.editor.adapter.GalleryAdapter;
import com.zenvovan.editor.adapter.GalleryLogAdapter;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

public class VideoSelectFragment extends BaseFragment {
    /**
     * Senders of this broadcast must use the same action string, ask for the app's broadcast
     * permission and put the video path under "model".
     */
    private static final String ACTION_UPDATE_CHOOSE_VIDEO = "update_choose_video";
    /**
     * Filled from multiSelector only when a menu item is handled, so it can lag behind the panes.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    /**
     * Device list loaded once in setupAdapters; the search case queries again into its own local
     * list.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    private MultiSelect<VideoModel> multiSelector;
    private GalleryAdapter videoAdapter;
    private GalleryLogAdapter folderAdapter;
    private View folderContainer;
    private TextView emptyText;

    private BroadcastReceiver chooseVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; for the update action, each left item whose
            // path equals the "model" extra is taken out of videoAdapter and added to
            // folderAdapter.
            if (intent == null) return;
            if (intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case ACTION_UPDATE_CHOOSE_VIDEO:
                    Bundle extras = intent.getExtras();
                    String chosenPath = extras.getString("model");
                    for (int i = 0; i < videoAdapter.getItems().size(); i++) {
                        String itemPath = ((VideoModel) videoAdapter.getItems().get(i)).getPath();
                        if (itemPath.equals(chosenPath)) {

                            VideoModel selectedModel = (VideoModel) videoAdapter.getItemAt(i);

                            videoAdapter.removeItemAt(i);
                            folderAdapter.add(selectedModel, false);
                        }
                    }
                    break;
            }
        }
    };

    public static VideoSelectFragment newInstance() {
        Bundle args = new Bundle();
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        getToolbar().setOnMenuItemClickListener(item -> onMenuItemClick(item));
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_search:
                // This local list shadows the field and is a fresh query, so removing from it
                // leaves the left pane untouched.
                List<VideoModel> allVideos = ActivityUtils.getVideos(getContext(),
                        0,
                        null,
                        true,
                        true);

                if (multiSelector.getSelectedItems().size() > 0) {
                    selectedVideos = multiSelector.getSelectedItems();
                    for (VideoModel selectedItem : selectedVideos) {
                        // The break right after remove ends the inner for-each, which would
                        // otherwise throw ConcurrentModificationException on its next step; each
                        // selected path removes at most one matching entry.
                        for (VideoModel totalItem : allVideos) {
                            if (selectedItem.getPath().equals(totalItem.getPath())) {
                                allVideos.remove(totalItem);
                                break;
                            }
                        }
                    }
                }

                Bundle bundle = new Bundle();
                // The cast requires getVideos to return an ArrayList; any other List type throws
                // ClassCastException.
                bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) allVideos);
                addFragmentAnimated(SearchVideoFragment.newInstance(bundle), stopped);
                break;

            case R.id.action_select_file:
                // Syncs selectedVideos with the multi-select before counting.
                refreshSelection();

                if (selectedVideos.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    // Durations are parsed and summed as longs, e.g. 12000 and 30500 give 42500
                    // under duration_video_merger; a non-numeric duration throws
                    // NumberFormatException.
                    long durationDestinationFile = 0;
                    for (VideoModel video : selectedVideos) {
                        durationDestinationFile += Long.parseLong(video.getDuration());
                    }
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                    args.putLong("duration_video_merger", durationDestinationFile);
                    // The merger screen replaces this one, while search is added on top.
                    replaceFragmentWithAnimation(MergerFragment.newInstance(args), stopped);
                }
                break;
        }
        return true;
    }

    public boolean refreshSelection() {
        this.selectedVideos = multiSelector.getSelectedItems();
        return false;
    }

    /**
     * Must run before builder.build(), since the builder needs both adapters; emptyText and
     * folderContainer must already be found.
     */
    private void setupAdapters(MultiSelectBuilder<VideoModel> builder) {
        allVideos = ActivityUtils.getVideos(getContext(),
                0,
                null,
                true,
                true);

        // The tap lambdas read multiSelector only when a tap happens, after build has assigned it.
        videoAdapter = new GalleryAdapter(
                getContext(),
                this::selectItem
        );

        folderAdapter = new GalleryLogAdapter(
                getContext(),
                this::deselectItem
        );

        videoAdapter.addAll(allVideos);

        builder
                .withLeftAdapter(videoAdapter)
                .withRightAdapter(folderAdapter);

        // An empty device list shows the empty text and hides the picker.
        if (allVideos.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            folderContainer.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            folderContainer.setVisibility(View.VISIBLE);
        }
    }

    private void selectItem(int position) {
        multiSelector.select(position);
    }

    private void deselectItem(int position) {
        multiSelector.deselect(position);
    }

    @Override
    public void initViews() {
        emptyText = findViewById(R.id.tv_no_audio);
        folderContainer = findViewById(R.id.viewDetailsSelectFolder);
        MultiSelectBuilder<VideoModel> builder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(getActivity())
                .mountOn(findViewById(R.id.viewDetailsSelectFolder))
                .withSidebarWidth(62.0F);

        // Order matters: the adapters go onto the builder, build then creates multiSelector, and
        // the receiver is registered last since its handler uses the adapters.
        setupAdapters(builder);
        multiSelector = builder.build();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_CHOOSE_VIDEO);
        // Registered here and unregistered in onDestroy; only this app's senders reach it.
        requireContext().registerReceiver(chooseVideoReceiver, filter, ActivityUtils.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        try {
            // requireContext throws IllegalStateException when no context is attached; that is
            // printed and super.onDestroy still runs.
            requireContext().unregisterReceiver(chooseVideoReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }
}
