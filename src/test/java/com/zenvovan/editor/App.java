/*
 * Test helpers that step the app like a user. All waiting goes through Device.idleUntil, which
 * takes a condition and a limit in ms and reports whether the condition came true. start boots
 * MainActivity, and top and waitForScreen find the newest fragment of a type. The click and answer
 * methods act on rows and the latest dialog, each idling afterwards so that follow-up work runs
 * before the next check.
 */
package com.zenvovan.editor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.editor.activity.MainActivity;
import com.zenvovan.editor.device.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import videocut.trim.mixer.R;

/**
 * Drives the app as a user does: start, wait, find the screen on top, tap rows, answer the name
 * dialog.
 */
final class App {
    private App() {
    }

    static MainActivity start() {
        Device.install();
        // setup takes the activity through create, start and resume before the first idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        return activity;
    }

    static void idle(long ms) {
        // The condition never holds, so this always waits the full ms.
        Device.idleUntil(() -> false, ms);
    }

    /**
     * Waits up to a minute (ffmpeg runs on a worker thread) and idles a little more after.
     */
    static void waitFor(BooleanSupplier done) {
        // A false result means the minute passed without the condition; the extra 200 ms lets
        // follow-up posts run.
        if (!Device.idleUntil(done, 60000)) throw new AssertionError("timed out");
        idle(200);
    }

    static <T extends Fragment> T top(MainActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searches from the end of the manager's list, so the fragment added last wins; returns
        // null when none matches.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        }
        return null;
    }

    static <T extends Fragment> T waitForScreen(MainActivity activity, Class<T> type) {
        // The fragment must also be resumed, not just added, before a test touches its views.
        waitFor(() -> top(activity, type) != null && top(activity, type).isResumed());
        return top(activity, type);
    }

    static void clickRow(RecyclerView list, int position) {
        // Waits for the row to be bound, so list loads that finish later are covered.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(400);
    }

    /**
     * Taps the row whose tv_name shows the given file name.
     */
    static void clickRowNamed(RecyclerView list, String name) {
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // Only rows attached as children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                idle(400);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Types the name into the latest RenameDialog and presses its OK button.
     */
    static void answerName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle(200);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sends a broadcast as another installed app, which holds none of this app's permissions.
     */
    static void broadcastFromOtherApp(Intent intent) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The sender needs a package the package manager knows; broadcasting from its package
        // context makes that package the sender, not this app.
        Shadows.shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(intent);
    }
}
