/*
 * Activity that owns the fragment container and a banner view above it, which fragments can hide
 * or show again. On first creation it puts HomeFragment into view_container, and BaseFragment
 * stacks every later screen there.
 */
package com.zenvovan.editor.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvovan.editor.fragment.HomeFragment;
import com.zenvovan.editor.utils.PreferenceHelper;

import videocut.trim.mixer.R;

/**
 * Hosts every screen in view_container, starting with the home screen, above the activity's own
 * banner area.
 */
public class MainActivity extends AppCompatActivity {
    private View mainViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set and before any fragment is added.
        PreferenceHelper.init(this);
        setContentView(R.layout.activity_main);
        mainViews = findViewById(R.id.fl_main_banner);
        // On recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.view_container, HomeFragment.newInstance()).commit();
        }
    }

    /**
     * After a move to another list screen the activity's own views show again, faded in when
     * animated.
     */
    public void updateNavigation(boolean animated) {
        setMainViewsVisible(true);
        if (animated) {
            mainViews.setAlpha(0f);
            mainViews.animate().alpha(1f);
        }
    }

    public void setMainViewsVisible(boolean visible) {
        mainViews.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
