/*
 * Launches MainActivity on the simulated device set up by Device.install, waits for iv_bg to show,
 * checks that view_container holds a HomeFragment with all five tool buttons shown, then taps
 * iv_more_app and expects the dialog fragment tagged rate_dialog to be showing.
 */
package com.zenvovan.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;
import com.zenvovan.editor.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videocut.trim.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void startShowsHomeWithoutAdAndRateOpensDialog() {
        Device.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 2000 ms. The false that idleUntil returns on timeout is ignored, so the
        // assertion below is what fails.
        Device.idleUntil(() -> activity.findViewById(R.id.iv_bg).getVisibility() == View.VISIBLE, 2000);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
        assertTrue(shown instanceof HomeFragment);
        for (int id : new int[]{R.id.iv_cutter, R.id.iv_speed, R.id.iv_merger, R.id.iv_add_music, R.id.iv_studio}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bg).getVisibility());

        activity.findViewById(R.id.iv_more_app).performClick();
        // A condition that never holds makes this a plain 300 ms wait that still runs the looper
        // and started services.
        Device.idleUntil(() -> false, 300);
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        assertTrue(rate.getDialog().isShowing());
    }
}
