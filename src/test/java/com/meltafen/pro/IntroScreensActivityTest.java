/*
 * Checks the intro pager. Each of its three pages sets the step, message and title texts, and a
 * radio group both follows the page and moves it. The last page shows an animated get-started
 * image and lets a title click finish the activity. Skip asks first in an alert dialog: the
 * negative button only dismisses it, and the positive one finishes the activity. Every change is
 * followed by idling the main looper, so the page-change callbacks have run before the checks.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroScreensActivityTest {

	/**
	 * Builds and resumes a fresh activity, then idles so the first page's texts are in place.
	 */
	private IntroScreensActivity start() {
		IntroScreensActivity a = Robolectric.buildActivity(IntroScreensActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * step, message and title are string resource ids compared with the shown text; caps is
	 * whether the title is drawn all caps, which these tests expect only on the last page.
	 */
	private void assertPage(IntroScreensActivity a, int step, int message, int title, boolean caps) {
		TextView t = (TextView) a.findViewById(R.id.txt_view_title);
		assertEquals(a.getString(step), ((TextView) a.findViewById(R.id.txt_view_step)).getText().toString());
		assertEquals(a.getString(message), ((TextView) a.findViewById(R.id.txt_view_message)).getText().toString());
		assertEquals(a.getString(title), t.getText().toString());
		assertEquals(caps, t.isAllCaps());
	}

	@Test
	public void pagesChangeTextsAndLastTitleFinishes() {
		IntroScreensActivity a = start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		RadioGroup indexer = (RadioGroup) a.findViewById(R.id.pageIndexer);
		TextView title = (TextView) a.findViewById(R.id.txt_view_title);
		View getStarted = a.findViewById(R.id.img_view_get_started);

		assertPage(a, R.string.help_step_one, R.string.help_message_one, R.string.help_title_create, false);
		assertEquals(View.INVISIBLE, getStarted.getVisibility());

		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(a, R.string.help_step_two, R.string.help_message_two, R.string.help_title_create, false);
		// Moving the pager to page 1 checks radio button 1, so the page and the indexer stay in
		// step.
		assertTrue(((RadioButton) indexer.getChildAt(1)).isChecked());

		// A radio button moves the pager too.
		((RadioButton) indexer.getChildAt(2)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertPage(a, R.string.help_step_three, R.string.help_message_three, R.string.help_title_get_started, true);
		assertEquals(View.VISIBLE, getStarted.getVisibility());
		// The image's background is cast to AnimationDrawable and must be running while the last
		// page shows.
		assertTrue(((AnimationDrawable) getStarted.getBackground()).isRunning());

		// Back on the first page the title no longer finishes.
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(a, R.string.help_step_one, R.string.help_message_one, R.string.help_title_create, false);
		// The same title view is clicked on pages 0 and 2; only on the last page does the click
		// finish the activity.
		title.performClick();
		assertFalse(a.isFinishing());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		title.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void skipAsksFirstAndYesFinishes() {
		IntroScreensActivity a = start();
		View skip = a.findViewById(R.id.txt_view_skip);

		skip.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		// The negative button closes the dialog and nothing else, so the activity keeps running
		// and a second skip shows a new dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		skip.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
