/*
 * Checks, under Robolectric, that the Instagram and Twitter share helpers each start an
 * ACTION_SEND intent aimed at that app's package, with the expected MIME type and the file's Uri
 * as EXTRA_STREAM.
 */
package com.meltafen.pro.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareHelpersTest {

    @Test
    public void handsTheFileOnToTheApp() {
        // A bare created Activity is enough, since Robolectric records the activities it starts
        // instead of launching them.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File video = new File("/sdcard/Meltafen/Videos/v1.mp4");

        InstagramHelper.shareOnInstagram(activity, video, true);
        Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        File picture = new File("/sdcard/data/pics/picture1.jpg");
        new TwitterHelper(activity).shareOnTwitter(activity, picture);
        // getNextStartedActivity takes the oldest recorded intent off the queue, so this call
        // yields the Twitter intent, not the Instagram one read above.
        sent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
