/*
 * Checks the locked frames on the home grid: frame 6 unlocks after a store round trip, and frame 7
 * after a store round trip with the partner package installed. tapLockedFrame taps a frame,
 * confirms the lock dialog and returns the store intent MainActivity started for a result. The
 * test then feeds a result back with receiveResult and taps again; lastFrameSelected shows whether
 * the frame opened.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.meltafen.pro.utils.Constants;
import com.meltafen.pro.utils.Utils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4: locked frames of the home grid, unlocked by rating (frame 6) and by the partner app (frame 7). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnlockTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @Test
    public void rateAndPartnerAppRoundTripsUnlockTheirFrames() {
        MainActivity.current_page = 0;
        controller.setup();

        ShadowActivity.IntentForResult store = tapLockedFrame(6);
        // Request code 12 marks the rating round trip; 13 marks the partner app's.
        assertEquals(12, store.requestCode);
        assertEquals(Constants.store_url[Constants.STORE] + "com.meltafen.pro", store.intent.getDataString());
        // Even a cancelled return from the store shows the thanks dialog and unlocks frame 6.
        shadowOf(controller.get()).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Thank you! Your 5 stars and support helps us bring you the best!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapFrame(6);
        assertEquals(6, MainActivity.lastFrameSelected);
        controller.get().onBackPressed();

        store = tapLockedFrame(7);
        assertEquals(13, store.requestCode);
        assertEquals(Constants.store_url[Constants.STORE] + "com.ChupaReskine.InstaSaver", store.intent.getDataString());
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.ChupaReskine.InstaSaver";
        // The partner package is installed before the result arrives, so the check made on return
        // finds it.
        shadowOf(controller.get().getPackageManager()).installPackage(partner);
        shadowOf(controller.get()).receiveResult(store.intent, Activity.RESULT_OK, null);
        tapFrame(7);
        assertEquals(7, MainActivity.lastFrameSelected);
    }

    @Test
    public void rateRoundTripKeepsTheProjectInProgress() {
        MainActivity.current_page = 0;
        controller.setup();
        // A saved project is stored before the round trip; it must come back unchanged after the
        // result.
        String project = "{\"frameID\":2,\"datas\":[]}";
        Utils.setDatas(controller.get(), project);

        ShadowActivity.IntentForResult store = tapLockedFrame(6);
        shadowOf(controller.get()).receiveResult(store.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(project, Utils.getDatas(controller.get()));
    }

    private ShadowActivity.IntentForResult tapLockedFrame(int frame) {
        tapFrame(frame);
        // Confirms the lock dialog, which starts the store activity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    private void tapFrame(int frame) {
        // Reset to -1 so a later assertion proves this tap set it.
        MainActivity.lastFrameSelected = -1;
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        GridView grid = (GridView) controller.get().findViewById(R.id.gridFrames);
        // The frame number serves as both the position and the id of the click.
        grid.performItemClick(grid.getChildAt(frame), frame, frame);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
