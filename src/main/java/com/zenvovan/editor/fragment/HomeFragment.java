/*
 * Home screen that turns six image taps into navigation. Cutter, speed and add music push
 * VideoChooserFragment with an action code, merger pushes VideoSelectFragment, studio pushes
 * StudioFragment on its cutter tab, and the last button calls library code. Each push also calls
 * MainActivity.updateNavigation. initViews wires the buttons before the ad setup because the ad
 * callbacks use backgroundView, which is found there.
 */
package com.zenvovan.editor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvovan.editor.activity.MainActivity;

import videocut.trim.mixer.R;

public class HomeFragment extends BaseFragment {
    /**
     * Codes put under the key spelled "actrion" by openActionFragment; a reader must use that
     * exact string.
     */
    public static final int FRAGMENT_CUTTER = 0;
    public static final int FRAGMENT_SPEED = 1;
    public static final int FRAGMENT_MERGER = 2;
    public static final int FRAGMENT_ADD_MUSIC = 3;
    public static final int FRAGMENT_STUDIO = 4;
    private FrameLayout bannerAdContainer;
    private ImageView backgroundView;
    @Override
    public void initViews() {
        setupClickListeners();
        loadNativeAd();
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadNativeAd() {
        com.bsoft.core.e adLoader = new com.bsoft.core.e.a_2(getContext())
                .a((FrameLayout) findViewById(R.id.fl_ad_native))
                .a(R.layout.layout_ad_native)
                .a(getString(R.string.admod_native_id))
                .a();
        adLoader.a();

        // backgroundView, found in setupClickListeners, is shown by the callback taking an int and
        // hidden by the one taking none.
        adLoader.a(new com.bsoft.core.e.b() {
            @Override
            public void a(int errorCode) {
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a() {
                backgroundView.setVisibility(View.GONE);
            }
        });
    }

    private void setupClickListeners() {
        backgroundView = findViewById(R.id.iv_bg);
        bannerAdContainer = findViewById(R.id.fl_ad_banner);
        findViewById(R.id.iv_cutter).setOnClickListener(this::onCutterClick);
        findViewById(R.id.iv_speed).setOnClickListener(this::onSpeedClick);
        findViewById(R.id.iv_merger).setOnClickListener(this::onMergerClick);
        findViewById(R.id.iv_add_music).setOnClickListener(this::onAddMusicClick);
        findViewById(R.id.iv_studio).setOnClickListener(this::onStudioClick);
        findViewById(R.id.iv_more_app).setOnClickListener(this::onRateClick);
    }

    private void onCutterClick(View view) {
        openActionFragment(FRAGMENT_CUTTER, true);
    }

    private void onSpeedClick(View view) {
        openActionFragment(FRAGMENT_SPEED, true);
    }

    private void onMergerClick(View view) {
        openSelectFolder();
    }

    private void onAddMusicClick(View view) {
        openActionFragment(FRAGMENT_ADD_MUSIC, true);
    }

    private void onStudioClick(View view) {
        // The studio opens on the cutter tab, as after a cut is saved.
        openStudio(StudioFragment.TAB_CUTTER, true);
    }

    private void onRateClick(View view) {
        showRateDialog();
    }

    private void openStudio(int tab, boolean withAnimation) {
        Bundle args = new Bundle();
        // The tab goes under "open_fragment", the key CutterFragment's success handler also uses
        // for StudioFragment.
        args.putInt("open_fragment", tab);
        addFragmentAnimated(StudioFragment.newInstance(args), stopped);
        ((MainActivity) getActivity()).updateNavigation(withAnimation);
    }

    private void showRateDialog() {
        com.bsoft.core.h.a(getFragmentManager());
        com.bsoft.core.c.a();
    }

    private void openActionFragment(int action, boolean withAnimation) {
        Bundle args = new Bundle();
        args.putInt("actrion", action);
        addFragmentAnimated(VideoChooserFragment.newInstance(args), stopped);
        ((MainActivity) getActivity()).updateNavigation(true);
    }

    private void openSelectFolder() {
        addFragmentAnimated(VideoSelectFragment.newInstance(), stopped);
        ((MainActivity) getActivity()).updateNavigation(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
