/*
 * Export screen that gets its music by broadcast. ChooseMusicFragment, opened on top, sends an
 * ffmpeg cut command and the clip's path under the action "choose_music", and this fragment runs
 * that command itself. musicPath holds the clip only after the cut succeeds, and the save flow
 * will not start before then. Export maps the video stream unchanged plus one audio stream built
 * from the clip, and passes the command to ConvertService through ExportFragment.
 */
package com.zenvovan.editor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.zenvovan.editor.utils.ActivityUtils;

import java.io.File;

import videocut.trim.mixer.R;

/**
 * Plays the chosen video, takes a music clip cut in ChooseMusicFragment and saves the video with
 * the clip as its sound (mixed with its own sound, if it has one) into BVideoEditor/AddMusic.
 */
public class AddMusicFragment extends ExportFragment {
    /**
     * Null until a cut succeeds; showSaveDialog checks it.
     */
    private String musicPath;
    private TextView musicName;

    /**
     * Registered in initViews with the app broadcast permission and unregistered in onDestroy.
     */
    private final BroadcastReceiver chooseMusicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cutMusic(intent.getStringArrayExtra("command"), intent.getStringExtra("path_music"));
        }
    };

    public AddMusicFragment() {
        super("AddMusic");
    }

    public static AddMusicFragment newInstance(Bundle args) {
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupVideo();
        musicName = findViewById(R.id.tv_music_name);
        // Added over this screen rather than replacing it, so this fragment and its receiver
        // remain to get the chosen clip; state loss is allowed while the fragment is stopped.
        findViewById(R.id.btn_choose_music).setOnClickListener(v -> addFragmentAnimated(ChooseMusicFragment.newInstance(), stopped));
        setupSave(getString(R.string.add_music));
        requireContext().registerReceiver(chooseMusicReceiver, new IntentFilter("choose_music"), ActivityUtils.BROADCAST_PERMISSION, null);
    }

    /**
     * Runs the cut that ChooseMusicFragment sent; the clip is used once it is written.
     */
    private void cutMusic(String[] command, String clipPath) {
        try {
            FFmpeg.getInstance(getContext()).execute(command, new FFmpegExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String line) {
                }

                @Override
                public void onSuccess(String output) {
                    // Set only after ffmpeg reports success, so a failed cut never leaves a path
                    // to an unwritten clip.
                    musicPath = clipPath;
                    musicName.setText(new File(clipPath).getName());
                }

                @Override
                public void onFailure(String output) {
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The runner executes one command at a time; when it is busy the cut is rejected and
            // any earlier musicPath stays.
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.command_running), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void showSaveDialog() {
        if (musicPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            return;
        }
        super.showSaveDialog();
    }

    @Override
    protected void export(String fileName, String outputPath) {
        // The clip is padded with silence, or mixed into the video's own sound, so the video sets
        // the length.
        String audio = silentVideo ? "[1:a]apad[a]" : "[0:a][1:a]amix=inputs=2:duration=first[a]";
        // Input 0 is the video and input 1 the clip. -c:v copy keeps the picture stream as it is,
        // and -shortest ends the output with the shorter stream, which is the video once apad has
        // made the audio endless.
        String[] command = {"-i", videoModel.getPath(), "-i", musicPath, "-filter_complex", audio,
                "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-shortest", outputPath};
        // The source duration in milliseconds is passed on as the length of the result.
        startConvert(command, fileName, outputPath, Long.parseLong(videoModel.getDuration()));
    }

    @Override
    public void onDestroy() {
        // requireContext throws IllegalStateException once the fragment is detached; that case is
        // only logged.
        try {
            requireContext().unregisterReceiver(chooseMusicReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_music;
    }
}
