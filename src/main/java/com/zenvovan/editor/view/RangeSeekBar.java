/*
 * Lets the user select a sub-range of integers between absMin and absMax with two round thumbs.
 * Values map to x positions inset by one thumb radius at each end. A press picks the nearer thumb
 * and jumps it to the finger, moves drag it, and the listener is called only when the gesture
 * ends. The setters clamp so that absMin <= selMin <= selMax <= absMax, and they never call the
 * listener.
 */
package com.zenvovan.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Horizontal bar with two thumbs selecting an int range. */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int absMin;
    private int absMax = 100;
    private int selMin;
    private int selMax = 100;
    private int dragging; // 0 none, 1 min, 2 max
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFBDBDBD);
        linePaint.setStrokeWidth(radius / 3);
        spanPaint.setColor(0xFF2196F3);
        spanPaint.setStrokeWidth(radius / 2);
        thumbPaint.setColor(0xFF1976D2);
    }

    /**
     * A max below min collapses the range to the single value min; the selection is reset to the
     * full range.
     */
    public void setRangeValues(int min, int max) {
        absMin = min;
        absMax = Math.max(min, max);
        selMin = absMin;
        selMax = absMax;
        invalidate();
    }

    /**
     * Clamped between absMin and the current max; for example, with range 0..10000 and max 9000,
     * setting 9500 gives 9000.
     */
    public void setSelectedMinValue(int v) {
        selMin = Math.max(absMin, Math.min(v, selMax));
        invalidate();
    }

    public void setSelectedMaxValue(int v) {
        selMax = Math.min(absMax, Math.max(v, selMin));
        invalidate();
    }

    public Integer getSelectedMinValue() {
        return selMin;
    }

    public Integer getSelectedMaxValue() {
        return selMax;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants a height of three thumb radii, within what the parent allows.
        int h = resolveSize((int) (radius * 3), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    private float toX(int value) {
        float span = getWidth() - 2 * radius;
        // Example: width 220 px, radius 10 and range 0..10000 map value 5000 to 10 + 200 * 0.5 =
        // 110. An empty range puts both thumbs at the left inset.
        return absMax == absMin ? radius : radius + span * (value - absMin) / (absMax - absMin);
    }

    private int toValue(float x) {
        float span = getWidth() - 2 * radius;
        // Inverse of toX, clamped to the track and rounded to the nearest int; a view too narrow
        // for the track yields absMin.
        float f = span <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - radius) / span));
        return absMin + Math.round(f * (absMax - absMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float l = toX(selMin);
        float r = toX(selMax);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, linePaint);
        canvas.drawLine(l, cy, r, cy, spanPaint);
        canvas.drawCircle(l, cy, radius, thumbPaint);
        canvas.drawCircle(r, cy, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - toX(selMin));
                float dMax = Math.abs(x - toX(selMax));
                // When the thumbs overlap, pick by side so both stay movable.
                dragging = dMin < dMax || (dMin == dMax && x < toX(selMin)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the press point at once, not only on the first move.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
                // Falls through so the listener hears the final values; a cancel reports the
                // values as they stand.
                moveThumb(x);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selMin, selMax);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Does nothing when no thumb is being dragged.
     */
    private void moveThumb(float x) {
        if (dragging == 1) {
            setSelectedMinValue(toValue(x));
        } else if (dragging == 2) {
            setSelectedMaxValue(toValue(x));
        }
    }
}
