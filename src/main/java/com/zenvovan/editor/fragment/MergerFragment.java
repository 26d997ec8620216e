package com.zenvovan.editor.fragment;

import android.os.Bundle;

import videocut.trim.mixer.R;

public class MergerFragment extends BaseFragment {
    public static MergerFragment newInstance(Bundle bundle) {
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Nothing is bound; the screen only shows the fragment_merger layout.
     */
    @Override
    public void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

}
