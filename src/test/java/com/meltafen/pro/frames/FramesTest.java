/*
 * Checks the frame catalogue that Frames loads: eight frames, each 100x100, with their part counts
 * and which ones carry a rate type, and parts that lie inside the frame and add up to its area. A
 * second test builds a three-column layout, recolours its border and checks one pixel of the first
 * child's background.
 */
package com.meltafen.pro.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	@Test
	public void framesTxtGivesFramesPartsAndLocks() {
		Frames frames = Frames.getInstance(Robolectric.buildActivity(Activity.class).get());

		// Index i holds the expected part count of the frame with id i.
		int[] partCounts = {1, 2, 2, 3, 3, 4, 5, 6};
		assertEquals(partCounts.length, frames.getFramesCount());
		for (int i = 0; i < partCounts.length; i++) {
			Frame frame = frames.getFrameWithId(i);
			assertEquals(i, frame.getFrame_id());
			assertEquals(100, frame.getWidth());
			assertEquals(100, frame.getHeight());
			assertEquals(partCounts[i], frame.getParts().size());
			// Only frames 6 and 7 are rate frames.
			assertEquals(i >= 6, frame.isWithRate());
			// Parts lie inside the frame and together cover it.
			int area = 0;
			for (FramePart p : frame.getParts()) {
				assertTrue(0 <= p.getStart().x && p.getStart().x < p.getEnd().x && p.getEnd().x <= 100);
				assertTrue(0 <= p.getStart().y && p.getStart().y < p.getEnd().y && p.getEnd().y <= 100);
				area += (p.getEnd().x - p.getStart().x) * (p.getEnd().y - p.getStart().y);
			}
			// The part areas must add up to exactly 100 x 100.
			assertEquals(100 * 100, area);
		}
		assertEquals(Frame.RATE_REVIEW, frames.getFrameWithId(6).getRateType());
		assertEquals(Frame.RATE_GET_INSTALIKES, frames.getFrameWithId(7).getRateType());
		// Part 5 of frame 7 is the bottom-right cell, from (67, 50) to (100, 100).
		FramePart last = frames.getFrameWithId(7).getParts().get(5);
		assertEquals(67, last.getStart().x);
		assertEquals(50, last.getStart().y);
		assertEquals(100, last.getEnd().x);
		assertEquals(100, last.getEnd().y);
	}

	@Test
	public void aNewBorderColourKeepsTheLastColumnInsideTheFrame() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// at 300 px the third column starts at 201 and is 100 wide
		FramesLayout layout = new FramesLayout(activity, Frames.getInstance(activity).getFrameWithId(4), false, 4, true, 300, 300, null, false, null, 0, false);
		layout.setBorderColor(Color.BLUE);
		// The first child's background bitmap is read after setBorderColor has redrawn it.
		Bitmap background = ((BitmapDrawable) layout.getChildAt(0).getBackground()).getBitmap();
		// The pixel at x 299, y 150 of that bitmap must stay transparent after the recolour.
		assertEquals(Color.TRANSPARENT, background.getPixel(299, 150));
	}
}
