package com.meltafen.pro.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumePageTest {

	@Test
	public void soundOptionOpensVolumePageAndDoneReturnsToTheSameFrame() throws Exception {
		MainActivity a = BordersTest.editor(false);
		a.findViewById(R.id.txt_view_sound).performClick();
		BordersTest.idle();
		assertEquals(VolumeAdjusmentFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		assertEquals(a.getString(R.string.volume_adjustment), ((TextView) a.findViewById(R.id.txt_view_current_page_title)).getText().toString());

		a.findViewById(R.id.txt_view_next).performClick();
		BordersTest.idle();
		assertEquals(MainActivity.SELECTED_FRAME_PAGE, MainActivity.current_page);
		assertEquals(0, a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("frameID"));
	}
}
