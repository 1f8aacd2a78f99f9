/*
 * Drives the main activity through the border settings page under Robolectric. It checks that a
 * chosen border width and colour reach both the saved project data and the frame editor view. The
 * static helpers are also used by the other fragment tests. editor opens frame 0 and can add a
 * photo to its part, frame fetches the editor layout from the holder, and idle runs the main
 * looper so posted work finishes. The test opens the borders tab, raises the width seek bar, picks
 * a colour and moves to the next page before checking.
 */
package com.meltafen.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BordersTest {

	/** Main screen on the frame editor of frame 0 (one part); the part gets a photo if asked. */
	static MainActivity editor(boolean photo) throws Exception {
		// current_page is static and keeps its value between tests run in the same class loader,
		// so it is set before the activity is built.
		MainActivity.current_page = 0;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.selectedFramePage(0);
		// Lets the page switch posted to the main looper finish before the caller looks up the
		// frame layout.
		idle();
		if (photo) {
			// A 64x64 green JPEG is written to external storage and its absolute path is handed to
			// the frame's addBitmap, so part 0 shows a real picture.
			File f = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
			Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.GREEN);
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			frame(a).addBitmap(f.getAbsolutePath(), null);
		}
		return a;
	}

	static FramesLayout frame(MainActivity a) {
		// The editor layout is the first child of the frameHolder group; the cast throws if
		// another view sits there.
		return (FramesLayout) ((ViewGroup) a.findViewById(R.id.frameHolder)).getChildAt(0);
	}

	static void idle() {
		// idleFor moves the paused main looper's clock on by one second and runs every task due by
		// then, including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widthAndColourOnTheBordersPageReachProjectAndEditor() throws Exception {
		MainActivity a = editor(true);
		a.findViewById(R.id.txt_view_borders).performClick();
		idle();
		// The page title confirms the click reached the border settings page before its controls
		// are used.
		assertEquals(a.getString(R.string.border_settings), ((android.widget.TextView) a.findViewById(R.id.txt_view_current_page_title)).getText().toString());

		SeekBar width = (SeekBar) a.findViewById(R.id.seekBarWidth);
		// Three right-arrow key presses move the width seek bar to 5, the value later expected in
		// the project JSON and the editor.
		for (int i = 0; i < 3; i++) {
			width.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		assertEquals(5, width.getProgress());
		a.findViewById(R.id.colorPicker).performClick();
		// The colour button opens an AlertDialog, and getLatestAlertDialog returns the one most
		// recently shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
		picker.setColor(Color.BLUE);
		int picked = picker.getColor();
		// The pick must differ from white, so the later colour checks cannot pass on a white value
		// by chance.
		assertNotEquals(Color.WHITE, picked);
		// Only the positive button applies the picked colour.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Moving to the next page stores the border settings; the project JSON holds a "datas"
		// array whose first entry is part 0.
		a.findViewById(R.id.txt_view_next).performClick();
		idle();
		JSONObject part = new JSONObject(Utils.getDatas(a)).getJSONArray("datas").getJSONObject(0);
		assertEquals(5, part.getInt("border_width"));
		assertEquals(picked, part.getInt("color"));
		FramesLayout shown = frame(a);
		// The next page hosts FrameFragment in content_frame, and its frame layout must already
		// use width 5.
		assertEquals(FrameFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		assertEquals(5, shown.getBorderWidth());
		// the editor draws its lines in that colour, and keeps it for the render
		Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(drawn));
		// Reads the pixel at the horizontal middle, one row below the top, which lies on the top
		// border line at width 5.
		assertEquals(picked, drawn.getPixel(shown.getWidth() / 2, 1));
		assertEquals(picked, shown.getBorderColor());
	}
}
