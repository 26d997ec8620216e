/*
 * Lets the user pick a span of a video by dragging two handles along a bar. setVideoPath reads the
 * duration in milliseconds, touch events move the left or right fraction, and onDraw paints the
 * bar, span and handles from those fractions. The listener gets both fractions scaled to
 * milliseconds on every move and once more on release. The fractions stay within 0 to 1, with left
 * never past right.
 */
package com.zenvovan.editor.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Timeline bar with two handles selecting a span of a video. */
public class VideoTimelineView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(boolean dragging, long leftMs, long rightMs);
    }

    private final Paint barPaint = new Paint();
    private final Paint spanPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float density;
    /**
     * Handle positions as fractions of the view width; the touch code keeps 0 <= leftProgress <=
     * rightProgress <= 1.
     */
    private float leftProgress;
    private float rightProgress = 1f;
    /**
     * Duration in milliseconds; 0 when unknown, which makes every reported time 0.
     */
    private long videoLength;
    private int dragging; // 0 none, 1 left, 2 right
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF444444);
        spanPaint.setColor(0xFF2196F3);
        handlePaint.setColor(0xFFFFFFFF);
    }

    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        videoLength = 0;
        invalidate();
    }

    /**
     * Any failure to open or parse the file leaves the length at 0, and the retriever is released
     * in every case. The handles are not moved.
     */
    public void setVideoPath(String path) {
        videoLength = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                videoLength = Long.parseLong(d);
            }
        } catch (Exception e) {
            videoLength = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Handle width of 6 dp; the handles are clamped so they stay inside the view at both ends.
        float hw = 6 * density;
        canvas.drawRect(0, h / 4, w, h * 3 / 4, barPaint);
        float l = leftProgress * w;
        float r = rightProgress * w;
        canvas.drawRect(l, h / 4, r, h * 3 / 4, spanPaint);
        canvas.drawRect(l, 0, Math.min(l + hw, w), h, handlePaint);
        canvas.drawRect(Math.max(r - hw, 0), 0, r, h, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float w = getWidth();
        if (w <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press farther than 24 dp from both handles is not taken, so the view gets no
                // more events of that gesture.
                float dl = Math.abs(x - leftProgress * w);
                float dr = Math.abs(x - rightProgress * w);
                if (Math.min(dl, dr) > 24 * density) {
                    return false;
                }
                // When the handles overlap, pick by side so both stay movable.
                dragging = dl < dr || (dl == dr && x < leftProgress * w) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    return false;
                }
                // Finger position as a fraction clamped to 0..1, so dragging past either end parks
                // the handle at that end.
                float p = Math.max(0f, Math.min(1f, x / w));
                if (dragging == 1) {
                    leftProgress = Math.min(p, rightProgress);
                } else {
                    rightProgress = Math.max(p, leftProgress);
                }
                invalidate();
                notifyListener(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 0) {
                    return false;
                }
                dragging = 0;
                notifyListener(false);
                return true;
            default:
                return dragging != 0;
        }
    }

    /**
     * Example: leftProgress 0.2 and rightProgress 0.7 of a 6000 ms video report 1200 and 4200 ms.
     */
    private void notifyListener(boolean isDragging) {
        if (listener != null) {
            listener.onProgressChanged(isDragging, Math.round(leftProgress * videoLength),
                    Math.round(rightProgress * videoLength));
        }
    }
}
