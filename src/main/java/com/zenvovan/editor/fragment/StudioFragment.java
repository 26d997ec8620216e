/*
 * Hosts four list pages (cutter, speed, merger, add music) in a tabbed ViewPager, under a toolbar
 * whose menu switches between search/sort actions and selection actions. Search text, select-all
 * and delete are sent to every attached StudioDetailFragment page by asking the adapter for each
 * position. Pages report their selection counts back through onSelectionCountChanged, which drives
 * setSelectionMode. Sort choices are stored in preferences and broadcast. setSelectionMode reads
 * menu and toolbar, which are only assigned in setupToolbar.
 */
package com.zenvovan.editor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.zenvovan.editor.adapter.EditorPagerAdapter;
import com.zenvovan.editor.utils.ActivityUtils;
import com.zenvovan.editor.utils.Logger;
import com.zenvovan.editor.utils.PreferenceHelper;

import videocut.trim.mixer.R;

public class StudioFragment extends BaseFragment implements StudioDetailFragment.SelectionListener {
    public static final int TAB_CUTTER = 0;
    public static final int TAB_SPEED = 1;
    public static final int TAB_MERGER = 2;
    public static final int TAB_ADD_MUSIC = 3;
    private int pendingCount = 0;
    private Toolbar toolbar;
    private Menu menu;
    private SearchView searchView;
    private MenuItem[] menuItems;
    private StudioDetailFragment currentFragment;
    private ViewPager viewPager;
    private EditorPagerAdapter pagerAdapter;
    /**
     * Tab index requested through the "open_fragment" argument, with TAB_CUTTER as the default.
     */
    private int openFragment = 0;

    private void setupPager() {
        // getArguments() is dereferenced directly, so the fragment must be built with a non-null
        // Bundle, as newInstance does.
        openFragment = getArguments().getInt("open_fragment", TAB_CUTTER);
        pagerAdapter = new EditorPagerAdapter(getChildFragmentManager(), this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 keeps every page alive around whichever one is current, so
        // the loops below can find all of them attached.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager builds one tab per adapter page; the getTabAt calls below assume the
        // adapter has at least four pages.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(TAB_CUTTER).setText(getString(R.string.cutter));
        tabLayout.getTabAt(TAB_SPEED).setText(getString(R.string.speed));
        tabLayout.getTabAt(TAB_MERGER).setText(getString(R.string.merger));
        tabLayout.getTabAt(TAB_ADD_MUSIC).setText(getString(R.string.add_music));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Changing tabs leaves selection mode and clears the selection on every page, so
                // no checked items carry over to a hidden tab.
                setSelectionMode(0);
                androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    // Pages that are not yet attached are skipped; they have no selection to
                    // clear.
                    if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                        ((StudioDetailFragment) fragment).clearSelection();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Logger.debug(" open nnnnn " + openFragment);
        // Only 0, 1 and 3 are matched explicitly; any other value falls through to the merger tab.
        // For example, open_fragment = 5 opens TAB_MERGER.
        if (openFragment == TAB_CUTTER) {
            viewPager.setCurrentItem(TAB_CUTTER);
        } else if (openFragment == TAB_SPEED) {
            viewPager.setCurrentItem(TAB_SPEED);
        } else if (openFragment == TAB_ADD_MUSIC) {
            viewPager.setCurrentItem(TAB_ADD_MUSIC);
        } else {
            viewPager.setCurrentItem(TAB_MERGER);
        }
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void initViews() {
        setupPager();
    }

    @Override
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.inflateMenu(R.menu.menu_studio);
        this.menu = toolbar.getMenu();

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        setSelectionMode(0);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        setupSearch();
    }

    private void onNavigationClick(View v) {
        ActivityUtils.hideKeyboard(getActivity());
        // Clear the back stack before returning to the home screen.
        androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack only queues the pop, so the entry count stays fixed while this runs and one
        // pop is queued per entry. With 3 entries, three pops are queued.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        replaceFragmentSafely(HomeFragment.newInstance());
    }

    private boolean onMenuItemClick(MenuItem item) {
        // The four sort items map to orders 0 to 3 and return true to consume the click.
        // action_sort returns false so its submenu opens normally.
        switch (item.getItemId()) {
            case R.id.item_a_z:
                return saveSortOrder(0);
            case R.id.item_z_a:
                return saveSortOrder(1);
            case R.id.item_date_ascending:
                return saveSortOrder(2);
            case R.id.item_date_descending:
                return saveSortOrder(3);
            case R.id.action_sort:
                return false;
            case R.id.action_delete_all:
                showDeleteAllDialog();
                break;
            case R.id.action_select_all:
                selectAll();
                break;
        }
        return false;
    }

    private void showDeleteAllDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_file)
                .setMessage(R.string.delete_this_record)
                .setPositiveButton(android.R.string.ok, this::onDeleteConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the checked videos in every attached page, not only the visible one. The toolbar is
     * then reset with a count of 0.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                ((StudioDetailFragment) fragment).deleteCheckedVideos();
            }
        }
        setSelectionMode(0);
    }

    private boolean saveSortOrder(int order) {
        // The order is stored first, so a receiver of the broadcast that reads the preference sees
        // the new value. The broadcast needs ActivityUtils.BROADCAST_PERMISSION.
        PreferenceHelper.getInstance().put("current_sort_order", order);
        getContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", order), ActivityUtils.BROADCAST_PERMISSION);
        return true;
    }

    private void setupSearch() {
        // The SearchView is the action view of the item_search menu item, so the menu must already
        // be inflated.
        searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.item_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                        // The field is overwritten on each pass, so after the loop it holds the
                        // last attached page. Every attached page receives the query.
                        currentFragment = (StudioDetailFragment) fragment;
                        if (currentFragment != null) {
                            currentFragment.search(newText);
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        searchView.setOnSearchClickListener(this::onSearchOpened);
        searchView.setOnCloseListener(this::onSearchClosed);
    }

    /**
     * Sorting is hidden while the search field is open and comes back in onSearchClosed.
     */
    private void onSearchOpened(View v) {
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    private boolean onSearchClosed() {
        menu.findItem(R.id.action_sort).setVisible(true);
        // Returning false lets SearchView carry out its default collapse.
        return false;
    }

    private void selectAll() {
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            // Each page toggles on its own, so pages whose selection states differ may end up
            // different after the toggle.
            if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                ((StudioDetailFragment) fragment).toggleSelectAll();
            }
        }
    }

    /**
     * A positive count shows the selection group and uses the count as the title; for example, 3
     * gives the title "3". Zero or less restores the search group and the studio title.
     */
    public void setSelectionMode(int count) {
        if (count > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.setGroupVisible(R.id.group_search, false);
            toolbar.setTitle(String.valueOf(count));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.setGroupVisible(R.id.group_search, true);
            toolbar.setTitle(R.string.studio);
        }
    }

    public void resetSearch(boolean clearQuery) {
        if (searchView != null) {
            searchView.clearFocus();
            if (clearQuery) {
                // Setting an empty query changes the text, which reaches onQueryTextChange and
                // resets the search on every page.
                searchView.setQuery("", true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }

    /**
     * args should carry "open_fragment"; setupPager reads it without a null check.
     */
    public static StudioFragment newInstance(Bundle args) {
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // Focus is dropped from the search field before the toolbar switches between its search
        // and selection menus.
        if (searchView != null) {
            searchView.clearFocus();
        }
        setSelectionMode(count);
    }
}
