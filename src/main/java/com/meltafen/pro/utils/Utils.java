/*
 * Static helpers shared across the app: bitmap decoding at reduced size, get/set pairs over one
 * SharedPreferences file named by R.string.PREFS, files written to and cleared from external
 * storage, an encrypted error-log export, two modal dialogs, capture of a view as a bitmap, view
 * ID generation and screen-size checks. Each preference setter commits synchronously. Its matching
 * getter returns a default when the key was never written, so callers can read before any write.
 * The only in-memory state is the ID counter that generateViewId uses on older platforms;
 * everything else lives in preferences or on disk. writeErrorLogToFile writes a plain log and
 * passes its path to encrypt, which reads that file, writes the ciphertext to a second file and
 * deletes the plain one.
 */
package com.meltafen.pro.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltafen.pro.R;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.view.GrotesqueMediumTextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    /**
     * Decodes in two passes. With inJustDecodeBounds set, the first call fills only outWidth and
     * outHeight and allocates no pixels. BitmapUtil.getScale then turns those sizes and the
     * requested size into inSampleSize for the real decode. The decoder subsamples by that factor,
     * so a sample size of 2 on a 2000x1000 resource yields about 1000x500.
     */
    @SuppressWarnings("SuspiciousNameCombination")
        public static Bitmap getBitmap(int resource_id, Resources res,
        int requiredWidth, int requiredHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resource_id, options);
            options.inSampleSize = BitmapUtil.getScale(options.outWidth,
                    options.outHeight, requiredWidth, requiredHeight);
            // This flag must be reset; while it is set, the decode returns null and only fills the
            // bounds.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resource_id, options);
        }

    /**
     * Same two-pass decode for a file path. If the path cannot be decoded, the bounds pass leaves
     * outWidth and outHeight at -1 and the final decode returns null.
     */
    public static Bitmap getBitmap(String path,  int requiredWidth,
                                   int requiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtil.getScale(options.outWidth,
                options.outHeight, requiredWidth, requiredHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns an empty string when nothing has been saved under this key.
     */
    public static String getDatas(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        String data = prefs.getString("selected_data", "");
        return data;
    }

    public static void setDatas(Context context, String datas) {
        // commit writes to disk before returning; its boolean success result is not checked here
        // or in the other setters.
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("selected_data", datas);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reads as first use until setFirstUse(context, false)
     * has been committed.
     */
    public static boolean getFirstUse(Context context){
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        boolean data = pref.getBoolean("first_use", true);
        return data;
    }

    public static void setFirstUse(Context context, boolean data){
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("first_use", data);
        editor.commit();
    }

    /**
     * Defaults to false until setInstaDialog stores true.
     */
    public static boolean getInstaDialog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        boolean data = pref.getBoolean("insta_dialog", false);
        return data;
    }

    public static void setInstaDialog(Context context, boolean data) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("insta_dialog", data);
        editor.commit();
    }

    public static boolean getRate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        boolean data = pref.getBoolean("rated", false);
        return data;
    }

    /**
     * Only ever stores true; no method in this class sets the flag back to false.
     */
    public static void setRate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rated", true);
        editor.commit();
    }

    /**
     * Defaults to false until setGetInstaLiked stores true.
     */
    public static boolean getGetInstaLiked(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        boolean data = pref.getBoolean("get_insta_liked", false);
        return data;
    }

    /**
     * Like setRate, this is a one-way flag.
     */
    public static void setGetInstaLiked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("get_insta_liked", true);
        editor.commit();
    }

    /**
     * Returns -1 when no width has been stored, so callers can tell an unset width from a real
     * one.
     */
    public static int getFrameWidth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        int width = prefs.getInt("frame_width", -1);
        return width;
    }

    public static void setFrameWidth(Context context, int width) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("frame_width", width);
        editor.commit();
    }

    /**
     * Defaults to frame id 1 when none has been stored.
     */
    public static int getCurrentProjectFrameId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        int frameId = prefs.getInt("frame_id", 1);
        return frameId;
    }

    public static void setCurrentProjectFrameId(Context context, int frameId) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("frame_id", frameId);
        editor.commit();
    }

    public static boolean HaveNetworkConnection(Context context) {
        boolean HaveConnectedWifi = false;
        boolean HaveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Only the WIFI and MOBILE type names count. Any other network type leaves the result
        // false even when it is connected, and an empty list also returns false.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    HaveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    HaveConnectedMobile = true;
        }
        return HaveConnectedWifi || HaveConnectedMobile;
    }

    public static File writeToFile(Bitmap bitmap, Context mContext) {
        File file = null;

        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole JPEG, at quality 100, is held in memory before any file is touched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // The base folder is the external storage root, then data, then a name taken from
            // resources. mkdirs also creates any missing parent levels.
            String mBaseFolderPath = Environment.getExternalStorageDirectory().toString()
                    + File.separator
                    + "data" + File.separator
                    + mContext.getString(R.string.text_video_write_to_file) ;
            {
                File file1 = new File(mBaseFolderPath);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
            }
            // The name uses whole seconds since the epoch, so 5432 ms gives picture5.jpg. Two
            // calls within the same second therefore target the same path, and the later call
            // replaces the earlier file through the delete below.
            String mFilePath =  mBaseFolderPath
                    + File.separator
                    + "picture"
                    + Calendar.getInstance().getTimeInMillis() / 1000 + ".jpg";

            file = new File(mFilePath);

            if (file.exists()) {

                file.delete();
            }
            // Write errors are only printed; the File reference is returned even if no bytes
            // reached it.
            try {
                file.createNewFile();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Does nothing when the path does not exist; the boolean result of delete is ignored.
     */
    public static void deleteTemporayFile(String url) {
        File file = new File(url);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Uses the image folder resource, which is a different resource from the one writeToFile uses.
     */
    public static void deleteAllJPGS(Context mContext){
        String mBaseFolderPath = Environment.getExternalStorageDirectory().toString()
                + File.separator
                + "data" + File.separator
                + mContext.getString(R.string.text_image_write_to_file);
        {
            File file1 = new File(mBaseFolderPath);
            if (!file1.exists()) {
                // mkdir creates only the last level. If the data parent is missing, the folder is
                // not created, isDirectory below is false and the first sweep is skipped.
                file1.mkdir();
            }
        }
        if (new File(mBaseFolderPath).isDirectory()) {
            String[] children = new File(mBaseFolderPath).list();
            // The sweep is not recursive: only .jpg and .jpeg entries directly inside the folder
            // are removed, and other files and subfolders stay.
            for (int i = 0; i < children.length; i++){
                String filename = children[i];
                if (filename.endsWith(".jpeg") || filename.endsWith(".jpg")) {
                    new File(new File(mBaseFolderPath), filename).delete();
                }
            }
        }

        // Every entry in the pics subfolder is removed whatever its extension, and then the folder
        // itself is removed.
        mBaseFolderPath = Environment.getExternalStorageDirectory().toString()
                + File.separator
                + "data" + File.separator
                + mContext.getString(R.string.text_image_write_to_file)
                 + File.separator + "pics";

        File file1 = new File(mBaseFolderPath);
        if (file1.exists()) {
            String[] children = file1.list();
            for (int i = 0; i < children.length; i++){
                String filename = children[i];
                new File(new File(mBaseFolderPath), filename).delete();
            }
            // Deleting the folder succeeds only once it is empty, so a nested subdirectory that
            // still holds files keeps it in place.
            file1.delete();
        }
    }

    /**
     * Writes the log text as UTF-8 to log.txt at the external storage root, replacing earlier
     * content, and returns the path of the encrypted copy. If the cipher cannot be set up, it
     * returns the plain log's path instead. IOExceptions from either step reach the caller.
     */
    public static String writeErrorLogToFile(StringBuilder log) throws IOException {
        File logFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "log.txt");
        // createNewFile does nothing if the file already exists; the FileOutputStream below
        // truncates it either way.
        logFile.createNewFile();
        FileOutputStream fOut = new FileOutputStream(logFile);
        OutputStreamWriter myOutWriter = new OutputStreamWriter(new BufferedOutputStream(fOut), "utf-8");
        try {
            for (int i = 0; i < log.length(); i++){
                myOutWriter.write(log.charAt(i));
            }
            // The flush pushes the buffered bytes through, and close in the finally block releases
            // the file even if a write throws.
            myOutWriter.flush();
        } finally {
            myOutWriter.close();
        }

        try {
            return encrypt(logFile.getAbsolutePath());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return logFile.getAbsolutePath();
    }

    /**
     * Streams the file at path through an AES cipher into logError.txt at the external storage
     * root, deletes the source file and returns the new path. The transformation string names only
     * the algorithm, so the mode and padding are the provider's defaults.
     */
    @SuppressLint("TrulyRandom")
    static String encrypt(String path) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        FileInputStream fis = new FileInputStream(path);
        File logFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "logError.txt");
        logFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(logFile.getAbsoluteFile());
        SecretKeySpec sks = new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(),
                "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        int b;
        // Reads at most 8 bytes per pass. b is the count actually read, so a short final read
        // writes only those bytes.
        byte[] d = new byte[8];
        while ((b = fis.read(d)) != -1) {
            cos.write(d, 0, b);
        }
        cos.flush();
        // Closing the CipherOutputStream runs the cipher's final step, which emits the last padded
        // block; flush alone would leave that block pending.
        cos.close();
        fis.close();
        // The plain file is removed only after the encrypted copy is closed. If any step above
        // throws, the plain file stays on disk.
        new File(path).delete();
        return logFile.getAbsolutePath();
    }

    /**
     * With nothing saved, the empty default is not valid JSON, so this throws JSONException until
     * setMoreAppsData has run.
     */
    public static JSONArray getMoreAppsData(Context context) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        String data = prefs.getString("more_apps", "");
        return new JSONArray(data);
    }

    /**
     * Stored as the array's JSON text, which getMoreAppsData parses back.
     */
    public static void setMoreAppsData(Context context, JSONArray data) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("more_apps", data.toString());
        editor.commit();
    }

    /**
     * Defaults to 6 when no length has been stored.
     */
    public static int getVideoLength(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        int videoLength = prefs.getInt("video_length", 6);
        return videoLength;
    }

    public static void setVideoLength(Context context, int videoLength) {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("video_length", videoLength);
        editor.commit();
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the fixed package name is not
     * installed; that exception is the only path on which the result stays false.
     */
    public static boolean isGetInstaLikesInstalled(Context context) {
        boolean installed = false;
        try {
            context.getPackageManager().getApplicationInfo("com.ChupaReskine.InstaSaver", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {}
        return installed;
    }

    /**
     * Copies the view's drawing cache into a separate bitmap. Caching is turned on with a
     * transparent background for the duration, and both settings are restored on every return
     * path. Returns null, after logging, when no cache bitmap can be built.
     */
    public static Bitmap getViewBitmap(TextView v) {
        // Clearing focus and the pressed state keeps those highlights out of the captured image.
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built with a non-transparent background is discarded so that the rebuild picks
        // up the transparent one.
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e("utils.getViewBitmap", "failed getViewBitmap(" + v + ")", new RuntimeException());
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        // A copy is needed because destroyDrawingCache below releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Stores the flag that isEnableWatermark reads.
     */
    public static void enableWaterMark(Context context, boolean isEnabled) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enable_watermark", isEnabled);
        editor.commit();
    }

    public static boolean isEnableWatermark(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        boolean defaultVolue = false;
        // The default is true only when this fixed package literal contains free. It does not, so
        // an unset flag reads as false.
        if ("com.meltafen.pro".contains("free")){
            defaultVolue = true;
        }
        return prefs.getBoolean("enable_watermark", defaultVolue);
    }

    public static void setWatermarkColor(Context context, int color) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("watermark_color", color);
        editor.commit();
    }

    /**
     * Defaults to Color.RED.
     */
    public static int getWatrmarkColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        return prefs.getInt("watermark_color", Color.RED);
    }


    public static void setWatermarkTextSize(Context context, float size) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("watermark_text_size", size);
        editor.commit();

    }

    /**
     * Defaults to 40 when no size has been stored.
     */
    public static float getWatrmarkTextSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        return prefs.getFloat("watermark_text_size", 40f);
    }

    public static void setWatermarkText(Context context, String text) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("watermark_text", text);
        editor.commit();
    }

    /**
     * Falls back to a fixed hashtag text when no text has been saved.
     */
    public static String getWatrmarkText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        return prefs.getString("watermark_text", "#MeltafenMix");
    }

    public static void setWatermarkFontType(Context context, String text) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("watermark_font", text);
        editor.commit();
    }

    /**
     * Returns null when no font has been chosen, so callers must handle the absent case.
     */
    public static String getWatrmarkFontType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        return prefs.getString("watermark_font", null);
    }

    /**
     * Shows a full-screen, translucent dialog that cannot be cancelled, so back presses and
     * outside taps do nothing and only the two buttons close it. Each button dismisses the dialog
     * first and then reports to the given manager: true for continue, false for cancel.
     */
    public static void showHeadphoneDetectedDialog(Context context, final DialogResponseManager headPhoneDialogResponseManager){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_headphone_detected_layout);
        dialog.setCancelable(false);

        GrotesqueMediumTextView txtViewContinue = (GrotesqueMediumTextView)dialog.findViewById(R.id.txt_view_headphone_continue);
        txtViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                headPhoneDialogResponseManager.response(true);
            }
        });

        GrotesqueMediumTextView txtViewCancel = (GrotesqueMediumTextView)dialog.findViewById(R.id.txt_view_headphone_cancel);
        txtViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                headPhoneDialogResponseManager.response(false);
            }
        });

        dialog.show();
    }

    /**
     * Informational dialog whose only exit is the OK button, since it cannot be cancelled.
     */
    public static void showCustomTimeAlertDialog(Context context){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_custom_time_alert_layout);
        dialog.setCancelable(false);

        GrotesqueMediumTextView txtViewOk = (GrotesqueMediumTextView)dialog.findViewById(R.id.txt_view_alert_ok);
        txtViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Defaults to 35 by 14 when no size has been saved.
     */
    public static Size getWatermarkSize(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);

        int width = prefs.getInt("watermark_width", 35);
        int height = prefs.getInt("watermark_height", 14);
        Log.i("Size: get", width + "    " + height);
        Size size = new Size(width, height);
        return size;
    }

    /**
     * Both dimensions go through one editor and one commit, so they are written together.
     */
    public static void setWatermarkSize(Context context, int width, int height){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("watermark_width", width);
        editor.putInt("watermark_height", height);
        editor.commit();
        Log.i("Size:", width + "    " + height);
    }

    /**
     * Returns null until setWatermarkPath stores a path.
     */
    public static String getWatermarkPath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_APPEND);
        return prefs.getString("watermark_path", null);
    }

    public static void setWatermarkPath(Context context, String path){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("watermark_path", path);
        editor.commit();
    }

    /**
     * Counter for generateViewId on older platforms. It starts at 1 and wraps back to 1, so 0 is
     * never returned.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Retries without a lock: if another thread changed the counter between get and
            // compareAndSet, the swap fails and the loop reads again. The old value is returned,
            // so a counter at 0x00FFFFFF returns 0x00FFFFFF and stores 1.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }else {
            // From API 17 on, the platform supplies the id and the local counter is never touched.
            return View.generateViewId();
        }
    }

    /**
     * Returns null when no music path is stored under this key.
     */
    public static String getMusicPath(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_APPEND);
        return prefs.getString("music_path", null);
    }

    /**
     * Read back by isEnablePlayMusic, which defaults to false.
     */
    public static void saveIsPlayMusic(Context context, boolean isPlayMusic) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("music_play_music", isPlayMusic);
        editor.commit();
        Log.i("saveIsPlayMusic", "" + isPlayMusic);
    }

    public static boolean isEnablePlayMusic(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        Log.i("isEnablePlayMusic", "" + prefs.getBoolean("music_play_music", false));
        return prefs.getBoolean("music_play_music", false);
    }

    /**
     * Read back by isAddMusicToVideo, which defaults to false.
     */
    public static void addMusicToVideo(Context context, boolean addMusic){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("add_music_to_video", addMusic);
        editor.commit();
        Log.i("testAudio add", "" + addMusic);
    }

    public static boolean isAddMusicToVideo(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_WORLD_READABLE);
        Log.i("testAudio get", "" + prefs.getBoolean("add_music_to_video", false));
        return prefs.getBoolean("add_music_to_video", false);
    }

    /**
     * Writes all seven song fields in one commit, so getSavedSong reads the set that was stored
     * together.
     */
    public static void setSavedSong(Context context, SavedSong savedSong){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("music_saved_tittle", savedSong.getTittle());
        editor.putString("music_saved_author", savedSong.getArtist());
        editor.putString("music_saved_album_id", savedSong.getAlbumId());
        editor.putString("music_saved_path", savedSong.getPath());
        editor.putLong("music_saved_selected_time", savedSong.getSelectedTimeToStart());
        editor.putLong("music_saved_selected_time_end", savedSong.getSelectedTimeToEnd());
        editor.putLong("music_saved_duration", savedSong.getDuration());
        editor.commit();
        Log.i("times set", "STAT: " + savedSong.getSelectedTimeToStart() + "    END:" + savedSong.getSelectedTimeToEnd());
    }

    /**
     * The title acts as the presence marker: when no title is stored, this returns null and
     * ignores any other song keys.
     */
    public static SavedSong getSavedSong(Context context){
        SavedSong savedSong = null;
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
        String musicTittle = prefs.getString("music_saved_tittle", null);
        if (musicTittle != null){
            String musicAuthor = prefs.getString("music_saved_author", null);
            String musicAlbumId = prefs.getString("music_saved_album_id", null);
            String musicSavedPath = prefs.getString("music_saved_path", null);
            long startTime = prefs.getLong("music_saved_selected_time", 0);
            long duration = prefs.getLong("music_saved_duration", 0);
            // The end time falls back to the stored duration, which itself falls back to 0. For
            // example, a duration of 180000 with no end key gives an end of 180000.
            long endTime = prefs.getLong("music_saved_selected_time_end", duration);
            Log.i("times get", "STAT: " + startTime + "    END:" + endTime);
            savedSong = new SavedSong(musicTittle, musicAuthor, musicAlbumId, musicSavedPath, startTime, endTime, duration);
        }
        return savedSong;
    }

    /**
     * Returns 70 percent of the screen width on tablets and 80 percent otherwise, with the
     * fraction dropped. For example, 1080 px gives 864 on a phone and 1600 px gives 1120 on a
     * tablet.
     */
    public static int getDialogWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width;
        if (isTablet(context)) {
            width = (int) (metrics.widthPixels * 0.7);
        } else {
            width = (int) (metrics.widthPixels * 0.8);
        }
        return width;
    }

    /**
     * Masks out the size bits of screenLayout. Large and xlarge both compare at or above LARGE, so
     * both count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
