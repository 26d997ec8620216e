/*
 * Shared base of the screens that save a new video. A subclass supplies the folder name and
 * export(). This class shows the name dialog, turns a confirmed name into a path, refuses names
 * already taken, and passes the built command to ConvertService, after which the dialog closes.
 * setupVideo fills videoModel and silentVideo from the arguments, and they steer how subclasses
 * build their commands.
 */
package com.zenvovan.editor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.zenvovan.editor.fragment.dialog.RenameDialog;
import com.zenvovan.editor.listener.SaveDialogListener;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import videocut.trim.mixer.R;

/**
 * The save flow of the speed, add-music and merge screens: the toolbar's save item asks for a
 * name through RenameDialog, and the screen's ffmpeg command for BVideoEditor/[folder]/[name] is
 * handed to ConvertService.
 */
public abstract class ExportFragment extends BaseFragment implements SaveDialogListener {
    /**
     * Makes the default name, VC_ followed by the current date and time as yyyyMMdd_HHmmss;
     * Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private final String folder;
    /**
     * Kept so that exitToPrevious can dismiss it; null until the first save press.
     */
    private RenameDialog saveDialog;
    protected VideoModel videoModel;
    protected boolean silentVideo;

    protected ExportFragment(String folder) {
        this.folder = folder;
    }

    /**
     * Called with a free output path; it builds the command and calls startConvert.
     */
    protected abstract void export(String fileName, String outputPath);

    /**
     * The speed and add-music screens: the chosen video from the chooser, in the player.
     */
    protected void setupVideo() {
        // Expects the arguments to hold video_model, extra_is_silent_video and path_video;
        // getArguments returns null for a fragment built without arguments.
        videoModel = getArguments().getParcelable("video_model");
        silentVideo = getArguments().getBoolean("extra_is_silent_video");
        BetterVideoPlayer videoPlayer = findViewById(R.id.bvp);
        videoPlayer.setSource(Uri.fromFile(new File(getArguments().getString("path_video"))));
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
    }

    protected void setupSave(String title) {
        getToolbar().setTitle(title);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
            showSaveDialog();
            return true;
        });
    }

    protected void showSaveDialog() {
        // Each press builds a new dialog with a new default name.
        saveDialog = new RenameDialog(getContext(), this, "VC_" + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        saveDialog.show();
    }

    /**
     * The output keeps the source video's extension, a .3gpp source giving .3gp as in the cutter.
     */
    protected String getOutputExtension() {
        String extension = ChooseMusicFragment.getExtension(getArguments().getString("path_video"));
        return extension.equals(".3gpp") ? ".3gp" : extension;
    }

    @Override
    public void onNameConfirmed(String fileName) {
        File directory = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/" + folder);
        directory.mkdirs();
        File output = new File(directory, fileName + getOutputExtension());
        // A taken name leaves the dialog open so the user can type another, and no file is
        // overwritten.
        if (output.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        export(fileName, output.getAbsolutePath());
    }

    protected void startConvert(String[] command, String fileName, String outputPath, long duration) {
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_title", fileName)
                .putExtra("extra_new_video_path", outputPath)
                .putExtra("extra_duration_destination_file", duration));
        // The dialog closes only after the service has been started; the screen itself stays open.
        exitToPrevious();
    }

    @Override
    public void exitToPrevious() {
        // Both cancel and a started export end here; before any save press there is no dialog to
        // close.
        if (saveDialog != null) saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }
}
