/*
 * Base of the app's screens. onCreateView inflates the layout a subclass names, and onViewCreated
 * wires an optional toolbar, whose back icon pops the back stack, before calling the subclass's
 * initViews. The stopped flag follows onStart and onStop so callers can choose a commit that
 * allows state loss. All navigation goes through the activity's fragment manager, not the child
 * one.
 */
package com.zenvovan.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import videocut.trim.mixer.R;

/**
 * Inflates getLayoutId(), sets up the toolbar, then initViews(). Screens open on the activity's
 * view_container and go on the back stack, except the return home (replaceFragmentSafely).
 */
public abstract class BaseFragment extends Fragment {
    /**
     * True between onStop and onStart; transactions then commit allowing state loss.
     */
    protected boolean stopped = false;
    private View rootView;
    private Toolbar toolbar;

    protected abstract int getLayoutId();

    public abstract void initViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that findViewById works; calling findViewById before this point throws
        // NullPointerException.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initViews();
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar get no back navigation, and getToolbar then returns null.
        if (toolbar == null) return;
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        // Set before super.onStop, so code that reacts to the stop already sees it.
        stopped = true;
        super.onStop();
    }

    public void addFragmentAnimated(Fragment fragment, boolean allowStateLoss) {
        commit(animated().add(R.id.view_container, fragment), allowStateLoss);
    }

    public void replaceFragmentWithAnimation(Fragment fragment, boolean allowStateLoss) {
        commit(animated().replace(R.id.view_container, fragment), allowStateLoss);
    }

    public void replaceFragmentSafely(Fragment fragment) {
        // Adds no back stack entry and always tolerates state loss, so it works after onStop and
        // back cannot return to the replaced screen.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.view_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Enter, exit, pop-enter and pop-exit all fade, so going back fades too.
     */
    private FragmentTransaction animated() {
        return requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private static void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        // Every animated move goes on the back stack, so the toolbar's back icon or the system
        // back undoes it.
        transaction.addToBackStack(null);
        if (allowStateLoss) transaction.commitAllowingStateLoss();
        else transaction.commit();
    }
}
