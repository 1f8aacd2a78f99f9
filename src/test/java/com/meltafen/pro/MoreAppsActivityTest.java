/*
 * Tests the more-apps screen, which downloads an app list in the background while a progress
 * dialog shows. It then fills a ListView whose rows open store links. Without network, or with a
 * reply that lists no apps, the list holds a single fallback row. The last test holds the
 * background work in a paused executor so it can close the screen while loading. The list tests
 * poll because the download runs on a real thread that idling the main looper does not wait for.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltafen.pro.plistparser.App;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

	/** Opens the screen and waits for its list. */
	private ListView loaded() throws Exception {
		MoreAppsActivity a = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.moreAppsList);
		// Up to 200 rounds of 50 ms, about ten seconds; each round idles the main looper so the
		// result the task posts there is applied.
		for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// By the time the rows appear, the progress dialog must be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	@Test
	public void withoutNetworkTheFallbackRowOpensItsStoreLink() throws Exception {
		ListView list = loaded();
		assertEquals(1, list.getAdapter().getCount());
		App app = (App) list.getAdapter().getItem(0);
		View row = list.getChildAt(0);
		assertEquals(app.getName(), ((TextView) row.findViewById(R.id.moreAppName)).getText().toString());
		assertEquals(app.getDesc(), ((TextView) row.findViewById(R.id.moreAppDesc)).getText().toString());

		row.performClick();
		// The row's context is the activity, so the activity's shadow records the intent the row
		// started.
		Intent view = shadowOf((MoreAppsActivity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The fallback row links to this app's own package in the store.
		assertEquals("market://details?id=com.meltafen.pro", view.getDataString());
	}

	@Test
	public void listWithoutItsAppsShowsTheFallbackRow() throws Exception {
		// the server's answer, as a cached response the download reads instead of the network
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				return new SecureCacheResponse() {
					// The status line is stored under the null header key, where HttpURLConnection
					// reads it; the body is a plist whose dictionary is empty, so it names no
					// apps.
					public Map<String, List<String>> getHeaders() { return Collections.singletonMap(null, Collections.singletonList("HTTP/1.1 200 OK")); }
					public InputStream getBody() { return new ByteArrayInputStream("<plist><dict></dict></plist>".getBytes()); }
					public String getCipherSuite() { return null; }
					public List<Certificate> getLocalCertificateChain() { return null; }
					public List<Certificate> getServerCertificateChain() { return null; }
					public Principal getPeerPrincipal() { return null; }
					public Principal getLocalPrincipal() { return null; }
				};
			}

			public CacheRequest put(URI uri, URLConnection connection) { return null; }
		});
		try {
			ListView list = loaded();
			assertEquals(1, list.getAdapter().getCount());
			// The single row is the fallback app, not an entry from the reply.
			assertEquals("Vidstich Free", ((App) list.getAdapter().getItem(0)).getName());
		} finally {
			// The default cache is shared by the whole process, so it is cleared even when an
			// assertion fails, and later tests then do not read this reply.
			ResponseCache.setDefault(null);
		}
	}

	@Test
	public void leavingWhileLoadingClosesTheProgressDialog() {
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask background work now queues in this executor and runs only on runAll, so the
		// task is still loading when the activity is torn down.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MoreAppsActivity> screen = Robolectric.buildActivity(MoreAppsActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// The task finishes after the activity is destroyed; the test passes as long as that late
		// finish does not throw.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
