/*
 * Export screen that turns the checked radio button into a speed factor. It builds an ffmpeg
 * command that retimes the picture, and the sound too unless the video is silent.
 */
package com.zenvovan.editor.fragment;

import android.os.Bundle;
import android.widget.RadioGroup;

import videocut.trim.mixer.R;

/**
 * Plays the chosen video and saves it at the chosen speed into BVideoEditor/Speed; the sound
 * changes speed with the picture unless the video is silent.
 */
public class SpeedFragment extends ExportFragment {
    private RadioGroup speedGroup;

    public SpeedFragment() {
        super("Speed");
    }

    public static SpeedFragment newInstance(Bundle args) {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupVideo();
        speedGroup = findViewById(R.id.rg_speed);
        setupSave(getString(R.string.speed));
    }

    private float getSpeed() {
        int checked = speedGroup.getCheckedRadioButtonId();
        if (checked == R.id.rb_speed_0_5) return 0.5f;
        // Any other id, including none checked (-1), gives 2.
        return checked == R.id.rb_speed_1_5 ? 1.5f : 2f;
    }

    @Override
    protected void export(String fileName, String outputPath) {
        float speed = getSpeed();
        // setpts=PTS/2 halves the timestamps, so playback runs twice as fast. atempo changes the
        // sound's speed without changing its pitch, and 0.5, 1.5 and 2 all lie in the range one
        // atempo accepts. A silent video drops its audio with -an.
        String[] command = silentVideo
                ? new String[]{"-i", videoModel.getPath(), "-filter:v", "setpts=PTS/" + speed, "-an", outputPath}
                : new String[]{"-i", videoModel.getPath(), "-filter:v", "setpts=PTS/" + speed, "-filter:a", "atempo=" + speed, outputPath};
        // The expected length in milliseconds: a 60000 ms video at 1.5 gives 40000.
        startConvert(command, fileName, outputPath, (long) (Long.parseLong(videoModel.getDuration()) / speed));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }
}
