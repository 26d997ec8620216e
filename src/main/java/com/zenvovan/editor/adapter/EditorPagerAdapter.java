/*
 * Supplies the editor's pager with four StudioDetailFragment pages, one per position. Each page is
 * told which studio folder to show through the "check_studio" argument and is given the
 * SelectionListener passed to the constructor. The pager asks getCount for the page total and
 * getItem for each page it has to build.
 */
package com.zenvovan.editor.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenvovan.editor.fragment.StudioDetailFragment;

/**
 * The page count comes from TITLES, while page contents come from the PAGE_ constants in getItem,
 * so both must stay the same length for every counted position to get a fragment.
 */
public class EditorPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_CUTTER = 0;
    private static final int PAGE_SPEED = 1;
    private static final int PAGE_MERGER = 2;
    private static final int PAGE_ADD_MUSIC = 3;

    private static final String TITLE_CUTTER = "Cutter";
    private static final String TITLE_MERGER = "Merger";
    private static final String TITLE_CONVERTER = "Converter";
    private static final String TITLE_RECORDER = "Recorder";

    private String TITLES[] = {TITLE_CUTTER, TITLE_MERGER, TITLE_CONVERTER, TITLE_RECORDER};
    /**
     * Shared by all four pages and handed to each fragment as it is built.
     */
    private StudioDetailFragment.SelectionListener toolListener;

    public EditorPagerAdapter(FragmentManager fm, StudioDetailFragment.SelectionListener listener) {
        super(fm);
        this.toolListener = listener;
    }

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
     * position yet, so a reused fragment keeps whatever listener it was given earlier.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case PAGE_CUTTER:
                Bundle bundleCutter = new Bundle();
                bundleCutter.putString("check_studio", "/BVideoEditor/Cutter");
                StudioDetailFragment cutterFragment = StudioDetailFragment.newInstance(bundleCutter);
                cutterFragment.setSelectionListener(toolListener);
                return cutterFragment;
            case PAGE_SPEED:
                Bundle bundleSpeed = new Bundle();
                bundleSpeed.putString("check_studio", "/BVideoEditor/Speed");
                StudioDetailFragment speedFragment = StudioDetailFragment.newInstance(bundleSpeed);
                speedFragment.setSelectionListener(toolListener);
                return speedFragment;
            case PAGE_MERGER:
                Bundle bundleMerger = new Bundle();
                bundleMerger.putString("check_studio", "/BVideoEditor/Merger");
                StudioDetailFragment mergerFragment = StudioDetailFragment.newInstance(bundleMerger);
                mergerFragment.setSelectionListener(toolListener);
                return mergerFragment;
            case PAGE_ADD_MUSIC:
                Bundle bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/AddMusic");
                StudioDetailFragment fragment = StudioDetailFragment.newInstance(bundle);
                fragment.setSelectionListener(toolListener);
                return fragment;
        }
        // Positions outside 0 to 3 get no fragment.
        return null;
    }


    @Override
    public int getCount() {
        return TITLES.length;
    }
}
