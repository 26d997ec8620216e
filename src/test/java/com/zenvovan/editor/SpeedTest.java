/*
 * Tests of the speed tool. A clip made with ffmpeg is picked from VideoChooserFragment's list,
 * SpeedFragment saves it at the chosen speed under a typed name, and ffprobe checks the output's
 * length and streams. The second test also checks which files the chooser refuses with the
 * not_support_this_file toast.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;
import com.zenvovan.editor.fragment.SpeedFragment;
import com.zenvovan.editor.fragment.VideoChooserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    private final File root = Environment.getExternalStorageDirectory();

    private RecyclerView openChooser(MainActivity activity) {
        activity.findViewById(R.id.iv_speed).performClick();
        return App.waitForScreen(activity, VideoChooserFragment.class).getView().findViewById(R.id.recycle_view);
    }

    /**
     * Returns the expected path under BVideoEditor/Speed without checking that it exists. A
     * missing file probes as 0 s, so the duration assertion catches it.
     */
    private File saveAtSpeed(MainActivity activity, int speedButton, String name) {
        SpeedFragment speed = App.waitForScreen(activity, SpeedFragment.class);
        speed.getView().findViewById(speedButton).performClick();
        speed.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        App.answerName(name);
        App.waitFor(() -> App.toast() != null && App.toast().startsWith(activity.getString(R.string.create_file)));
        return new File(root, "BVideoEditor/Speed/" + name + ".mp4");
    }

    @Test
    public void savesAClipWithSoundAtDoubleSpeed() {
        Device.makeVideo(new File(root, "Movies/talk.mp4"), 6, true);
        MainActivity activity = App.start();
        App.clickRowNamed(openChooser(activity), "talk.mp4");
        File out = saveAtSpeed(activity, R.id.rb_speed_2, "fast");
        // 6 s at double speed gives 3 s, within half a second, with the audio stream kept.
        assertEquals(3.0, Device.probeDuration(out), 0.5);
        assertTrue(Device.probeStreams(out).contains("audio"));
    }

    @Test
    public void probeRefusesAviAudioOnlyAndH263ButTakesSilentVideo() throws Exception {
        Device.makeVideo(new File(root, "Movies/old.avi"), 2, true);
        Device.makeMusic(new File(root, "Movies/voice.mp4"), 2);
        File h263 = new File(root, "Movies/phone.3gp");
        // ffmpeg's H.263 encoder accepts only a few fixed frame sizes, so this clip uses 176x144.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=176x144:rate=25:duration=2", "-c:v", "h263", h263.getPath()).start().waitFor());
        Device.makeVideo(new File(root, "Movies/quiet.mp4"), 4, false);
        MainActivity activity = App.start();
        RecyclerView list = openChooser(activity);
        String refused = activity.getString(R.string.not_support_this_file);
        // An AVI with sound, an audio-only MP4 and an H.263 3GP must each be refused without
        // opening SpeedFragment.
        for (String name : new String[]{"old.avi", "voice.mp4", "phone.3gp"}) {
            App.clickRowNamed(list, name);
            App.waitFor(() -> refused.equals(App.toast()));
            assertNull(App.top(activity, SpeedFragment.class));
            // Clears the recorded toast so the next file's wait cannot pass on this file's toast.
            org.robolectric.shadows.ShadowToast.reset();
        }

        App.clickRowNamed(list, "quiet.mp4");
        File out = saveAtSpeed(activity, R.id.rb_speed_0_5, "slow");
        // 4 s at half speed gives 8 s. The silent clip must come out as a single video stream with
        // no audio added.
        assertEquals(8.0, Device.probeDuration(out), 0.5);
        assertEquals("video", Device.probeStreams(out).trim());
    }
}
