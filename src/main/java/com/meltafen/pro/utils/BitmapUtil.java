package com.meltafen.pro.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding scale, JPEG writing, video stills and plain stream to file copies.
 */
public class BitmapUtil {

    /**
     * The largest power of two that, as inSampleSize, keeps the decoded picture at least the
     * required size; 1 when the source is already smaller.
     */
    public static int getScale(int srcWidth, int srcHeight, int requiredWidth, int requiredHeight) {
        int scale = 1;
        // Required sizes of zero or less count as 1. For example, a 4000x3000 source with 1000x700
        // required: 2 gives 2000x1500 and 4 gives 1000x750, but 8 would give 500 wide, so the
        // result is 4.
        while (srcWidth / (scale * 2) >= Math.max(requiredWidth, 1)
                && srcHeight / (scale * 2) >= Math.max(requiredHeight, 1)) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * Writes the bitmap as a JPEG; a failure is only logged.
     */
    public static void writeFile(Bitmap bitmap, File file) {
        try {
            writeFileJPG(bitmap, file);
        } catch (IOException e) {
            Log.e("BitmapUtil", "writeFile " + file, e);
        }
    }

    /**
     * Writes the bitmap as a JPEG at full quality, creating the folders it goes in.
     */
    public static void writeFileJPG(Bitmap bitmap, File file) throws IOException {
        // getParentFile is null for a bare file name, so the file must be given with a folder in
        // its path.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // 100 is the top of compress's 0 to 100 quality scale, so the least compression is
            // used.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            // Closed even when compress throws, so the file handle is not left open.
            out.close();
        }
    }

    /**
     * Copies the stream byte for byte to the file (pictures and videos alike) and closes it.
     */
    public static void writeIStoFile(InputStream is, String path) throws IOException {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            // The input stream is closed even when the output file can't be opened.
            is.close();
        }
    }

    /**
     * The video's frame at the given time in microseconds (as MediaMetadataRetriever counts),
     * or null when the file can't be read.
     */
    public static Bitmap videoFrame(String path, long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With one argument a nearby key frame is returned, not necessarily the exact time;
            // null if there is none.
            return retriever.getFrameAtTime(time);
        } catch (RuntimeException e) {
            Log.e("BitmapUtil", "videoFrame " + path, e);
            return null;
        } finally {
            // release is guarded so an exception there can't replace the frame already being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("BitmapUtil", "release", e);
            }
        }
    }
}
