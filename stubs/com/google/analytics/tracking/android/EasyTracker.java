package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v3's EasyTracker (an analytics service): one shared tracker whose
 * activity calls send nothing.
 */
public class EasyTracker {

    private static EasyTracker instance;

    /**
     * The context is ignored, unlike the real tracker.
     */
    public static EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
