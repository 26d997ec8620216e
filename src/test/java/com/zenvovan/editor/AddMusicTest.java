/*
 * Runs the add-music flow end to end in Robolectric. Each test makes a 6-second video, opens the
 * add-music screen on it, picks a song on the choose-music screen and saves. It then checks the
 * written file, the toasts and the player controls. The helpers must run in order: openAddMusic
 * sets activity and addMusic, openChooseMusic sets chooseMusic, and view, range, done, songName
 * and search all read from chooseMusic.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;
import com.zenvovan.editor.fragment.AddMusicFragment;
import com.zenvovan.editor.fragment.ChooseMusicFragment;
import com.zenvovan.editor.fragment.VideoChooserFragment;
import com.zenvovan.editor.view.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {
    private final File root = Environment.getExternalStorageDirectory();
    private MainActivity activity;
    private AddMusicFragment addMusic;
    private ChooseMusicFragment chooseMusic;

    private void openAddMusic(boolean withAudio) {
        // The clip is 6 seconds long; withAudio decides whether it gets a sound track.
        Device.makeVideo(new File(root, "Movies/clip.mp4"), 6, withAudio);
        activity = App.start();
        activity.findViewById(R.id.iv_add_music).performClick();
        VideoChooserFragment chooser = App.waitForScreen(activity, VideoChooserFragment.class);
        App.clickRow(chooser.getView().findViewById(R.id.recycle_view), 0);
        addMusic = App.waitForScreen(activity, AddMusicFragment.class);
    }

    private void openChooseMusic() {
        addMusic.getView().findViewById(R.id.btn_choose_music).performClick();
        chooseMusic = App.waitForScreen(activity, ChooseMusicFragment.class);
        App.idle(300);
    }

    private <T extends View> T view(int id) {
        return chooseMusic.getView().findViewById(id);
    }

    /**
     * Sets the thumbs in milliseconds through the setters, which clamp to the song's range and do
     * not call the bar's listener.
     */
    private void range(int fromMs, int toMs) {
        RangeSeekBar range = view(R.id.rangeSeekbar);
        range.setSelectedMinValue(fromMs);
        range.setSelectedMaxValue(toMs);
    }

    private void done() {
        chooseMusic.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
        App.idle(200);
    }

    /**
     * A null name leaves the name dialog unanswered, for cases where saving is expected to be
     * refused first.
     */
    private void save(String name) {
        addMusic.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        App.idle(100);
        if (name != null) App.answerName(name);
    }

    private String songName() {
        return ((TextView) view(R.id.tv_name_song)).getText().toString();
    }

    /**
     * Resource id the play button's drawable was created from, to tell the play icon from the
     * pause icon.
     */
    private int playIcon() {
        return shadowOf(((ImageView) view(R.id.iv_play)).getDrawable()).getCreatedFromResId();
    }

    private void doneAndWaitForClip() {
        done();
        // done must close the choose-music screen; the cut clip then shows as temp1.mp3 once the
        // worker finishes.
        assertNull(App.top(activity, ChooseMusicFragment.class));
        TextView clipName = addMusic.getView().findViewById(R.id.tv_music_name);
        App.waitFor(() -> clipName.getText().toString().equals("temp1.mp3"));
    }

    private void assertSaved(String name) {
        App.waitFor(() -> App.toast() != null && App.toast().startsWith(activity.getString(R.string.create_file)));
        File out = new File(root, "BVideoEditor/AddMusic/" + name + ".mp4");
        // The result keeps both streams and the video's 6 s length, within half a second.
        assertEquals("video\naudio\n", Device.probeStreams(out));
        assertEquals(6.0, Device.probeDuration(out), 0.5);
    }

    private void search(String query) {
        ((SearchView) chooseMusic.getToolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery(query, false);
        App.idle(200);
    }

    @Test
    public void mixesTheChosenRangeIntoTheVideo() {
        Device.makeMusic(new File(root, "Music/song.mp3"), 10);
        openAddMusic(true);
        openChooseMusic();
        RecyclerView list = view(R.id.rvMusicList);
        App.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("song", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("00:10", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.iv_thumb)).isShown());

        App.clickRow(list, 0);
        assertEquals(View.VISIBLE, view(R.id.lnView).getVisibility());
        assertEquals("song.mp3", songName());
        // The bar works in milliseconds, so a 10-second song ends at 10000.
        assertEquals(10, ((RangeSeekBar) view(R.id.rangeSeekbar)).getSelectedMaxValue() / 1000);
        // A 7-second slice, from 2 s to 9 s.
        range(2000, 9000);
        doneAndWaitForClip();
        save("mixed");
        assertSaved("mixed");
    }

    @Test
    public void chooseMusicRefusesAndWrapsAround() throws Exception {
        openAddMusic(true);
        // Another app's broadcast, with no permission, runs no command and sets no clip.
        App.broadcastFromOtherApp(new Intent("choose_music")
                .putExtra("command", new String[]{"-version"}).putExtra("path_music", "/x.mp3"));
        App.idle(1500);
        // With no clip set, saving is refused before any name is asked.
        save(null);
        assertEquals(activity.getString(R.string.you_not_add_music), App.toast());
        openChooseMusic();
        // No songs are on the device yet.
        assertEquals(View.VISIBLE, view(R.id.tv_no_audio).getVisibility());
        done();
        assertNull(App.top(activity, ChooseMusicFragment.class));

        for (String name : new String[]{"alpha", "beta", "gamma"}) {
            // Three 3-second songs, each scanned into the media store.
            Device.scan(Device.makeMusic(new File(root, "Music/" + name + ".mp3"), 3));
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(root, "Music/gamma.mp3").getPath()),
                new IOException("unreadable"));
        openChooseMusic();
        done();
        // Pressing done with no song picked is refused like saving without music.
        assertEquals(activity.getString(R.string.you_not_add_music), App.toast());

        // An upper-case query that only beta.mp3 contains, so the filter ignores case.
        search("ET");
        RecyclerView list = view(R.id.rvMusicList);
        assertEquals(1, list.getAdapter().getItemCount());
        App.clickRow(list, 0);
        // A 900 ms span, under one second, which done refuses below.
        range(1000, 1900);
        assertEquals("beta.mp3", songName());
        // Picking a row starts playback, so the button shows pause.
        assertEquals(R.drawable.ic_pause_black_24dp, playIcon());
        view(R.id.iv_play).performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, playIcon());
        done();
        assertEquals(activity.getString(R.string.time_fail), App.toast());

        search("");
        // With the filter cleared, next steps from beta.mp3 to gamma.mp3, whose player was set to
        // fail.
        view(R.id.iv_next).performClick();
        assertEquals("gamma.mp3", songName());
        // A song that can not be opened leaves no player: each tap on play tries it again.
        assertEquals(activity.getString(R.string.can_not_play_this_file), App.toast());
        ShadowToast.reset();
        view(R.id.iv_play).performClick();
        view(R.id.iv_play).performClick();
        assertEquals(R.drawable.ic_play_arrow_black_24dp, playIcon());
        // One failure toast per tap.
        assertEquals(2, ShadowToast.shownToastCount());
        // Next after the last song returns to the first.
        view(R.id.iv_next).performClick();
        assertEquals("alpha.mp3", songName());
        // Previous on the first song keeps it selected.
        view(R.id.iv_previous).performClick();
        assertEquals("alpha.mp3", songName());
    }

    @Test
    public void silentVideoGetsTheClipAsItsSound() {
        Device.makeMusic(new File(root, "Music/song.mp3"), 10);
        openAddMusic(false);
        openChooseMusic();
        App.clickRow(view(R.id.rvMusicList), 0);
        range(0, 3000);
        doneAndWaitForClip();
        // An empty name, a name with a slash and an existing file name are each refused with their
        // own toast before dubbed is accepted.
        save("");
        assertEquals(activity.getString(R.string.name_file_can_not_empty), App.toast());
        App.answerName("a/b");
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), App.toast());
        Device.makeVideo(new File(root, "BVideoEditor/AddMusic/taken.mp4"), 1, false);
        App.answerName("taken");
        assertEquals(activity.getString(R.string.name_file_exist), App.toast());
        App.answerName("dubbed");
        // assertSaved checks that an audio stream exists, so the silent video gained the clip as
        // its sound.
        assertSaved("dubbed");
    }
}
