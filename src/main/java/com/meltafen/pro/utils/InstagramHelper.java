/*
 * Sends one file to the Instagram app through an explicit package. A toast tells the user when no
 * such app is installed.
 */
package com.meltafen.pro.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Hands a picture or a video on to the installed Instagram app.
 */
public class InstagramHelper {

    public static void shareOnInstagram(Context context, File file, boolean isVideo) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(isVideo ? "video/*" : "image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.setPackage("com.instagram.android");
        try {
            // Because the package is set, a device without the app throws
            // ActivityNotFoundException here rather than showing other apps.
            context.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Instagram is not installed", Toast.LENGTH_LONG).show();
        }
    }
}
