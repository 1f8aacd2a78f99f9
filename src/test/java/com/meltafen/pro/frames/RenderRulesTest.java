/*
 * Builds frame layouts directly, fills their parts with photos or clips, runs writeVideo and reads
 * the ffmpeg arguments back from the "Command" log. The PART and OVERLAY patterns pull each part's
 * scale, crop and overlay position out of the filter graph. The three-column checks compare those
 * with the FrameView geometry, while the sequential test checks the input offset and the total
 * length. Each rendered file is probed afterwards.
 */
package com.meltafen.pro.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.meltafen.pro.RenderTest;
import com.meltafen.pro.fragment.FinishFragment;
import com.meltafen.pro.utils.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The values writeVideo hands ffmpeg: where each part's window is cut from its media and put on
 * the output, and when each clip starts in the sequential order.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderRulesTest {

	/**
	 * Matches fragments such as "[0:v]scale=210:158,crop=62:196:2:2". It captures the input index,
	 * the scaled width and height, the crop width and height, and the crop x and y, and it allows
	 * negative offsets.
	 */
	private static final Pattern PART = Pattern.compile("\\[(\\d):v\\]scale=(\\d+):(\\d+),crop=(\\d+):(\\d+):(-?\\d+):(-?\\d+)");
	/**
	 * Captures the x and y at which a part is laid on the output.
	 */
	private static final Pattern OVERLAY = Pattern.compile("\\]overlay=(-?\\d+):(-?\\d+)");

	private Activity activity;
	private File out;

	@Before
	public void start() throws Exception {
		// ffmpeg must be in place before any test calls writeVideo.
		RenderTest.installFfmpeg();
		activity = Robolectric.setupActivity(Activity.class);
		out = new File(Environment.getExternalStorageDirectory(), "out.mp4");
	}

	/**
	 * Builds a square layout of the given frame id and side in pixels, with the other constructor
	 * arguments fixed.
	 */
	private FramesLayout frame(int id, int side) {
		return new FramesLayout(activity, Frames.getInstance(activity).getFrameWithId(id), false, id, true, side, side, null, false, null, 0, false);
	}

	/** Renders as VideoRendering does (zero-width watermark view dropped) and gives the command. */
	private List<String> render(FramesLayout layout) {
		// Cleared first so the returned command holds only this render's entries.
		ShadowLog.clear();
		ArrayList<FrameView> views = layout.getFrames();
		if (views.get(views.size() - 1).getWidth() == 0)
			views.remove(views.size() - 1);
		final StringBuilder error = new StringBuilder();
		// Progress is ignored; any ffmpeg log handed to the error callback is collected.
		layout.writeVideo(new FinishFragment.OnProgressUpdate() {
			@Override
			public void onUpdate(int frame, int totalFrames) {
			}
		}, out, new FinishFragment.FFMpegError() {
			@Override
			public void onError(StringBuilder log) {
				error.append(log);
			}
		});
		// A failed render fails the test with the ffmpeg log as the difference shown.
		assertEquals("", error.toString());
		List<String> command = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Command"))
			command.add(item.msg);
		return command;
	}

	// Three columns, each filled with a photo of another shape than its part.
	private void checkThreeColumns(int border) throws Exception {
		// Frame 4 has three columns; at 200 px the border percentage becomes px = 200 * border /
		// 100, e.g. 4 px for border 2 and 0 px for border 0.
		FramesLayout layout = frame(4, 200);
		layout.setBorderWidth(border);
		layout.setVideoDuration(1);
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		// A 120x90 photo has another shape than the tall columns, so each part must be scaled and
		// then cropped.
		BitmapUtil.writeFile(Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888), photo);
		for (int i = 0; i < 3; i++)
			layout.addBitmap(photo.getPath(), i);
		List<String> command = render(layout);
		String graph = command.get(command.indexOf("-filter_complex") + 1);

		int px = 200 * border / 100;
		Matcher part = PART.matcher(graph);
		Matcher overlay = OVERLAY.matcher(graph);
		for (int i = 0; i < 3; i++) {
			// The two matchers advance together, so the i-th crop is paired with the i-th overlay,
			// in the same order as the frame views.
			assertTrue(graph, part.find() && overlay.find());
			FrameView view = layout.getFrames().get(i);
			int x = Integer.parseInt(overlay.group(1)), y = Integer.parseInt(overlay.group(2));
			int cropW = Integer.parseInt(part.group(4)), cropH = Integer.parseInt(part.group(5));
			int cropX = Integer.parseInt(part.group(6)), cropY = Integer.parseInt(part.group(7));
			// edge parts (0 and 2) keep a whole border on the outside and half of the shared one
			if (i == 1) {
				// The middle column loses half the shared border on each side, e.g. px 4 moves it
				// 2 right and narrows it by 4.
				assertEquals(view.getPartLeft() + px / 2, x);
				assertEquals(view.getWidthh() - px, cropW);
			} else {
				// The first column starts a whole border in and the third column half a border in;
				// both lose one and a half borders of width, e.g. 6 for px 4.
				assertEquals(i == 0 ? px : view.getPartLeft() + px / 2, x);
				assertEquals(view.getWidthh() - px * 3 / 2, cropW);
			}
			// Every column starts one border down and loses a border at the top and at the bottom,
			// e.g. height 192 for px 4.
			assertEquals(px, y);
			assertEquals(200 - 2 * px, cropH);
			// the window is cut where the part shows it: the media moves with the window
			assertEquals(x - view.getPartLeft() - view.getLeftMargin(), cropX);
			assertEquals(y - view.getTopMargin(), cropY);
			// The crop window must lie inside the scaled media given by the scale width and
			// height.
			assertTrue(cropX >= 0 && cropX + cropW <= Integer.parseInt(part.group(2)));
			assertTrue(cropY >= 0 && cropY + cropH <= Integer.parseInt(part.group(3)));
			// No part may run past the 200 px output's right edge.
			assertTrue(x + cropW <= 200);
		}
		// probe's first entry is compared with the 200 px width and its third with the 1 s
		// duration.
		String[] video = RenderTest.probe(out.getPath());
		assertEquals("200", video[0]);
		assertEquals(1.0, Double.parseDouble(video[2]), 0.15);
	}

	@Test
	public void edgeAndInnerPartsWithBorder() throws Exception {
		checkThreeColumns(2);
	}

	@Test
	public void edgeAndInnerPartsWithoutBorder() throws Exception {
		checkThreeColumns(0);
	}

	@Test
	public void sequentialOrderDelaysEachClipByThoseBefore() throws Exception {
		// Frame 1 has two parts: a 1 s clip goes on part 0 and a 2 s clip on part 1, both 64x48.
		FramesLayout layout = frame(1, 120);
		layout.addVideo(RenderTest.clip("a.mp4", 1f, "64x48"), null, 0);
		layout.addVideo(RenderTest.clip("b.mp4", 2f, "64x48"), null, 1);
		layout.setSequentially(true);
		// "1 0" plays part 1 first and part 0 after it.
		layout.setOrder("1 0");
		// Durations come from the views in milliseconds, in play order.
		int first = layout.getFrames().get(1).getVideoDuration();
		int second = layout.getFrames().get(0).getVideoDuration();

		List<String> command = render(layout);
		// part 1 plays first; part 0 waits for it
		int input = command.indexOf("-itsoffset");
		// The only -itsoffset delays a.mp4, part 0's input, by the first clip's length in seconds,
		// e.g. 2000 ms gives "2.0".
		assertEquals("" + first / 1000f, command.get(input + 1));
		assertTrue(command.get(input + 3).endsWith("a.mp4"));
		assertEquals(input, command.lastIndexOf("-itsoffset"));
		// The output length -t is the sum of both clips, in seconds.
		assertEquals("" + (first + second) / 1000f, command.get(command.indexOf("-t") + 1));
		assertEquals((first + second) / 1000.0, Double.parseDouble(RenderTest.probe(out.getPath())[2]), 0.2);
	}
}
