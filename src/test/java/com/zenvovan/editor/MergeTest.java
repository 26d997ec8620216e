/*
 * Tests of the merge flow, using real clips made with ffmpeg under external storage. Each flow
 * test opens the video picker from the home merger button and moves clips between the picker's two
 * lists by tapping rows. The toolbar's select action then opens MergerFragment, where rows are
 * reordered by dragging and saved under a typed name. Output is checked with ffprobe and ffmpeg's
 * volumedetect, so the host needs both. The last test drives SortAudioAdapter directly, with no
 * screen.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.adapter.GalleryLogAdapter;
import com.zenvovan.editor.adapter.SortAudioAdapter;
import com.zenvovan.editor.device.Device;
import com.zenvovan.editor.fragment.MergerFragment;
import com.zenvovan.editor.fragment.SearchVideoFragment;
import com.zenvovan.editor.fragment.VideoSelectFragment;
import com.zenvovan.editor.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    private final File root = Environment.getExternalStorageDirectory();
    private MainActivity activity;
    private VideoSelectFragment select;

    /**
     * The folder frame holds one ViewGroup with two RecyclerViews: index 0 lists clips still to
     * choose and index 1 the chosen ones. The counts in needsTwoAndSearchPickMovesAcross bear this
     * out: three clips and one tap leave one chosen and two found by search.
     */
    private RecyclerView side(int index) {
        ViewGroup frame = select.getView().findViewById(R.id.viewDetailsSelectFolder);
        return (RecyclerView) ((ViewGroup) frame.getChildAt(0)).getChildAt(index);
    }

    private void openSelect() {
        activity = App.start();
        activity.findViewById(R.id.iv_merger).performClick();
        select = App.waitForScreen(activity, VideoSelectFragment.class);
    }

    private void menu(int id) {
        select.getToolbar().getMenu().performIdentifierAction(id, 0);
        App.idle(300);
    }

    /** Drags row `from` by its iv_sort handle over row `to`. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View handle = row.findViewById(R.id.iv_sort);
        // Centre of the handle in the list's coordinates, taken as the row's offset plus the
        // handle's offset within the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Overshoots by 30% so the drop lands past the target row. For example, moving from 1 to 0
        // with 100 px rows gives dy = -130.
        float dy = (to - from) * row.getHeight() * 1.3f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        App.idle(500);
    }

    /** Loudest level of the first second, in dB (about -91 for silence). */
    private static double maxVolume(File f) throws Exception {
        // -t 1 placed before -i limits the input to its first second. volumedetect writes its
        // stats to stderr, which is merged here and read fully before waitFor.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-t", "1", "-i", f.getPath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        Matcher m = Pattern.compile("max_volume: (-?[\\d.]+)").matcher(new String(p.getInputStream().readAllBytes()));
        p.waitFor();
        assertTrue(m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void mergesChosenClipsInDraggedOrder() throws Exception {
        // A 3 s clip with a tone and a silent 2 s clip of a different size, so the merge must join
        // clips that differ both in size and in having sound.
        Device.makeVideo(new File(root, "Movies/loud.mp4"), 3, true, "320x240");
        Device.makeVideo(new File(root, "Movies/quiet.mp4"), 2, false, "160x120");
        openSelect();
        // These four taps leave both clips chosen, after one is taken back out of the chosen list
        // and chosen again.
        App.clickRow(side(0), 0);
        App.clickRow(side(0), 0);
        App.clickRow(side(1), 0);
        App.clickRow(side(0), 0);
        menu(R.id.action_select_file);

        MergerFragment merger = App.waitForScreen(activity, MergerFragment.class);
        // 3 s + 2 s is expected to reach MergerFragment as 5000 ms, within 200 ms.
        assertEquals(5000, merger.getArguments().getLong("duration_video_merger"), 200);
        RecyclerView list = merger.getView().findViewById(R.id.rv_video);
        // Dragging row 1 to the top must put the loud clip first. maxVolume reads only the first
        // second, and a level above -50 dB, against about -91 for silence, means the tone starts
        // the output.
        drag(list, 1, 0);
        merger.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        App.idle(100);
        App.answerName("joined");

        File out = new File(root, "BVideoEditor/Merger/joined.mp4");
        App.waitFor(() -> out.isFile() && App.toast() != null
                && App.toast().startsWith(activity.getString(R.string.create_file)));
        assertEquals(5.0, Device.probeDuration(out), 0.5);
        assertTrue(maxVolume(out) > -50);
    }

    @Test
    public void needsTwoAndSearchPickMovesAcross() throws Exception {
        for (String name : new String[]{"a", "b", "c"}) {
            Device.makeVideo(new File(root, "Movies/" + name + ".mp4"), 1, false);
        }
        openSelect();
        App.clickRow(side(0), 0);
        // With only one clip chosen, the select action just shows the you_need_to_have toast and
        // opens no merger.
        menu(R.id.action_select_file);
        assertEquals(activity.getString(R.string.you_need_to_have), App.toast());
        assertNull(App.top(activity, MergerFragment.class));
        // Another app's broadcast, with no permission, moves nothing.
        App.broadcastFromOtherApp(new Intent("update_choose_video")
                .putExtra("model", new File(root, "Movies/b.mp4").getPath()));
        App.idle(100);
        assertEquals(1, side(1).getAdapter().getItemCount());

        menu(R.id.item_search);
        SearchVideoFragment search = App.waitForScreen(activity, SearchVideoFragment.class);
        RecyclerView found = search.getView().findViewById(R.id.rv_audio);
        // Search lists only the two clips not yet chosen. The upper-case query below still narrows
        // it to c.
        assertEquals(2, found.getAdapter().getItemCount());
        SearchView box = (SearchView) search.<Toolbar>findViewById(R.id.toolbar)
                .getMenu().findItem(R.id.item_search).getActionView();
        box.setQuery("C", false);
        App.idle(100);
        assertEquals(1, found.getAdapter().getItemCount());
        App.clickRow(found, 0);

        // Picking a search row closes search and returns to the picker. There c is appended after
        // the clip already chosen, leaving one clip to choose.
        App.waitFor(() -> App.top(activity, SearchVideoFragment.class) == null && select.isResumed());
        GalleryLogAdapter chosen = (GalleryLogAdapter) side(1).getAdapter();
        assertEquals(2, chosen.getItemCount());
        assertEquals("c", ((VideoModel) chosen.getItemAt(1)).getTitle());
        assertEquals(1, side(0).getAdapter().getItemCount());
    }

    private static List<String> titles(List<VideoModel> videos) {
        List<String> out = new ArrayList<>();
        for (VideoModel v : videos) out.add(v.getTitle());
        return out;
    }

    @Test
    public void sortAdapterSwapsAndDismisses() {
        List<VideoModel> items = new ArrayList<>();
        for (String t : new String[]{"A", "B", "C"}) items.add(new VideoModel(t, t, t, 0, "1000", "", 0));
        List<List<VideoModel>> seen = new ArrayList<>();
        SortAudioAdapter adapter = new SortAudioAdapter(items, RuntimeEnvironment.getApplication(), h -> { }, seen::add);

        // onItemMove swaps the two positions rather than shifting the rows between them. Moving 0
        // to 2 gives C, B, A, where a shift would give B, C, A. The listener receives the
        // adapter's own list object.
        assertTrue(adapter.onItemMove(0, 2));
        assertEquals(List.of("C", "B", "A"), titles(items));
        assertSame(items, seen.get(0));
        // Dismissing position 1 removes B and reports the shortened list C, A.
        adapter.onItemDismiss(1);
        assertEquals(List.of("C", "A"), titles(seen.get(1)));
        assertEquals(2, adapter.getItemCount());
    }
}
