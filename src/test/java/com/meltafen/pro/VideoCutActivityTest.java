package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

	@Test
	public void okCutsSixSecondsAt480AndReturnsThePath() throws Exception {
		RenderTest.installFfmpeg();
		String clip = RenderTest.clip("render.mp4", 8f, "160x120");
		Activity cut = Robolectric.buildActivity(VideoCutActivity.class, new Intent().setData(Uri.parse(clip))).setup().get();

		cut.findViewById(R.id.ok).performClick();
		for (int i = 0; i < 600 && !cut.isFinishing(); i++) {
			Thread.sleep(100);
			RenderTest.idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		String vine = shadowOf(cut).getResultIntent().getDataString();
		assertTrue(vine, vine.endsWith("/render_vine.mp4"));
		String[] video = RenderTest.probe(vine);
		assertEquals("480", video[0]);
		assertEquals("480", video[1]);
		assertEquals(6.0, Double.parseDouble(video[2]), 0.2);
	}
}
