/*
 * Plays the video from the "video_model" argument full screen, starting by itself. initViews sets
 * the window's fullscreen flag and onDestroy clears it; onDestroy also shows the main activity's
 * views again. onStop pauses playback, and every player callback is left empty.
 */
package com.zenvovan.editor.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.model.VideoModel;
import com.zenvovan.editor.utils.Logger;

import java.io.File;

import videocut.trim.mixer.R;

public class VideoPlayerFragment extends BaseFragment {
    private BetterVideoPlayer videoPlayer;
    private VideoModel video;


    public static VideoPlayerFragment newInstance(Bundle bundle) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        video = getArguments().getParcelable("video_model");
        // The player is given a file Uri built from the model's path.
        Uri uri = Uri.fromFile(new File(video.getPath()));
        Logger.log("xxx xuri " + uri.getPath());
        videoPlayer = findViewById(R.id.bvp);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        // Swipe gestures are bound to the activity window.
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        // Player events, errors included, are not acted on here.
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void a(int what, BetterVideoPlayer player) {

            }

            @Override
            public void a(BetterVideoPlayer player) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception ex) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isPlaying) {

            }

            @Override
            public void a(boolean isPlaying) {

            }

            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {

            }
        });

    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).setMainViewsVisible(true);
        // Undoes the fullscreen flag set in initViews, so the next screen is drawn with the status
        // bar.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // The toolbar shows no menu items on this screen.
        getToolbar().getMenu().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing when the fragment stops keeps the video from playing on while the screen is not
        // visible.
        videoPlayer.pause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

}
