// Stand-in for the maker's native ad loader: always answers "no fill"; the container stays empty.
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Whatever was configured, a load only reports error code 3 once, posted to the main looper, and
 * never calls the loaded callback.
 */
public class e {
    /** Load listener: a(int) = no ad served, a() = ad loaded. */
    public interface b {
        void a(int errorCode);

        void a();
    }

    private b listener;
    private boolean requested;

    /** Load: the answer is posted so a listener set afterwards still gets it. */
    public void a() {
        requested = true;
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    public void a(b listener) {
        this.listener = listener;
    }

    private void deliver() {
        if (listener != null && requested) {
            requested = false;
            listener.a(3); // no fill
        }
    }

    /** Builder; container, layout and unit id are ignored. */
    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(FrameLayout container) {
            return this;
        }

        public a_2 a(int layoutRes) {
            return this;
        }

        public a_2 a(String unitId) {
            return this;
        }

        public e a() {
            return new e();
        }
    }
}
