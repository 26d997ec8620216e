/*
 * Tests of the studio, which shows saved outputs as one tab page per folder under BVideoEditor.
 * Each test first makes output files with ffmpeg through open. It then drives the toolbar menu,
 * each row's more sheet, long-press selection and search, checking both the rows shown and the
 * files on disk. Rows are read only after rows sees the expected count laid out, so assertions
 * wait for a page's reload instead of racing it.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.zenvovan.editor.fragment.HomeFragment;
import com.zenvovan.editor.fragment.StudioFragment;
import com.zenvovan.editor.fragment.VideoPlayerFragment;
import com.zenvovan.editor.fragment.dialog.VideoDetailDialog;
import com.zenvovan.editor.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    private final File root = Environment.getExternalStorageDirectory();
    private MainActivity activity;
    private StudioFragment studio;
    private Toolbar toolbar;

    /** Makes the outputs (section/name), starts the app and opens the studio from home. */
    private void open(String... outputs) {
        for (String out : outputs) Device.makeVideo(new File(root, "BVideoEditor/" + out), 1, false);
        activity = App.start();
        activity.findViewById(R.id.iv_studio).performClick();
        studio = App.waitForScreen(activity, StudioFragment.class);
        toolbar = studio.getView().findViewById(R.id.toolbar);
    }

    private RecyclerView list(String section) {
        for (Fragment f : studio.getChildFragmentManager().getFragments()) {
            // Each child page carries its folder in the check_studio argument, so a section name
            // finds that folder's page. An unknown section fails with its name.
            if (("/BVideoEditor/" + section).equals(f.getArguments().getString("check_studio"))) {
                return f.getView().findViewById(R.id.recycle_view);
            }
        }
        throw new AssertionError(section);
    }

    /** The names a page shows, in order, once it shows `count` rows. */
    private List<String> rows(String section, int count) {
        RecyclerView list = list(section);
        // Also waiting for the last row's view holder means the rows are laid out before their
        // names are read. With count 0, only the adapter size is checked.
        App.waitFor(() -> list.getAdapter().getItemCount() == count
                && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name))
                    .getText().toString());
        }
        return names;
    }

    private RecyclerView.ViewHolder row(String section, int count, String name) {
        int at = rows(section, count).indexOf(name);
        // A name missing from the page fails with that name as the message.
        assertTrue(name, at >= 0);
        return list(section).findViewHolderForAdapterPosition(at);
    }

    private void menu(int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        App.idle(300);
    }

    private void longPress(String section, int count, String name) {
        row(section, count, name).itemView.performLongClick();
        App.idle(300);
    }

    private void renameThroughSheet(String name) {
        // Always renames alpha.mp4 on a Cutter page of two rows, so callers must open with exactly
        // that layout.
        row("Cutter", 2, "alpha.mp4").itemView.findViewById(R.id.iv_more).performClick();
        App.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename).performClick();
        App.idle(300);
        App.answerName(name);
    }

    @Test
    public void renamesThroughSheetAndDeletesTheSelection() {
        open("Cutter/alpha.mp4", "Cutter/beta.mp4");
        File cutter = new File(root, "BVideoEditor/Cutter");
        rows("Cutter", 2);

        // The typed name gets .mp4 added. The file is renamed on disk, not copied, since alpha.mp4
        // is gone afterwards.
        renameThroughSheet("gamma");
        assertTrue(new File(cutter, "gamma.mp4").isFile());
        assertFalse(new File(cutter, "alpha.mp4").exists());
        assertTrue(rows("Cutter", 2).contains("gamma.mp4"));

        // A long press starts selection: the toolbar title becomes the number of selected rows and
        // that row is activated.
        longPress("Cutter", 2, "beta.mp4");
        assertEquals("1", toolbar.getTitle().toString());
        assertTrue(row("Cutter", 2, "beta.mp4").itemView.isActivated());
        menu(R.id.action_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(300);
        assertFalse(new File(cutter, "beta.mp4").exists());
        assertEquals(List.of("gamma.mp4"), rows("Cutter", 1));
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());
    }

    @Test
    public void sortAndSearchReachEveryPage() {
        open("Cutter/apple.mp4", "Cutter/berry.mp4", "Speed/apricot.mp4", "Speed/cherry.mp4");
        // Z to A is stored as sort order 1, read with a default of 3. It re-sorts every page, not
        // only the visible one.
        menu(R.id.item_z_a);
        assertEquals(1, (int) PreferenceHelper.getInstance().get("current_sort_order", Integer.class, 3));
        App.idle(500);
        assertEquals(List.of("berry.mp4", "apple.mp4"), rows("Cutter", 2));
        assertEquals(List.of("cherry.mp4", "apricot.mp4"), rows("Speed", 2));

        Menu menu = toolbar.getMenu();
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.item_search));
        assertTrue(search.isShown());
        // Opening search hides the sort item. The query below matches case-insensitively on every
        // page.
        search.findViewById(R.id.search_button).performClick();
        App.idle(300);
        assertFalse(menu.findItem(R.id.action_sort).isVisible());
        search.setQuery("AP", false);
        App.idle(300);
        assertEquals(List.of("apple.mp4"), rows("Cutter", 1));
        assertEquals(List.of("apricot.mp4"), rows("Speed", 1));
        // Clearing the query before closing search restores the full lists and the sort item.
        search.setQuery("", false);
        search.findViewById(R.id.search_close_btn).performClick();
        App.idle(300);
        assertTrue(menu.findItem(R.id.action_sort).isVisible());
        assertEquals(2, rows("Cutter", 2).size());

        // Taps every ImageButton the toolbar holds. This brings back home with an empty back
        // stack.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        App.waitForScreen(activity, HomeFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sheetShowsDetailsAndTapPlaysFullScreen() {
        open("Cutter/alpha.mp4", "Cutter/beta.mp4");
        row("Cutter", 2, "alpha.mp4").itemView.findViewById(R.id.iv_more).performClick();
        App.idle(300);
        // The sheet's detail button opens a VideoDetailDialog that shows the file's path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_detail).performClick();
        App.idle(300);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof VideoDetailDialog && details.isShowing());
        assertTrue(((TextView) details.findViewById(R.id.tvFilePath)).getText().toString().endsWith("Cutter/alpha.mp4"));

        row("Cutter", 2, "alpha.mp4").itemView.findViewById(R.id.iv_more).performClick();
        App.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // Share starts an intent that wraps another in EXTRA_INTENT. That inner intent carries the
        // file as a content uri under the videocut.trim.mixer.provider authority, not as a file
        // path.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("videocut.trim.mixer.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("Cutter/alpha.mp4"));

        // A plain tap plays the clip in VideoPlayerFragment. The window is fullscreen while it
        // plays, and the flag is cleared once the player is popped.
        row("Cutter", 2, "beta.mp4").itemView.performClick();
        VideoPlayerFragment player = App.waitForScreen(activity, VideoPlayerFragment.class);
        App.waitFor(() -> ((BetterVideoPlayer) player.getView().findViewById(R.id.bvp)).isPlaying());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        activity.getSupportFragmentManager().popBackStack();
        App.idle(500);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void renameRefusesEmptyBadAndTakenNames() {
        open("Cutter/alpha.mp4", "Cutter/beta.mp4");
        // An empty name, a name with a colon and an existing name each give their own toast. Each
        // keeps the rename dialog open and leaves the folder's two files as they were.
        renameThroughSheet("");
        assertEquals(activity.getString(R.string.name_file_can_not_empty), App.toast());
        App.answerName("a:b");
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), App.toast());
        App.answerName("beta");
        assertEquals(activity.getString(R.string.name_file_exist), App.toast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(new File(root, "BVideoEditor/Cutter/alpha.mp4").isFile());
        assertEquals(2, new File(root, "BVideoEditor/Cutter").list().length);
        // Deleting the source file outside the app makes a valid name fail with
        // can_not_rename_file.
        new File(root, "BVideoEditor/Cutter/alpha.mp4").delete();
        App.answerName("moved");
        assertEquals(activity.getString(R.string.can_not_rename_file), App.toast());
    }

    @Test
    public void selectAllTogglesAndTabChangeClearsSelection() {
        open("Cutter/alpha.mp4", "Cutter/beta.mp4");
        longPress("Cutter", 2, "alpha.mp4");
        // Select all from one selected row selects both, so the title shows 2. A second select all
        // clears the selection and restores the title and the search item.
        menu(R.id.action_select_all);
        assertEquals("2", toolbar.getTitle().toString());
        assertTrue(row("Cutter", 2, "beta.mp4").itemView.isActivated());
        menu(R.id.action_select_all);
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());
        assertFalse(row("Cutter", 2, "alpha.mp4").itemView.isActivated());
        assertTrue(toolbar.getMenu().findItem(R.id.item_search).isVisible());

        longPress("Cutter", 2, "beta.mp4");
        assertEquals("1", toolbar.getTitle().toString());
        TabLayout tabs = studio.getView().findViewById(R.id.tabLayout);
        // Switching tabs clears a selection made on the Cutter page.
        tabs.getTabAt(StudioFragment.TAB_SPEED).select();
        App.idle(300);
        assertEquals(activity.getString(R.string.studio), toolbar.getTitle().toString());
        assertFalse(row("Cutter", 2, "beta.mp4").itemView.isActivated());
    }
}
