/*
 * Values are kept internally as longs: T is only read through longValue and is reported back as
 * Long. toX and toValue convert between values and pixels on a track inset by one thumb radius at
 * each end. A touch-down picks a thumb, each move drags it through trackTouch, and onDraw paints
 * the track, selection, preview fill and thumbs using the same mapping.
 */
package com.meltafen.pro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs choosing a span of whole numbers (seconds) inside a range. The start
 * never passes the end. Only a drag by the user is reported to the listener; values set in code
 * are not. While previewing, the part of the span already played is filled in.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Which thumb the current gesture drags. It is NONE between gestures, so trackTouch changes
     * nothing then.
     */
    private static final int NONE = 0, MIN = 1, MAX = 2;

    /**
     * setNewRanges selects the whole range, and the setters and trackTouch keep the selection
     * inside it with selectedMin never above selectedMax.
     */
    private long absoluteMin, absoluteMax, selectedMin, selectedMax, previewValue;
    private boolean preview;
    private int pressedThumb = NONE;
    private OnRangeSeekBarChangeListener<T> listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbRadius;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The thumb radius is 12 dp in pixels. It also sets the track insets, the line width (a
        // third of the radius) and the measured height.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the range and selects all of it.
     */
    public void setNewRanges(T absoluteMinValue, T absoluteMaxValue) {
        absoluteMin = absoluteMinValue.longValue();
        absoluteMax = absoluteMaxValue.longValue();
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    /**
     * Moves the start, kept between the range's start and the selected end; not reported.
     */
    public void setSelectedMinValue(T value) {
        // For example, with a range of 0..30 and an end of 20, a value of 25 gives min(25, 20) =
        // 20, then max(0, 20) = 20, so the start meets the end.
        selectedMin = Math.max(absoluteMin, Math.min(value.longValue(), selectedMax));
        invalidate();
    }

    /**
     * Moves the end, kept between the selected start and the range's end; not reported.
     */
    public void setSelectedMaxValue(T value) {
        // Mirrors setSelectedMinValue: the value is first raised to the start, then capped at the
        // range's end.
        selectedMax = Math.min(absoluteMax, Math.max(value.longValue(), selectedMin));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
        invalidate();
    }

    /**
     * The position playback has reached.
     */
    public void setPreviewValue(T value) {
        previewValue = value.longValue();
        invalidate();
    }

    private float toX(long value) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // For example, with 300 px between the insets and a range of 0..30, the value 10 lands 100
        // px right of the left inset. The max with 1 avoids dividing by zero when the range is a
        // single value, and every value is then drawn at the left inset.
        return left + width * (value - absoluteMin) / Math.max(absoluteMax - absoluteMin, 1);
    }

    private long toValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        // The fraction is clamped to 0..1, so a finger beyond either end gives that end of the
        // range. Rounding picks the nearest whole value: 150 px of 300 on a 0..30 range gives 15.
        float part = Math.max(0f, Math.min(1f, (x - left) / width));
        return absoluteMin + Math.round(part * (absoluteMax - absoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event to other views while the bar is disabled.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float minX = toX(selectedMin), maxX = toX(selectedMax);
                // the nearer thumb follows the finger; on one spot, the side touched decides
                if (minX == maxX) {
                    pressedThumb = x < minX ? MIN : MAX;
                } else {
                    // At equal distance the start thumb wins. When both thumbs sit on one spot,
                    // touching left of it drags the start and touching right drags the end, so
                    // they can be pulled apart.
                    pressedThumb = Math.abs(x - minX) <= Math.abs(x - maxX) ? MIN : MAX;
                }
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger at once on touch-down.
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling only releases the thumb. Nothing is reported here, because
                // each change was already reported during the move.
                pressedThumb = NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @SuppressWarnings("unchecked")
    private void trackTouch(float x) {
        // The listener fires only when a value actually changed, so a move that stays within one
        // whole value reports nothing.
        long oldMin = selectedMin, oldMax = selectedMax;
        if (pressedThumb == MIN) {
            // toValue already keeps the value inside the range; here the start is capped at the
            // end, and the end is floored at the start.
            selectedMin = Math.min(toValue(x), selectedMax);
        } else if (pressedThumb == MAX) {
            selectedMax = Math.max(toValue(x), selectedMin);
        }
        if (selectedMin != oldMin || selectedMax != oldMax) {
            invalidate();
            if (listener != null) {
                // the callers use Long values
                listener.onRangeSeekBarValuesChanged(this, (T) Long.valueOf(selectedMin), (T) Long.valueOf(selectedMax));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb's diameter plus the vertical padding, while the width follows
        // the default sizing.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line and thumbs are centred vertically in the padded area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toX(selectedMin), maxX = toX(selectedMax);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        // The layers are drawn in order: the whole track in grey, the selection in blue (paler
        // when disabled), then the preview in green.
        canvas.drawLine(toX(absoluteMin), y, toX(absoluteMax), y, paint);
        paint.setColor(isEnabled() ? Color.rgb(0, 153, 204) : Color.rgb(102, 153, 170));
        canvas.drawLine(minX, y, maxX, y, paint);
        if (preview) {
            paint.setColor(Color.rgb(102, 204, 0));
            // The preview fill starts at the selected start and is capped at the selected end.
            canvas.drawLine(minX, y, toX(Math.min(previewValue, selectedMax)), y, paint);
        }
        paint.setColor(Color.WHITE);
        // Each thumb is filled white, then outlined in dark grey.
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        // The shared paint goes back to FILL so the next draw's lines start from the same state.
        paint.setStyle(Paint.Style.FILL);
    }
}
