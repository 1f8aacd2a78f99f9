/*
 * Resolves a picked uri to a file path by trying three routes in turn: a file uri gives its own
 * path; a document uri (KitKat and later) is mapped by its provider; and any other content uri is
 * queried for the media store's data column. Whenever a route yields no path, the uri's own path
 * is returned instead. getDataColumn runs each query, returns null on any failure and closes its
 * cursor.
 */
package com.meltafen.pro.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Turns a picked content or file uri into the file's path on the device.
 */
public class FileChooser {

    /**
     * The file path behind the uri; when no path can be found, the uri's own path (never null).
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // A document id has the form "type:rest" and is split at the colon. For example,
        // "image:42" gives split[0] "image" and split[1] "42".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
                // "primary:DCIM/x.jpg" lies on the main external storage
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A download id with no colon stays whole in split[0]. An id of "17" therefore
                // queries the public downloads uri with "/17" appended.
                path = getDataColumn(context, Uri.withAppendedPath(
                        Uri.parse("content://downloads/public_downloads"), split[0]), null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // The id's prefix picks the media table. An unknown prefix keeps the general
                // external files table.
                Uri contentUri = MediaStore.Files.getContentUri("external");
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // The row is matched on its _id, which is passed as a selection argument rather
                // than written into the selection text.
                path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }
        // Any route that found nothing, including a failed query, ends here with the uri's path.
        return path != null ? path : uri.getPath();
    }

    /**
     * Returns the data column of the first row. It returns null when the query gives no cursor or
     * no rows, or when it throws; the exception is only logged.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("FileChooser", "getPath " + uri, e);
        } finally {
            // Closing in finally also covers the early return from the first row.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
