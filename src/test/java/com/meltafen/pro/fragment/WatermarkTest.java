/*
 * Covers the watermark page: its text, colour, size and opacity controls, what they store through
 * Utils, the PNG they produce, and how showing the watermark changes what the render receives.
 * pickColour sets a colour through the page's dialog. renderedElements counts the render's
 * elements from the Finish page and then returns to the previous page. Each test starts from
 * BordersTest.editor and opens the watermark tab.
 */
package com.meltafen.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

	/**
	 * Opens the watermark colour dialog, sets the picker and saves. It returns the picker's own
	 * colour, so the tests compare against what was actually applied rather than the colour asked
	 * for.
	 */
	private static int pickColour(MainActivity a, int colour) {
		a.findViewById(R.id.img_view_color).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ColorPicker picker = (ColorPicker) d.findViewById(R.id.cp_watermark);
		picker.setColor(colour);
		d.findViewById(R.id.bt_dialog_color_picker_save).performClick();
		return picker.getColor();
	}

	/** Elements the render gets from the Finish page: VideoRendering drops a trailing element that has no width. */
	private static int renderedElements(MainActivity a) {
		a.findViewById(R.id.txt_view_next).performClick();
		BordersTest.idle();
		ArrayList<FrameView> frames = BordersTest.frame(a).getFrames();
		// For example, three frame views whose last has width 0 give 2.
		int n = frames.size() - (frames.get(frames.size() - 1).getWidth() == 0 ? 1 : 0);
		// Going back leaves the caller on the page it came from, so it can keep editing.
		a.onBackPressed();
		BordersTest.idle();
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textAndColourLandInThePngAndThePrefs() throws Exception {
		MainActivity a = BordersTest.editor(false);
		a.findViewById(R.id.txt_view_watermark).performClick();
		BordersTest.idle();
		((EditText) a.findViewById(R.id.etxt_watermark_text)).setText("Hello frame");
		int picked = pickColour(a, Color.BLUE);
		a.findViewById(R.id.txt_view_next).performClick();
		BordersTest.idle();

		// The stored colour has alpha 255 with the picked red, green and blue.
		assertEquals("Hello frame", Utils.getWatrmarkText(a));
		assertEquals(Color.argb(255, Color.red(picked), Color.green(picked), Color.blue(picked)), Utils.getWatrmarkColor(a));
		assertTrue(Utils.getWatermarkSize(a).getWidth() > 0);
		// decodeFile needs java.io opened to Robolectric on Java 17; a stream does not.
		Bitmap png = BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(new File(Utils.getWatermarkPath(a)).toPath())));
		// Scans every pixel of the decoded PNG; at least one must equal the picked colour made
		// fully opaque.
		boolean hasColour = false;
		for (int x = 0; x < png.getWidth(); x++)
			for (int y = 0; y < png.getHeight(); y++)
				hasColour |= png.getPixel(x, y) == (picked | 0xFF000000);
		assertTrue(hasColour);
	}

	@Test
	public void shownTheRenderGetsOneMoreElement() throws Exception {
		MainActivity a = BordersTest.editor(true);
		// The element count before the watermark is shown is the baseline for the check at the
		// end.
		int off = renderedElements(a);
		a.findViewById(R.id.txt_view_watermark).performClick();
		BordersTest.idle();
		// This toggle turns the watermark display on, as isEnableWatermark confirms after the page
		// is left.
		a.findViewById(R.id.img_view_display_watermark).performClick();
		a.findViewById(R.id.txt_view_next).performClick();
		BordersTest.idle();
		assertTrue(Utils.isEnableWatermark(a));
		assertEquals(off + 1, renderedElements(a));
	}

	@Test
	public void sizeStepsTenPercentAndOpacityKeepsTheColour() throws Exception {
		MainActivity a = BordersTest.editor(false);
		a.findViewById(R.id.txt_view_watermark).performClick();
		BordersTest.idle();
		TextView text = (TextView) a.findViewById(R.id.tv_watermark_text);
		// Each step scales the current size by ten percent: 40 grows to 44, then 44 shrinks to
		// 39.6 rather than going back to 40.
		a.findViewById(R.id.img_view_increment_watermark_size).performClick();
		assertEquals(44f, Utils.getWatrmarkTextSize(a), 0.01f);
		a.findViewById(R.id.img_view_decrement_watermark_size).performClick();
		assertEquals(39.6f, Utils.getWatrmarkTextSize(a), 0.01f);
		// The preview text takes the same size as the stored value.
		assertEquals(39.6f, text.getTextSize(), 0.01f);

		((SeekBar) a.findViewById(R.id.seekbar_opacity)).setProgress(200);
		// Progress 200 becomes the alpha of the stored colour, here over red.
		assertEquals(Color.argb(200, 255, 0, 0), Utils.getWatrmarkColor(a));
		int picked = pickColour(a, Color.BLUE);
		// Picking a new colour keeps the alpha of 200 set by the opacity bar.
		assertEquals(Color.argb(200, Color.red(picked), Color.green(picked), Color.blue(picked)), Utils.getWatrmarkColor(a));
		// The preview text is drawn in exactly the stored colour, alpha included.
		assertEquals(Utils.getWatrmarkColor(a), text.getCurrentTextColor());
	}
}
