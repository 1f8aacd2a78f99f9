package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltafen.pro.plistparser.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	@Test
	public void withoutNetworkTheFallbackRowOpensItsStoreLink() throws Exception {
		MoreAppsActivity a = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.moreAppsList);
		for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, list.getAdapter().getCount());
		App app = (App) list.getAdapter().getItem(0);
		View row = list.getChildAt(0);
		assertEquals(app.getName(), ((TextView) row.findViewById(R.id.moreAppName)).getText().toString());
		assertEquals(app.getDesc(), ((TextView) row.findViewById(R.id.moreAppDesc)).getText().toString());

		row.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.meltafen.pro", view.getDataString());
	}
}
