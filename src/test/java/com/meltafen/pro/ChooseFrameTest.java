/*
 * Drives MainActivity through choosing a frame under Robolectric. A tap on the frame grid opens
 * the length page, and a length plus Next opens the frame editor. Back presses return to the home
 * page. Each test starts from a fresh activity built in startMain, after the static page index is
 * reset. The helpers idle the paused main looper after every action, so queued fragment
 * transactions have run before the assertions read the fragment in content_frame.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.meltafen.pro.fragment.FrameFragment;
import com.meltafen.pro.fragment.HomeFragment;
import com.meltafen.pro.fragment.SelectLengthFragment;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChooseFrameTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private GridView grid;

	@Before
	public void startMain() {
		// A new process: no page shown yet.
		MainActivity.current_page = 0;
		// setup() runs create, start and resume; shown() then idles before looking up the grid, so
		// the home page's views exist by then.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		shown();
	}

	private void shown() {
		idle();
		main = controller.get();
		grid = (GridView) main.findViewById(R.id.gridFrames);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The position and the id passed are both the cell index, so tap(3) stands for frame 3 in the
	 * arguments checked below.
	 */
	private void tap(int cell) {
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		idle();
	}

	@Test
	public void cellOpensLengthPageThenNextOpensItsFrame() {
		tap(3);
		assertTrue(page() instanceof SelectLengthFragment);
		assertEquals(3, page().getArguments().getInt("frameID"));

		GridView lengths = (GridView) main.findViewById(R.id.grid_view_video_length);
		// The click goes to the cell's border image rather than to the grid, so the length page's
		// own click handling makes the choice; cell 1 is the one that yields the 15-second length
		// asserted below.
		lengths.getChildAt(1).findViewById(R.id.img_view_border).performClick();
		idle();
		main.findViewById(R.id.txt_view_next).performClick();
		idle();

		assertTrue(page() instanceof FrameFragment);
		assertEquals(15, Utils.getVideoLength(main));
		// Frame 3 has four parts.
		FramesLayout frame = (FramesLayout) ((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0);
		ViewGroup parts = (ViewGroup) frame.getChildAt(0);
		int frameViews = 0;
		// Other children of the part container are skipped, so the count covers frame parts only.
		for (int i = 0; i < parts.getChildCount(); i++)
			if (parts.getChildAt(i) instanceof FrameView)
				frameViews++;
		assertEquals(4, frameViews);
	}

	@Test
	public void backRightAfterOpeningTheCutterLeavesNoCutter() {
		main.selectedFramePage(3);
		idle();
		main.showAudioCutterFragment("/sdcard/Music/song.mp3", 0, 10000);
		// Back arrives without any idling, while the cutter's transaction is still queued; after a
		// second of idling neither the cutter nor the frame page remains.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(page() instanceof HomeFragment);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("audio"));
	}

	@Test
	public void customLengthAsksForAGivenOneAndLeavesHomesNextAlone() {
		tap(3);
		GridView lengths = (GridView) main.findViewById(R.id.grid_view_video_length);
		// Cell 4 opens a dialog for a custom length, OK is pressed with nothing entered, and Next
		// is clicked before idling.
		lengths.getChildAt(4).findViewById(R.id.img_view_border).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_view_alert_ok).performClick();
		main.findViewById(R.id.txt_view_next).performClick();
		idle();
		assertEquals(main.getString(R.string.please_select_a_length), ShadowToast.getTextOfLatestToast());
		assertTrue(page() instanceof SelectLengthFragment);

		// Back returns home, where Next must leave the home page in place.
		main.onBackPressed();
		idle();
		main.findViewById(R.id.txt_view_next).performClick();
		idle();
		assertTrue(page() instanceof HomeFragment);
	}
}
