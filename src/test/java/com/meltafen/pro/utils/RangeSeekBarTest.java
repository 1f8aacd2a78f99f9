/*
 * Drives a RangeSeekBar of Long values, laid out at 1000x50 px over the range 0 to 100, with
 * synthetic touch drags. A listener records each (min, max) report. The tests check that only
 * drags report and a disabled bar stays silent, that the handles never cross, and that a value
 * past the range's end stops at it.
 */
package com.meltafen.pro.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private RangeSeekBar<Long> bar;
    /**
     * Each listener call appends one {min, max} pair; last reads the newest.
     */
    private List<long[]> reports = new ArrayList<long[]>();

    @Before
    public void setUp() {
        bar = new RangeSeekBar<Long>(RuntimeEnvironment.getApplication(), null);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 50);
        bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> b, Long minValue, Long maxValue) {
                reports.add(new long[]{minValue, maxValue});
            }
        });
        // The range is set after the listener is registered; the first test shows no report comes
        // from it or from the setters.
        bar.setNewRanges(0L, 100L);
    }

    private void drag(float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Press, move and release share one timestamp and the bar's vertical middle at y 25.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 25, 0));
    }

    private long[] last() {
        return reports.get(reports.size() - 1);
    }

    @Test
    public void reportsUserDragsOnlyAndNotWhileDisabled() {
        bar.setSelectedMinValue(20L);
        bar.setSelectedMaxValue(80L);
        // Values set in code are not reported.
        assertEquals(0, reports.size());

        // Dragging from the right end to the middle moves the max to 50 and leaves the min at 20.
        drag(1000, 500);
        assertEquals(20, last()[0]);
        assertEquals(50, last()[1]);

        bar.setEnabled(false);
        int count = reports.size();
        // After setEnabled(false) the same drag adds no report.
        drag(0, 1000);
        assertEquals(count, reports.size());
    }

    @Test
    public void keepsStartBeforeEnd() {
        bar.setSelectedMaxValue(60L);
        // With the max at 60, dragging the min from the left end to the right end stops it at 60.
        drag(0, 1000);
        assertEquals(60, last()[0]);
        assertEquals(60, last()[1]);
        // Dragging back from the right end leaves both values at 60.
        drag(1000, 0);
        assertEquals(60, last()[0]);
        assertEquals(60, last()[1]);

        bar.setSelectedMinValue(30L);
        // The max is set below the min; a press and release at the right end then gives min 30 and
        // max 100.
        bar.setSelectedMaxValue(10L);
        drag(1000, 1000);
        assertEquals(30, last()[0]);
        assertEquals(100, last()[1]);

        // milliseconds where seconds are meant stop at the range's end
        bar.setNewRanges(0L, 100L);
        // 200000 stops at the range's end of 100, so the min dragged to the right end also stops
        // at 100.
        bar.setSelectedMaxValue(200000L);
        drag(0, 1000);
        assertEquals(100, last()[0]);
        assertEquals(100, last()[1]);
    }
}
