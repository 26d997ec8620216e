/*
 * Lets the user mark a span of a video with a timeline's two handles, preview it and send a
 * stream-copy cut of it to ConvertService. initViews reads the model and path and builds the
 * timeline before the player. A handle change pauses and seeks the player to the left handle, and
 * the progress callback pauses and rewinds there once playback reaches the right handle. The save
 * menu checks the span, opens RenameDialog and pauses; a confirmed name goes to exportClip. The
 * play button fades in and out through showControls, hideControls and a 2 s timer, sharing
 * controlsVisible and playbackEnded with onClick.
 */
package com.zenvovan.editor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.fragment.dialog.RenameDialog;
import com.zenvovan.editor.listener.SaveDialogListener;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.service.ConvertService;
import com.zenvovan.editor.utils.ActivityUtils;
import com.zenvovan.editor.utils.FileUtils;
import com.zenvovan.editor.utils.Logger;
import com.zenvovan.editor.video.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import videocut.trim.mixer.R;

public class CutterFragment extends BaseFragment implements View.OnClickListener, SaveDialogListener {
    private VideoModel videoModel;
    private String videoPath = null;
    private String outputPath = null;
    private VideoTimelineView timelineView;
    private ImageView playButton;
    private BetterVideoPlayer videoPlayer;
    private Handler hideHandler;
    private FFmpeg commandRunner;
    /**
     * Yields names of the form VC_ plus year, month and day digits, an underscore, then hour,
     * minute and second digits; Locale.US keeps the output independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private RenameDialog saveDialog;
    private Handler uiHandler;
    private boolean wasPlaying = false;
    private boolean isSeeking = false;
    /**
     * True while the play button is shown or fading in; hideControls clears it as its fade starts,
     * not when the fade ends.
     */
    private boolean controlsVisible = true;
    private boolean playbackEnded = false;
    private boolean durationWarningShown = false;
    /**
     * Set by cancelConversion and cleared by exportClip; a conversion success seen while it is set
     * is ignored.
     */
    private boolean cancelled = false;

    public static CutterFragment newInstance(Bundle args) {
        CutterFragment instance = new CutterFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void initViews() {
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.view_control).setOnClickListener(this);

        // getArguments must be non-null here; only the path is checked, and the model is
        // dereferenced later in setupPlayer and exportClip.
        videoModel = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");

        // Without a path the fragment leaves at once, before the FFmpeg instance, timeline or
        // player exist.
        if (videoPath == null) {
            getFragmentManager().popBackStack();
            return;
        }
        commandRunner = FFmpeg.getInstance(getContext());
        timelineView = findViewById(R.id.video_timeline);

        // The timeline is set up first because the player's progress callback reads timelineView.
        setupTimeline();
        setupPlayer();
        getToolbar().setTitle(getString(R.string.cutter));
        // The toolbar menu must already hold item_save, since findItem returns null otherwise.
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveMenuClick(item));
    }

    private boolean onSaveMenuClick(MenuItem item) {
        return trySaveVideo();
    }

    private void setupPlayer() {
        Uri fileUri = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = findViewById(R.id.bvp);
        // With autoplay off, playback starts only through startPlayback from the play button.
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(fileUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());

        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean playWhenReady) {

            }

            // playbackEnded stays true until onStarted clears it. onClick reads it, so a tap after the
            // end re-shows the controls instead of only restarting the hide timer.
            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Video completed - show play button
                playbackEnded = true;
                playButton.setImageResource(R.drawable.ic_play_video);
                showControls(); // Always show controls when video stops
            }

            @Override
            public void a(boolean isPlaying) {
                // true sets the pause icon and starts the 2 s hide timer; false sets the play icon
                // and shows the button, which also drops a pending hide.
                playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (isPlaying) {
                    scheduleHideControls();
                } else {
                    showControls(); // Show controls when paused
                }
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                playbackEnded = false;
            }

            @Override
            public void a(int progress, BetterVideoPlayer player) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
            }

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                // A playback error shows the unsupported-file toast and leaves the fragment.
                getFragmentManager().popBackStack();
            }

            @Override
            public void a(BetterVideoPlayer betterVideoPlayer) {
                Logger.log(" Stop video ");
            }
        });

        // Progress updates drive the right-handle stop in onPlaybackProgress.
        videoPlayer.setProgressCallback((current, max) -> onPlaybackProgress(current, max));
    }

    private void onPlaybackProgress(int progressMs, int totalMs) {
        // Handle position times timeline length gives milliseconds: if a 90000 ms video has
        // handles at 0.25 and 0.5, leftTime is 22500 and rightTime 45000.
        long leftTime = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength()));
        long rightTime = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength()));

        // Nothing happens before progress reaches the right handle. The value handed to seekTo is the
        // left handle time in ms, cast to int.
        if (progressMs >= rightTime) {
            // The player must be prepared and playing, so a paused player sitting past the right
            // handle is left alone. Pausing before the seek leaves the preview waiting at the left
            // handle, e.g. stopping at 45000 ms and resting at 22500 in the example above.
            if (videoPlayer.isPrepared()) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    videoPlayer.seekTo((int) leftTime);
                }
            }
        }
    }

    private void showControls() {
        // Dropping a queued hide first stops an earlier scheduleHideControls from fading the
        // button out right after it is shown.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }

        controlsVisible = true;

        // Ensure play button is visible and reset its state
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        // setListener(null) matters: a ViewPropertyAnimator keeps its listener between animations,
        // so without it the listener from hideControls would set the button GONE at the end of
        // this fade-in.
        playButton.animate()
                .alpha(1f)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private void exportClip(String fileName) {
        // Reset so that a success for this new run is not dropped by a flag left from an earlier
        // cancelConversion.
        cancelled = false;

        // Output goes to a fixed folder under the external storage root, created on first use; the
        // file name is the typed name plus the source's extension, with .3gpp written as .3gp.
        this.outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BVideoEditor/Cutter/";
        if (!new File(outputPath).exists()) new File(outputPath).mkdirs();

        if (ChooseMusicFragment.getExtension(videoModel.getPath()).equals(".3gpp")) {
            this.outputPath += fileName + ".3gp";
        } else this.outputPath += fileName + ChooseMusicFragment.getExtension(videoModel.getPath());

        // An existing file is never overwritten: the name is rejected with a toast and nothing is
        // started.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // Start and end are each rounded to whole seconds before subtracting, so a span from 10.4
        // s to 11.3 s gives start 10 and duration 1 and passes, while 10.6 s to 11.4 s gives 11
        // and 0 and fails.
        int start = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000));
        int duration = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength() / 1000)) - start;

        if (duration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // -ss ahead of -i seeks the input to start seconds, -t limits the output to duration
        // seconds and -c copy copies the streams without re-encoding.
        String[] cmd = {"-ss", "" + start, "-i", videoModel.getPath(), "-t", String.valueOf(duration), "-async", "-1", "-c", "copy", outputPath};

        // The service gets the command with the source path, typed name, output path, source
        // duration and cut length in seconds; Long.parseLong throws if the model's duration is not
        // a whole-number string.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", cmd)
                .putExtra("extra_video_path", videoModel.getPath())
                .putExtra("extra_video_title", fileName)
                .putExtra("extra_new_video_path", outputPath)
                .putExtra("extra_video_duration", Long.parseLong(videoModel.getDuration()))
                .putExtra("extra_duration_destination_file", duration));

    }

    private boolean trySaveVideo() {
        // The span check repeats exportClip's, so a too-short span is reported before the dialog
        // opens; true is returned either way, so the menu click counts as handled.
        int start = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength() / 1000));
        int duration = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength() / 1000)) - start;

        if (duration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return true;
        }

        // ADJUST_PAN holds while the name dialog is up; onDestroy and a conversion success put
        // back ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String defaultName = "VC_" + dateFormat.format(System.currentTimeMillis());
        saveDialog = new RenameDialog(getContext(), this, defaultName, getString(R.string.save));
        saveDialog.show();
        // Playback is paused so the preview does not run behind the dialog.
        pausePlayback();
        return true;
    }

    @Override
    public void onDestroy() {
        // Restores the soft input mode that trySaveVideo changed, since the window outlives this
        // fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    private void setupTimeline() {
        // The reset clears earlier state before the new path is loaded and the length is read.
        timelineView.reset();
        timelineView.setVideoPath(videoPath);
        timelineView.setOnProgressChangeListener((mode, leftMs, rightMs) -> onTimelineChanged(mode, leftMs, rightMs));

        // A length of zero or less means the timeline could not read the video, so the fragment
        // backs out.
        if (timelineView.getVideoLength() <= 0) {
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    private void onTimelineChanged(boolean isDragging, long leftMs, long rightMs) {
        isSeeking = true;
        // Until setupPlayer has assigned the player, a change only sets isSeeking.
        if (videoPlayer == null) return;

        if (videoPlayer.isPlaying()) videoPlayer.pause();

        Logger.log("xxx right: " + rightMs + "___" + leftMs);
        // The short-span toast shows once per drop below 1000 ms, and durationWarningShown blocks
        // repeats until the span is back at 1000 ms or more. For spans of 1500, 900, 800, 1200 and
        // 700 it warns at 900 and again at 700.
        if (rightMs - leftMs < 1000 && !durationWarningShown) {
            durationWarningShown = true;
            Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
        } else if (rightMs - leftMs >= 1000) {
            durationWarningShown = false;
        }

        // After every change the left handle time in ms goes to seekTo, the same value
        // onPlaybackProgress uses at the right edge.
        videoPlayer.seekTo((int) Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength())));

        // The button is shown again so the user can restart the preview from the new left handle.
        showControls();
    }

    private void cancelConversion() {
        // The flag is raised before the process is killed so that runConversion's handler ignores
        // a success from the killed run; any partial file at outputPath is then deleted.
        cancelled = true;
        if (commandRunner.isFFmpegCommandRunning()) {
            commandRunner.killRunningProcesses();
        }

        if (outputPath != null) {
            File outputFile = new File(outputPath);
            outputFile.delete();
        }
    }

    /**
     * The outputPath parameter shadows the field, so the success handler registers and reports the
     * path passed in, not the field.
     */
    private void runConversion(String[] command, String videoTitle, String outputPath) {
        try {
            // A command started while another runs throws FFmpegCommandAlreadyRunningException,
            // which is caught below with a toast.
            commandRunner.execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Logger.log("Successs     " + s);
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String s) {
                    // A run stopped by cancelConversion ends here without registering the file or
                    // opening the studio.
                    if (cancelled) return;
                    FileUtils.notifyFileCreated(getContext(), videoTitle, outputPath);
                    Toast.makeText(getContext(), getString(R.string.create_file) + videoTitle, Toast.LENGTH_SHORT).show();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    Bundle args = new Bundle();
                    // The studio opens on the cutter tab, as from HomeFragment's studio button.
                    args.putInt("open_fragment", StudioFragment.TAB_CUTTER);
                    StudioFragment studioFragment = new StudioFragment();
                    studioFragment.setArguments(args);
                    // stopped is read both for the transition and to skip the navigation update.
                    addFragmentAnimated(studioFragment, stopped);
                    if (!stopped) {
                        ((MainActivity) getActivity()).updateNavigation(false);
                    }
                }

                @Override
                public void onProgress(String s) {
                    Logger.log(s);
                    try {
                        // Any exception from parsing the line or the model's duration is printed,
                        // and later progress lines are still handled.
                        ActivityUtils.getProgress(s, Long.parseLong(videoModel.getDuration()) / 1000);
                        Float.parseFloat(videoModel.getDuration());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.command_running), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean areControlsVisible() {
        return controlsVisible;
    }

    /**
     * Does nothing if the player is missing or isPlaying() is false. Otherwise it also shows the
     * controls.
     */
    private void pausePlayback() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                showControls();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();

        Logger.log("onpauusssssssssee");
    }

    @Override
    public void onNameConfirmed(String fileName) {
        exportClip(fileName);
    }

    @Override
    public void exitToPrevious() {
        if (saveDialog == null) return;
        saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                startPlayback();
                break;

            // Taps on the control area while playing: a visible button only restarts the 2 s
            // timer, and a hidden one, or any tap after playback ended, is shown and the timer
            // restarts. While not playing, a visible button is left as it is and a hidden one is
            // shown with no timer, so it stays.
            case R.id.view_control:
                if (isPlaying()) {
                    if (areControlsVisible() && !playbackEnded) {
                        // Controls are visible, hide them after delay
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        // Controls are hidden, show them
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    Logger.log("xxx 33333");
                    if (areControlsVisible()) {
                        return;
                    }
                    showControls();
                }
                break;
        }
    }

    private void scheduleHideControls() {
        // The Handler is made on first use on the calling thread's looper. Later calls drop the
        // pending hide, so only one is queued, and each call restarts the full 2000 ms.
        if (hideHandler == null) {
            hideHandler = new Handler();
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }

        hideHandler.postDelayed(() -> hideControls(), 2000);
    }

    private void hideControls() {
        // The flag drops at once, so onClick treats the button as hidden during the fade.
        controlsVisible = false;

        // Cancel any existing animation
        playButton.animate().cancel();
        playButton.setAlpha(1f); // Reset alpha before animating to 0
        playButton.setVisibility(View.VISIBLE); // Ensure it's visible before animation

        playButton.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (playButton != null) {
                            playButton.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    private void startPlayback() {
        // Unlike trySaveVideo, this compares raw milliseconds: left 10400 and right 11300 give 900
        // and refuse playback, though saving that span rounds to 10 s and 11 s and is allowed.
        long startTime = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength()));
        long endTime = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength()));
        long selectedMs = endTime - startTime;
        if (selectedMs < 1000) {
            Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPlayer != null) {
            // Playback resumes from the current position, which onTimelineChanged and
            // onPlaybackProgress set to the left handle.
            videoPlayer.start();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutter;
    }
}
