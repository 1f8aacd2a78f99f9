package com.meltafen.pro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the "more apps" icons from their web addresses off the UI thread, keeping each one once
 * loaded.
 */
public class BitmapManagerMoreApps {

    private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    /**
     * Shows the icon at url in the view; a recycled row that asked for another icon meanwhile
     * keeps that one.
     */
    public void loadBitmap(final String url, final ImageView imageView) {
        // The tag is set before the early return, so a load still running for an earlier url finds
        // a different tag and leaves this view alone.
        imageView.setTag(url);
        if (cache.containsKey(url)) {
            imageView.setImageBitmap(cache.get(url));
            return;
        }
        // Cleared so a recycled row doesn't show its previous icon while this one loads.
        imageView.setImageBitmap(null);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e("BitmapManagerMoreApps", "loadBitmap " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Failures are not cached, so the next call for the same url tries the download
                // again.
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
