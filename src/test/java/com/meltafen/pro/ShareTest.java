/*
 * Checks sharing from the Finish and Preview pages to Facebook, Vine and mail apps, with the
 * render replaced by a video that the app's own ffmpeg writes where the render would put its file.
 * openPage prepares an optional one-part video project, opens the page, and returns that file. The
 * Vine tests either go the whole way through VideoCutActivity and the post dialog, or swap
 * VineHelper's service for one that throws. Results arrive on background threads, so the waits
 * poll for a toast while idle both sleeps for real and advances the paused main looper.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.share.model.ShareVideoContent;
import com.ikimuhendis.vine4j.VineService;
import com.ikimuhendis.vine4j.util.FileProgressEntity;
import com.meltafen.pro.utils.FileMover;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.utils.VineHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J15, J16, J19: sharing from Finish and Preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    /**
     * The app's install path for ffmpeg, used both as the copy target and as the binary that
     * writes the rendered file.
     */
    private static final String FFMPEG = "/data/data/com.meltafen.pro/ffmpeg";
    private MainActivity main;

    @Before
    public void openApp() {
        // Both fields are static and survive between tests, so each test starts on the home page
        // with frame 0 chosen.
        MainActivity.current_page = 0;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.lastFrameSelected = 0;
    }

    @Test
    public void finishSharesTheRenderedVideoOnFacebook() throws Exception {
        File rendered = openPage(true, false);
        main.findViewById(R.id.facebook).performClick();
        assertEquals(Uri.fromFile(rendered), ((ShareVideoContent) main.shareDialog.shownContent).video.localUrl);
    }

    @Test
    public void vineFromPreviewPostsTheCutVideo() throws Exception {
        File rendered = openPage(true, true);
        // The cut file sits beside the render with _vine added, e.g. .../video.mp4 gives
        // .../video_vine.mp4.
        String cutPath = rendered.getPath().replace(".mp4", "_vine.mp4");
        // The shadow retriever has no real decoder, so the rendered file is given an 8000 ms
        // length and the cut file a frame at 1000 µs.
        ShadowMediaMetadataRetriever.addMetadata(rendered.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(cutPath, 1000, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // With a session key stored, the tap goes straight on to cutting and posting and does not
        // ask for a sign-in.
        VineHelper.setSessionKey(main, "signed in earlier");
        main.findViewById(R.id.vine).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(main).getNextStartedActivityForResult();
        VideoCutActivity cutter = Robolectric.buildActivity(VideoCutActivity.class, cut.intent).setup().get();
        cutter.findViewById(R.id.ok).performClick();
        // The cut runs the real ffmpeg in the background; this waits up to 600 rounds of idle(50)
        // for the activity to finish.
        for (int i = 0; i < 600 && !cutter.isFinishing(); i++)
            idle(50);
        // Hands the cutter's result back to MainActivity, as the system would for
        // startActivityForResult.
        shadowOf(main).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPost).performClick();
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++)
            idle(50);
        assertEquals("Uploaded!", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("VineService");
        // The last log line from the VineService tag must name the cut file, not the full render.
        assertTrue(posts.get(posts.size() - 1).msg.startsWith("post " + cutPath + " "));
    }

    @Test
    public void vineLoginIgnoresEmptyFieldsAndStaysOpenWhenItFails() {
        new VineHelper(main).postVideoToVine("/sdcard/clip_vine.mp4");
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.email)).setText("me@example.com");
        // With the password empty, the tap does nothing: the same login dialog is still the latest
        // one.
        login.findViewById(R.id.login).performClick();
        assertSame(login, ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
            idle(50);
        // A failed sign-in is reported in a toast that names the email, keeps the dialog open and
        // stores no session key.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not sign in me@example.com"));
        assertTrue(login.isShowing());
        assertNull(VineHelper.getSessionKey(main));
    }

    @Test
    public void vineWithNoFrameChosenIgnoresTheTap() {
        // -1 stands for no frame chosen before the Finish page opens.
        MainActivity.lastFrameSelected = -1;
        main.finishPage();
        idle(1000);
        View vine = main.findViewById(R.id.vine);
        long t = SystemClock.uptimeMillis();
        // A real down and up touch pair is sent instead of performClick, so the view's touch
        // handling runs as it would for a finger tap.
        vine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        vine.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** A Vine client whose sign-in and uploads fail with exceptions that carry no message. */
    private VineHelper failingVine() {
        VineHelper helper = new VineHelper(main);
        // Replaces VineHelper's private vine field by reflection; both overrides throw a
        // NullPointerException whose getMessage is null.
        ReflectionHelpers.setField(helper, "vine", new VineService() {
            @Override
            public String authenticate() {
                throw new NullPointerException();
            }

            @Override
            public String uploadVideo(String path, long timestamp, FileProgressEntity.ProgressListener listener) {
                throw new NullPointerException();
            }
        });
        return helper;
    }

    @Test
    public void vineSignInFailureWithNoMessageIsShown() {
        failingVine().postVideoToVine("/sdcard/clip_vine.mp4");
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.email)).setText("me@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        failureIsShown(login);
    }

    @Test
    public void vineUploadFailureWithNoMessageIsShown() {
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip_vine.mp4", 1000, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        VineHelper.setSessionKey(main, "signed in earlier");
        failingVine().postVideoToVine("/sdcard/clip_vine.mp4");
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.buttonPost).performClick();
        failureIsShown(share);
    }

    /** Waits for the toast: a failure with no message is shown by its name, and the dialog stays open. */
    private static void failureIsShown(Dialog dialog) {
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++)
            idle(50);
        // A failure with no message is shown by its class name, as the exception's toString gives
        // it.
        assertEquals("java.lang.NullPointerException", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sendMailOffersOnlyMailApps() throws Exception {
        openPage(false, false);
        // Three fake apps that all answer ACTION_SEND for JPEG images; the checks below expect
        // only mailer and post to be offered.
        String[][] apps = {{"com.example.mailer", ".Compose"}, {"com.example.chat", ".Share"}, {"com.example.post", ".EmailActivity"}};
        for (String[] app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            info.activityInfo.name = app[0] + app[1];
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
        }
        main.findViewById(R.id.email).performClick();

        // The chooser carries the first mail app's intent under EXTRA_INTENT and the rest under
        // EXTRA_INITIAL_INTENTS.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.example.mailer", first.getPackage());
        assertEquals(1, others.length);
        assertEquals("com.example.post", ((Intent) others[0]).getPackage());
        // The attachment must be a real file on disk.
        assertTrue(new File(((Uri) first.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    /** Frame 0 with a clip (video) or empty (photo) on Finish or Preview; for a video, a clip where the render writes. */
    private File openPage(boolean video, boolean preview) throws Exception {
        // The app's own ffmpeg asset is copied out with FileMover, so the process started below
        // can run it.
        new FileMover(main.getAssets().open("armeabi-v7a/ffmpeg"), FFMPEG).moveIt();
        if (video) {
            // One video part covering a 480×480 area at 0,0 with the clip as both its picture and
            // its video.
            JSONObject part = new JSONObject("{video:true,top_margin:0,left_margin:0,width:480,height:480,audio_volume:1,"
                    + "border_width:0,color:-1,order:'',volume:1,video_duration:8000,override:false,rotation:0,videoHasAudio:false,"
                    + "extension:'',audioStartTime:-1,audioEndTime:-1,bitmap_uri:'/sdcard/clip.mp4',video_uri:'/sdcard/clip.mp4'}");
            Utils.setDatas(main, new JSONObject().put("frameID", 0).put("audioPath", "").put("isSequentially", false)
                    .put("datas", new JSONArray().put(part)).toString());
        }
        if (preview)
            main.previewPage();
        else
            main.finishPage();
        idle(1000);
        // The page's fragment is tagged "finish" for both pages; its private videoFile is where
        // the render would write.
        File rendered = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("finish"), "videoFile");
        if (video)
            assertEquals(0, new ProcessBuilder(FFMPEG, "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=8:size=160x160:rate=10",
                    "-pix_fmt", "yuv420p", rendered.getPath()).inheritIO().start().waitFor());
        return rendered;
    }

    private static void idle(long ms) {
        try {
            // Sleeps a tenth of ms in real time so background threads progress, then moves the
            // looper clock by the full ms: idle(50) sleeps 5 ms and advances 50 ms.
            Thread.sleep(ms / 10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }
}
