/*
 * Runs VideoCutActivity on a clip made by the host ffmpeg and checks the result it returns: a
 * 480×480 cut of 6 seconds named with _vine beside the source, or a cancelled result when the clip
 * is gone. cut builds the activity with the clip as intent data, taps OK and waits until the
 * activity finishes; RenderTest supplies the install, clip, probe and idle helpers.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

	/** Opens the cut screen on a clip and taps OK; the clip is deleted first if asked. */
	private static Activity cut(String clip, boolean deleted) throws Exception {
		RenderTest.installFfmpeg();
		Activity cut = Robolectric.buildActivity(VideoCutActivity.class, new Intent().setData(Uri.parse(clip))).setup().get();
		// Deleting the clip after setup, once the activity has its path, makes the cut fail at OK.
		if (deleted)
			new File(clip).delete();
		cut.findViewById(R.id.ok).performClick();
		// Waits up to 600 rounds of 100 ms for the background cut to finish the activity.
		for (int i = 0; i < 600 && !cut.isFinishing(); i++) {
			Thread.sleep(100);
			RenderTest.idle();
		}
		return cut;
	}

	@Test
	public void okCutsSixSecondsAt480AndReturnsThePath() throws Exception {
		Activity cut = cut(RenderTest.clip("render.mp4", 8f, "160x120"), false);
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		String vine = shadowOf(cut).getResultIntent().getDataString();
		assertTrue(vine, vine.endsWith("/render_vine.mp4"));
		String[] video = RenderTest.probe(vine);
		assertEquals("480", video[0]);
		assertEquals("480", video[1]);
		// An 8 s clip is cut to 6 s, allowing 0.2 s of encoder rounding.
		assertEquals(6.0, Double.parseDouble(video[2]), 0.2);
	}

	@Test
	public void a3gpClipIsKeptAndCutBesideIt() throws Exception {
		String clip = RenderTest.clip("camera.3gp", 8f, "160x120");
		Activity cut = cut(clip, false);
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		// The .3gp source is kept, and its cut gets the _vine.mp4 name in place of its own
		// extension.
		assertTrue(new File(clip).exists());
		String vine = shadowOf(cut).getResultIntent().getDataString();
		assertTrue(vine, vine.endsWith("/camera_vine.mp4"));
		assertEquals("480", RenderTest.probe(vine)[0]);
	}

	@Test
	public void aFailedCutReturnsCancelled() throws Exception {
		Activity cut = cut(RenderTest.clip("gone.mp4", 8f, "160x120"), true);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
		// A failed cut still returns an intent, but with no data.
		assertNull(shadowOf(cut).getResultIntent().getData());
	}
}
