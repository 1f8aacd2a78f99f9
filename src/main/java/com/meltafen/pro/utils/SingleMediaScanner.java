package com.meltafen.pro.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Starts a media scan of one saved file as it is created, so the picture or video shows up in
 * the gallery; disconnects when the scan is done.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private File file;

    public SingleMediaScanner(Context context, File file) {
        this.file = file;
        // The application context is held, so a pending scan doesn't keep an activity alive.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner go by the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("SingleMediaScanner", path + " -> " + uri);
        // Disconnected after the one scan; the connection is not used again.
        connection.disconnect();
    }
}
