package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Small replacement of Appirater (appirater-android; no registry serves it) with the one member the
 * app calls. appLaunched counts its calls in its own preferences "appirater"; from the
 * LAUNCHES_UNTIL_PROMPT-th call on it asks for a rating: "Rate now" opens the store url prefix plus
 * the package name, "Later" starts the count again, "No, thanks" and "Rate now" end the asking.
 */
public class Appirater {

    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(final Context context, final String storeUrl) {
        final SharedPreferences prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show", false))
            return;
        int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).commit();
        if (launches < LAUNCHES_UNTIL_PROMPT)
            return;

        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("Enjoying " + appName + "? Please take a moment to rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dont_show", true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Log.e("Appirater", "no store app", e);
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("launch_count", 0).commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dont_show", true).commit();
                    }
                })
                .show();
    }
}
