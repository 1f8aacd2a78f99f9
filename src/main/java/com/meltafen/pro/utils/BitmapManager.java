package com.meltafen.pro.utils;

import android.content.Context;

/**
 * The app-wide bitmap helper handed to every frame view; holds the application context only.
 */
public class BitmapManager {

    private Context context;

    /**
     * One instance is handed to every frame view, so pass the application context.
     */
    public BitmapManager(Context context) {
        this.context = context;
    }
}
