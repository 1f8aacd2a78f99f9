/*
 * Runs the splash screen as a cold start and checks which activities it starts, that it installs
 * ffmpeg, and how it behaves when the ffmpeg asset for the device's ABI is missing. launch polls
 * the splash until it finishes and drains its started intents. home then builds MainActivity and
 * checks that the home page and its frame grid appear.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.GridView;

import com.meltafen.pro.fragment.HomeFragment;
import com.meltafen.pro.frames.FramesLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs the splash until it finishes; returns the names of the activities it started. */
	private List<String> launch() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		List<String> started = new ArrayList<String>();
		// Up to 300 rounds of 50 ms real time plus 100 ms of looper time, so the splash's
		// background copy and its delayed start can finish.
		for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		// Drains every intent the splash started, in the order it started them.
		for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; )
			started.add(next.getComponent().getClassName());
		return started;
	}

	private MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		GridView grid = (GridView) main.findViewById(R.id.gridFrames);
		assertTrue(grid.getChildCount() > 0);
		// The home grid's cells are FramesLayout previews of the frames.
		assertTrue(grid.getChildAt(0) instanceof FramesLayout);
		return main;
	}

	@Test
	public void firstLaunchShowsIntroOverHomeNextGoesHome() throws Exception {
		File ffmpeg = new File("/data/data/com.meltafen.pro/ffmpeg");
		// Rounded down to a whole second so a file time kept with coarser precision still compares
		// as not earlier.
		long before = System.currentTimeMillis() / 1000 * 1000;
		// A new process: no page shown yet.
		MainActivity.current_page = 0;

		List<String> first = launch();
		assertTrue(ffmpeg.canExecute() && ffmpeg.lastModified() >= before);
		// A first launch starts two activities, MainActivity and the intro screens.
		assertEquals(2, first.size());
		assertTrue(first.contains(MainActivity.class.getName()) && first.contains(IntroScreensActivity.class.getName()));
		MainActivity main = home();

		// The user leaves the app from the home page.
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// After leaving from home, a second launch starts only MainActivity and shows no intro.
		assertEquals(Arrays.asList(MainActivity.class.getName()), launch());
		home();
	}

	@Test
	public void missingAssetKeepsTheDataAndSaysSo() throws Exception {
		// a device whose ABI has no ffmpeg in the app
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kept.txt");
		// createNewFile returns true only when it made a new file, so kept.txt is known to be
		// fresh.
		assertTrue(kept.createNewFile());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("Some of the app's files are missing, please install it again!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The error path must leave existing app files in place.
		assertTrue(kept.exists());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
