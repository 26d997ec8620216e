/*
 * Lists the videos of one studio section, a path read from the "check_studio" argument, and lets
 * the user preview, share, open, rename, inspect and delete them singly or in a multi-selection.
 * LoadVideosTask reads the section off the main thread and refills the videos list in place.
 * Deletes, renames and sort-order broadcasts all start a new load. Selection is tracked twice: by
 * the adapter (hasSelection, toggleSelectAll, deleteCheckedVideos) and, while a support ActionMode
 * is open, by selectedVideos, selectedCount and allSelected. initViews creates the adapter and
 * views, so most methods need it to have run with a non-null section.
 */
package com.zenvovan.editor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.adapter.VideoAdapter;
import com.zenvovan.editor.adapter.VideoAdapter2;
import com.zenvovan.editor.custom.LayoutMangager;
import com.zenvovan.editor.fragment.dialog.RenameDialog;
import com.zenvovan.editor.fragment.dialog.VideoDetailDialog;
import com.zenvovan.editor.listener.SaveDialogListener;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.ActivityUtils;
import com.zenvovan.editor.utils.FileUtils;
import com.zenvovan.editor.utils.Logger;
import com.zenvovan.editor.utils.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

/**
 * Serves as the adapter's click and rename listener and as the RenameDialog's SaveDialogListener,
 * so item taps and dialog results all come back to methods here.
 */
public class StudioDetailFragment extends BaseFragment implements VideoAdapter.VideoActionListener, VideoAdapter2.RenameListener, SaveDialogListener {

    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private BroadcastReceiver actionReceiver;
    private BottomSheetDialog bottomSheet;
    /**
     * The same list instance is handed to VideoAdapter2 in initViews, and adapter callbacks report
     * indices into it, so it is only cleared and refilled, never reassigned.
     */
    private List<VideoModel> videos = new ArrayList<>();
    private List<VideoModel> loadedVideos = new ArrayList<>();
    /**
     * Path below the external storage root, used both to load videos and to build rename targets;
     * when it is null initViews returns before building anything.
     */
    private String section = null;
    private ActionMode actionMode = null;
    /**
     * Defaults to 3 both here and when the preference or the broadcast extra is missing.
     */
    private int sortOrder = 3;
    /**
     * Index of the item last tapped or opened from its more button; the sheet actions and the
     * rename callback read videos at this index, so it must be set before they run.
     */
    private int position = 0;
    private RenameDialog renameDialog;
    private VideoAdapter2 adapter;
    /**
     * Models checked during action mode; the contains checks in onItemChecked keep duplicates out,
     * so selectedCount normally equals its size.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private MainActivity activity;
    public int selectedCount = 0;
    public boolean actionModeActive = false;
    private SelectionListener selectionListener;
    public boolean allSelected = false;
    /**
     * Set when the last checked item is unchecked and the action mode is being closed; selectAll
     * and confirmDeleteSelected ignore calls until startActionMode clears it.
     */
    private boolean selectionEnded = false;
    private long lastActionTime = 0L;
    /**
     * Scrolls to the top first so the filtered results are shown from their start; adapter is null
     * if initViews returned early.
     */
    public void search(String query) {

        recyclerView.scrollToPosition(0);
        adapter.filter(query);
    }


    /**
     * The bundle is expected to carry the "check_studio" section path read in initViews.
     */
    public static StudioDetailFragment newInstance(Bundle bundle) {

        StudioDetailFragment fragment = new StudioDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_studio_detail;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (MainActivity) context;
    }

    /**
     * Reads the adapter's selection, not selectedCount, so it can differ from the action mode
     * title.
     */
    public boolean hasSelection() {

        return adapter.getSelectedCount() > 0;
    }

    public void clearSelection() {

        if (adapter != null) {

            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works on the adapter's selection: each checked file is reported to FileUtils, deleted if
     * still on disk and removed from the adapter, then a full reload makes the list match the disk
     * again. An empty selection returns before any work.
     */
    public void deleteCheckedVideos() {

        List<VideoModel> checkedVideos = adapter.getSelectedItems();
        if (checkedVideos.isEmpty()) return;
        for (VideoModel video : checkedVideos) {

            FileUtils.notifyDeleted(requireContext(), video.getPath());
            File file = new File(video.getPath());
            if (file.exists()) {
                file.delete();
            }
            adapter.removeItem(video);
        }
        updateEmptyView();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clearing selectionEnded first re-enables select-all and delete for the new mode.
     */
    public void startActionMode() {

        selectionEnded = false;
        activity.startSupportActionMode(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // Every model is unchecked so the new mode starts with nothing selected and the
                // title "0".
                actionModeActive = true;
                for (VideoModel video : videos) {

                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                actionMode = mode;
                actionMode.setTitle("0");
                MenuInflater inflater = activity.getMenuInflater();
                inflater.inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                int id = item.getItemId();
                if (id == R.id.item_check_all) {

                    selectAll();
                } else if (id == R.id.item_delete) {

                    confirmDeleteSelected(mode);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells ActionMode the menu was not changed after creation.
                return false;
            }

            // Runs for every way the mode ends, whether a confirmed delete, unchecking the last
            // item or the "clear_action_mode" broadcast, and resets all fragment-side selection
            // state and model flags.
            @Override
            public void onDestroyActionMode(ActionMode mode) {

                actionModeActive = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) {

                    selectedVideos.clear();
                }
                for (VideoModel video : videos) {

                    video.setSelected(false);
                }

                adapter.notifyDataSetChanged();
                actionMode = null;
            }
        });
    }

    public void setSelectionListener(SelectionListener listener) {

        this.selectionListener = listener;
    }

    public interface SelectionListener {

        void onSelectionCountChanged(int count);
    }

    /**
     * Does nothing when the adapter has no selection. Otherwise, with 5 videos and 2 selected,
     * shouldSelectAll is true, all 5 are checked and the listener gets 5. With all 5 selected,
     * everything is cleared and the listener gets 0. selectionListener must have been set first.
     */
    public void toggleSelectAll() {

        if (adapter.getSelectedCount() == 0) return;
        boolean shouldSelectAll = adapter.getSelectedCount() != videos.size();
        for (VideoModel video : videos) {

            video.setSelected(shouldSelectAll);
        }
        adapter.notifyDataSetChanged();
        if (shouldSelectAll) {

            adapter.selectAll();
            selectionListener.onSelectionCountChanged(videos.size());
        } else {

            adapter.clearSelection();
            selectionListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Only selects. Once allSelected is true a second tap changes nothing. selectedVideos gets a
     * copy of every model, so a following delete covers the whole list.
     */
    private void selectAll() {

        if (selectionEnded) return;
        if (!allSelected) {

            selectedCount = videos.size();
            allSelected = true;
            for (VideoModel video : videos) {

                video.setSelected(true);
            }
            adapter.notifyDataSetChanged();
            if (actionMode != null)
                actionMode.setTitle(selectedCount + "");
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        }
    }

    /**
     * With no checked items no dialog is shown. The positive button deletes the files and then
     * finishes the mode.
     */
    private void confirmDeleteSelected(ActionMode mode) {

        if (selectionEnded) return;
        if (selectedVideos.size() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(mode, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();
    }

    /**
     * Each selected file is deleted and reported to FileUtils, and selectedCount drops by one per
     * file, so it reaches 0 once every selected file is gone. The action mode title is updated
     * here, which needs actionMode to still be set.
     */
    private void deleteSelectedFiles() {

        if (selectedVideos.size() == 0) return;
        for (VideoModel video : selectedVideos) {

            selectedCount--;
            new File(video.getPath()).delete();
            FileUtils.notifyDeleted(requireContext(), video.getPath());
        }
        dismissSheetAndRescan();
        updateSelectionCount();
        notifyAdapter();
        // Sent with no extras after the deletes so other components can react.
        requireContext().sendBroadcast(new Intent("update_delete_video"));
    }

    /**
     * The order matters: files are deleted and the title updated while actionMode is still set,
     * and only then does mode.finish() trigger onDestroyActionMode, which clears the selection.
     */
    private void onDeleteConfirmed(ActionMode mode, DialogInterface dialog, int which) {

        deleteSelectedFiles();
        actionModeActive = false;
        allSelected = false;
        adapter.notifyDataSetChanged();
        mode.finish();
    }

    private void notifyAdapter() {

        adapter.notifyDataSetChanged();
    }

    private void dismissSheetAndRescan() {

        dismissBottomSheet();
        ActivityUtils.rescanMedia(getActivity());
    }

    /**
     * Hides the empty message only when the list has at least one video. refreshEmptyState applies
     * the same rule.
     */
    private void updateEmptyView() {

        if (videos.size() > 0) {

            emptyView.setVisibility(View.GONE);
        } else {

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches produce the count as text. actionMode must be non-null, so this is only called
     * while a mode is open.
     */
    public void updateSelectionCount() {

        if (selectedCount == 0) {

            actionMode.setTitle("0");
        } else {

            actionMode.setTitle(selectedCount + "");
        }
    }

    /**
     * The clicked view must be a CheckBox. Its checked state decides whether the model at position
     * joins or leaves selectedVideos. With 3 videos, checking two gives a count of 2 and
     * allSelected false, and checking the third makes the count equal the size, so allSelected
     * becomes true.
     */
    public void onItemChecked(View checkBox, int position) {

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Any interaction with the list closes the studio search without clearing its text.
        resetStudioSearch(false);

        if (((CheckBox) checkBox).isChecked()) {

            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectionCount();
            }
        } else {

            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectionCount();
            }
        }
        if (selectedCount == videos.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        if (selectedCount == 0) {

            // Set before finish so that menu actions arriving while the mode closes are ignored.
            selectionEnded = true;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

    /**
     * Looks up whatever fragment sits in R.id.view_container and acts only if it is a
     * StudioFragment. Callers pass true after a delete or rename, when the list is reloaded.
     */
    public void resetStudioSearch(boolean clearQuery) {

        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.view_container);

        if (fragment instanceof StudioFragment) {
            ((StudioFragment) fragment).resetSearch(clearQuery);
        }
    }

    @Override
    public void initViews() {

        // The sort order comes from the stored preference, falling back to 3.
        sortOrder = PreferenceHelper.getInstance().get("current_sort_order", Integer.class, 3);
        section = getArguments().getString("check_studio", null);
        Logger.debug("xxx section: " + section);
        if (section == null) return;
        // The adapter's last flag is true only when the section is exactly one of the two listed
        // paths.
        adapter = new VideoAdapter2(videos, this, this, true, section.equals("/BVideoEditor/Cutter")||section.equals("/BVideoEditor/Merger"));
        progressBar = findViewById(R.id.progressbar);
        emptyView = findViewById(R.id.tv_no_video);
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
        // Any scroll state change closes the studio search, keeping its text.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                resetStudioSearch(false);
            }
        });
        // The receiver is registered before the first load so a sort change during loading still
        // triggers a reload.
        registerActionReceiver();
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registered with ActivityUtils.BROADCAST_PERMISSION, so only senders holding that permission
     * reach it. "clear_action_mode" closes an open mode, and "update_choose_sort_order" stores the
     * new order, falling back to 3, and reloads.
     */
    private void registerActionReceiver() {

        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null && intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "clear_action_mode":
                            if (actionMode == null) return;
                            actionMode.finish();
                            break;
                        case "update_choose_sort_order":
                            sortOrder = intent.getIntExtra("current_sort_order", 3);
                            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        requireContext().registerReceiver(actionReceiver, filter, ActivityUtils.BROADCAST_PERMISSION, null);
    }

    /**
     * When section was null, initViews returned before registering, so unregistering can throw.
     * The catch logs it and lets super.onDestroy still run.
     */
    @Override
    public void onDestroy() {

        try {

            requireContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void refreshEmptyState() {

        if (videos.size() == 0) {

            emptyView.setVisibility(View.VISIBLE);
        } else {

            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the index before showPreview, which reads videos at that index.
     */
    @Override
    public void onVideoClick(int position) {

        if (position == RecyclerView.NO_POSITION) return;
        this.position = position;
        resetStudioSearch(false);
        showPreview();
    }

    /**
     * Returns true for any valid position so the long click is consumed, and reports the adapter's
     * current selected count to the listener if one is set.
     */
    @Override
    public boolean onVideoLongClick(int position) {

        Logger.debug("xxx callback longclick " + position);
        if (position == RecyclerView.NO_POSITION) return false;
        resetStudioSearch(false);
        if (selectionListener != null) {

            Logger.debug("xxx 11111111111111111111");
            selectionListener.onSelectionCountChanged(adapter.getSelectedCount());
        } else {

            Logger.debug("xxx 11111111111111111111 22222222");
        }
        return true;
    }

    @Override
    public void onMoreClick(int position) {

        if (position == RecyclerView.NO_POSITION) return;
        resetStudioSearch(false);
        this.position = position;
        showOptionsSheet(this.position);
    }

    /**
     * The sheet title is the file name up to its first dot, so "clip.final.mp4" shows "clip" and a
     * name with no dot is shown whole. The rename action gets the same text as the default name.
     */
    private void showOptionsSheet(int position) {

        File file = new File(videos.get(position).getPath());
        String recordName = "";
        String[] arr = file.getName().split("\\.");
        if (arr.length > 0) {
            recordName = arr[0];
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_option_bottom, null);
        TextView tvTitle = view.findViewById(R.id.btn_title);
        tvTitle.setText(recordName);
        view.findViewById(R.id.btn_share).setOnClickListener(v -> onShareClick(v));
        view.findViewById(R.id.btn_delete).setOnClickListener(v -> onDeleteClick(v));
        view.findViewById(R.id.btn_detail).setOnClickListener(v -> onDetailClick(v));
        // The lambda needs an effectively final copy because recordName is reassigned above.
        String finalRecordName = recordName;
        view.findViewById(R.id.btn_rename).setOnClickListener(v -> onRenameClick(finalRecordName, v));
        view.findViewById(R.id.btn_open_file).setOnClickListener(v -> onOpenFileClick(v));
        // A new sheet is built each time and kept in bottomSheet so each action can dismiss it.
        bottomSheet = new BottomSheetDialog(requireContext());
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    private void onShareClick(View v) {

        shareVideo();
    }

    private void onDeleteClick(View v) {

        confirmDeleteSingle();
    }

    private void onDetailClick(View v) {

        showDetails();
    }

    private void onRenameClick(String fileName, View v) {

        showRenameDialog(fileName);
    }

    private void onOpenFileClick(View v) {

        openWithExternalApp();
    }

    /**
     * The selected model travels as the "video_model" parcelable to the player fragment.
     */
    private void showPreview() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(position));
        addFragmentAnimated(VideoPlayerFragment.newInstance(bundle), stopped);
    }

    /**
     * On API 24 and up the file is exposed through a FileProvider content URI, and earlier
     * versions get a file URI. The read grant flag lets the receiving app open the content URI.
     * The sheet is dismissed after the activity is started.
     */
    private void openWithExternalApp() {

        VideoModel model = videos.get(position);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoUri = FileProvider.getUriForFile(getContext(), "videocut.trim.mixer.provider", new File(model.getPath()));
        } else {

            videoUri = Uri.fromFile(new File(model.getPath()));
        }
        intent.setDataAndType(videoUri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        dismissBottomSheet();
    }

    private void dismissBottomSheet() {

        if (bottomSheet != null) {

            bottomSheet.dismiss();
        }
    }

    /**
     * This fragment is the dialog's listener, so its result arrives in onNameConfirmed,
     * onNameEmpty, onNameInvalid or exitToPrevious.
     */
    private void showRenameDialog(String videoName) {

        renameDialog = new RenameDialog(getContext(), this, videoName, getString(R.string.rename));
        renameDialog.show();
        dismissBottomSheet();
    }

    /**
     * The model's duration string must parse as a long, or Long.parseLong throws before the dialog
     * is shown. The date added is formatted with the pattern dd/MM/yyyy HH:mm:ss.
     */
    private void showDetails() {

        VideoModel model = videos.get(position);
        final VideoDetailDialog detailDialog = new VideoDetailDialog(getContext());
        detailDialog.setOnCloseClickListener(v -> dismissDetails(detailDialog, v));
        View view = detailDialog.getContentView();
        TextView tvSize = view.findViewById(R.id.tvSize), tvNameFile = view.findViewById(R.id.tvTitle), tvFilePath = view.findViewById(R.id.tvFilePath), tvDuration = view.findViewById(R.id.tvDuaration), tvDateTime = view.findViewById(R.id.tvDateTime);
        tvNameFile.setText(getResources().getString(R.string.title_audio) + ": " + model.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + ActivityUtils.formatSize(model.getSize()));
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + model.getPath());
        tvDuration.setText(getResources().getString(R.string.duration) + ": " + ActivityUtils.formatDuration(Long.parseLong(model.getDuration())));
        tvDateTime.setText(getString(R.string.date_time) + ": " + ActivityUtils.formatDate(String.valueOf(model.getDateAdded()), "dd/MM/yyyy HH:mm:ss"));
        detailDialog.show();
        dismissBottomSheet();
    }

    private static void dismissDetails(VideoDetailDialog detailDialog, View v) {

        detailDialog.dismiss();
    }

    /**
     * The model is captured when the dialog is built, so the file deleted is the one shown even if
     * position changes before the user confirms.
     */
    private void confirmDeleteSingle() {

        VideoModel model = videos.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> cancelDialog(dialog, which));
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> onSingleDeleteConfirmed(model, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        dismissBottomSheet();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {

        dialog.dismiss();
    }

    /**
     * updateEmptyView runs before the reload finishes, so it still sees the old list;
     * onLoadFinished updates the empty view again once the new list arrives.
     */
    private void onSingleDeleteConfirmed(VideoModel model, DialogInterface dialog, int which) {

        new File(model.getPath()).delete();
        FileUtils.notifyDeleted(getContext(), model.getPath());
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        updateEmptyView();
        resetStudioSearch(true);
    }

    /**
     * Sends the file through a chooser as EXTRA_STREAM, building the URI the same way as
     * openWithExternalApp.
     */
    private void shareVideo() {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            videoUri = FileProvider.getUriForFile(getContext(), "videocut.trim.mixer.provider", new File(videos.get(position).getPath()));
        } else {
            videoUri = Uri.fromFile(new File(videos.get(position).getPath()));
        }
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_file)));
        dismissBottomSheet();
    }

    @Override
    public void onNameConfirmed(String newFileName) {

        renameFile(newFileName);
    }

    /**
     * The target is built from the section, not the file's current folder: the external storage
     * root, then section, a separator, the new name, and whatever ChooseMusicFragment.getExtension
     * returns for the old path. For section "/BVideoEditor/Cutter" and name "trip", the path
     * starts with the root followed by "/BVideoEditor/Cutter/trip".
     */
    private void renameFile(String newFileName) {

        VideoModel model = videos.get(position);
        File file = new File(model.getPath());
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + section + File.separator + newFileName + ChooseMusicFragment.getExtension(model.getPath());
        File newFile = new File(filePath);
        // When the target exists or the file can not be renamed, the file and model are left
        // unchanged and the rename dialog stays open. It is dismissed only on the else path.
        if (newFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
        } else if (!renameFileOnDisk(file, newFile)) {
            Toast.makeText(getContext(), getString(R.string.can_not_rename_file), Toast.LENGTH_SHORT).show();
        } else {
            // FileUtils is told about the rename while the model still holds the old path, which
            // is passed as the source.
            FileUtils.notifyRenamed(model.getPath(), filePath, newFileName, requireContext());
            model.setName(newFile.getName());
            model.setPath(newFile.getPath());
            videos.set(position, model);
            new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            resetStudioSearch(true);
            dismissRenameDialog();
        }
    }

    private void dismissRenameDialog() {

        if (renameDialog != null) {

            renameDialog.dismiss();
        }
    }

    /**
     * Returns false when the parent folder or the source file is missing, and otherwise returns
     * the result of File.renameTo.
     */
    private boolean renameFileOnDisk(File originFile, File newFile) {

        if (originFile.getParentFile().exists()) {

            if (originFile.exists()) {

                return originFile.renameTo(newFile);
            }
        }
        return false;
    }

    /**
     * Closing the dialog without a name leaves the file and list unchanged.
     */
    @Override
    public void exitToPrevious() {

        dismissRenameDialog();
    }

    @Override
    public void onNameEmpty() {

        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {

        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each load creates a new task on THREAD_POOL_EXECUTOR, so loads may overlap, and whichever
     * finishes last decides the list contents.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the main thread before the background read, and needs progressBar from
            // initViews.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<VideoModel> doInBackground(Void... items) {

            return loadVideos(items);
        }

        @Override
        protected void onPostExecute(List<VideoModel> result) {

            onLoadFinished(result);
        }

        /**
         * Runs from doInBackground: only reads the section's videos, since the lists it fills are
         * the adapter's and are touched on the main thread alone.
         */
        protected List<VideoModel> loadVideos(Void... items) {

            return ActivityUtils.getVideos(getContext(), section, sortOrder);
        }

        /**
         * Runs from onPostExecute on the main thread. Both lists are cleared and refilled, not
         * reassigned, so the list object given to VideoAdapter2 in initViews stays the same
         * instance. The progress bar hides and the empty view updates only after the lists are
         * refilled.
         */
        protected void onLoadFinished(List<VideoModel> result) {

            loadedVideos.clear();
            loadedVideos.addAll(result);
            videos.clear();
            videos.addAll(loadedVideos);
            // The adapter gets loadedVideos while videos holds the same models, so both lists
            // index the same items.
            adapter.setData(loadedVideos);
            super.onPostExecute(result);
            // The progress bar is hidden only after both lists and the adapter data are replaced.
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            notifyAdapter();
        }
    }
}
