/*
 * Sends one JPEG file to the Twitter app through an explicit package. The stored context is used
 * only for the toast shown when the app is missing.
 */
package com.meltafen.pro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Hands a picture on to the installed Twitter app, which signs the user in and posts it.
 */
public class TwitterHelper {

    private Context context;

    public TwitterHelper(Context context) {
        this.context = context;
    }

    public void shareOnTwitter(Activity activity, File image) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        share.setPackage("com.twitter.android");
        try {
            // The intent is started from the activity passed in, not the stored context. A device
            // without the app throws ActivityNotFoundException, which is caught below.
            activity.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Twitter is not installed", Toast.LENGTH_LONG).show();
        }
    }
}
