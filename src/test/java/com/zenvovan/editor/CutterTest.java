/*
 * Drives the cutter feature in Robolectric. openChooser makes 6-second clips and opens the video
 * chooser, openCutterOnClip picks the first row into the cutter screen, drag moves the timeline
 * handles with synthetic touches, and save answers the name dialog. The tests check the trimmed
 * file's length, the refusals for bad names and short spans, and the chooser's stored sort order
 * and name filter. root is set inside openChooser, so every test must call it first.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;
import com.zenvovan.editor.fragment.CutterFragment;
import com.zenvovan.editor.fragment.VideoChooserFragment;
import com.zenvovan.editor.utils.PreferenceHelper;
import com.zenvovan.editor.video.VideoTimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {
    private File root;
    private MainActivity activity;
    private CutterFragment cutter;

    private VideoChooserFragment openChooser(String... clips) {
        root = Environment.getExternalStorageDirectory();
        for (String clip : clips) Device.makeVideo(new File(root, "Movies/" + clip), 6, true);
        activity = App.start();
        activity.findViewById(R.id.iv_cutter).performClick();
        return App.waitForScreen(activity, VideoChooserFragment.class);
    }

    /**
     * Leaves cutter set for drag and save.
     */
    private void openCutterOnClip() {
        App.clickRow(openChooser("clip.mp4").getView().findViewById(R.id.recycle_view), 0);
        cutter = App.waitForScreen(activity, CutterFragment.class);
    }

    /**
     * Waits until the adapter and the attached children both hold count rows, then reads the names
     * from top to bottom.
     */
    private List<String> rows(RecyclerView list, int count) {
        App.waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * A press at fraction 0 lands on the left handle and a press at 1 on the right, since those
     * handles start at 0 and 1; the move then carries that handle to the target fraction, and the
     * release reports the span.
     */
    private void drag(float fromFraction, float toFraction) {
        VideoTimelineView timeline = cutter.getView().findViewById(R.id.video_timeline);
        float width = timeline.getWidth();
        long now = SystemClock.uptimeMillis();
        // Touches use y 10 and meta state 0; only x matters to the timeline.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromFraction * width, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toFraction * width, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toFraction * width, 10, 0));
        App.idle(100);
    }

    private void save(String name) {
        cutter.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        App.idle(100);
        App.answerName(name);
    }

    @Test
    public void trimsTheChosenSpanIntoCutterFolder() {
        openCutterOnClip();
        drag(0f, 0.2f);
        drag(1f, 0.7f);
        save("trimmed");
        File out = new File(root, "BVideoEditor/Cutter/trimmed.mp4");
        App.waitFor(() -> App.toast() != null && App.toast().startsWith(activity.getString(R.string.create_file)));
        // Handles at 1.2 s and 4.2 s of 6 s: whole seconds 1 to 4.
        assertEquals(3.0, Device.probeDuration(out), 1.0);
    }

    @Test
    public void refusesBadNamesAndShortSpans() {
        openCutterOnClip();
        save("");
        assertEquals(activity.getString(R.string.name_file_can_not_empty), App.toast());
        App.answerName("a/b");
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), App.toast());
        // The folder must exist before the clip can be written into it.
        new File(root, "BVideoEditor/Cutter").mkdirs();
        Device.makeVideo(new File(root, "BVideoEditor/Cutter/taken.mp4"), 1, false);
        App.answerName("taken");
        assertEquals(activity.getString(R.string.name_file_exist), App.toast());

        // Handles at 3000 and 3300 ms leave a 300 ms span, so the release is met by a toast.
        drag(0f, 0.5f);
        drag(1f, 0.55f);
        assertEquals("The chosen span is shorter than one second", App.toast());
        cutter.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        // Saving with that span is refused with time_fail.
        assertEquals(activity.getString(R.string.time_fail), App.toast());
    }

    @Test
    public void chooserStoresSortOrderAndFiltersByName() throws InterruptedException {
        VideoChooserFragment chooser = openChooser("apple.mp4", "berry.mp4");
        RecyclerView list = chooser.getView().findViewById(R.id.recycle_view);
        Toolbar toolbar = chooser.getToolbar();
        toolbar.getMenu().performIdentifierAction(R.id.item_z_a, 0);
        assertEquals(List.of("berry.mp4", "apple.mp4"), rows(list, 2));
        toolbar.getMenu().performIdentifierAction(R.id.item_a_z, 0);
        assertEquals(List.of("apple.mp4", "berry.mp4"), rows(list, 2));
        // After a_z the stored order is 0; the default 3 would show if nothing were stored.
        assertEquals(0, (int) PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3));

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // An upper-case query still matches berry.mp4, so the filter ignores case.
        search.setQuery("BER", false);
        assertEquals(List.of("berry.mp4"), rows(list, 1));

        // The rows keep their videos until the reload's result reaches the main thread.
        search.setQuery("", false);
        assertEquals(List.of("apple.mp4", "berry.mp4"), rows(list, 2));
        toolbar.getMenu().performIdentifierAction(R.id.item_z_a, 0);
        // Sleeps the test thread without idling, so the z_a result is not delivered and the first
        // row is still apple.mp4.
        Thread.sleep(1000);
        list.getChildAt(0).performClick();
        // The cutter receives the clicked row's file as path_video.
        assertTrue(App.waitForScreen(activity, CutterFragment.class).getArguments().getString("path_video").endsWith("apple.mp4"));
    }
}
