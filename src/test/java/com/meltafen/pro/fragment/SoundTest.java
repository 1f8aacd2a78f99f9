/*
 * Runs a render end to end from the main activity with a recorded clip and a music track. It
 * checks that the clip's volume and the range cut from the track both appear in the ffmpeg
 * command. Preferences point the recording at a generated clip. The sound dialog then sets the
 * clip volume, a song is inserted into the media store and returned by the picker, and the
 * cutter's end handle is dragged. Saving then runs the render, whose command is read back from log
 * entries tagged "Command", one argument per entry.
 */
package com.meltafen.pro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.RenderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/**
	 * Parses a "minutes:seconds" label from the cutter into seconds, e.g. "1:05" gives 65; it
	 * throws if the text has no colon.
	 */
	private static int seconds(View cutter, int id) {
		String[] time = ((TextView) cutter.findViewById(id)).getText().toString().split(":");
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	@Test
	public void clipVolumeAndPickedCutTrackReachTheRender() throws Exception {
		// ffmpeg must be in place for the save at the end of the test.
		RenderTest.installFfmpeg();
		MainActivity.current_page = 0;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// These two preference keys name the frame the video was recorded for and the recorded
		// clip's path.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID", 0)
				.putString("SHARED_PREF_VIDEO_RECORD_VIDEO_PATH", RenderTest.clip("clip.mp4", 2f, "160x120")).commit();
		a.selectedFramePage(0);
		BordersTest.idle();

		a.findViewById(R.id.txt_view_sound).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first row under audio_options belongs to the recorded clip; its progress of 4 shows
		// up as volume=0.4 on input 0 in the filter graph.
		ViewGroup clips = (ViewGroup) dialog.findViewById(R.id.audio_options);
		((SeekBar) clips.getChildAt(0).findViewById(R.id.seekBarWidth)).setProgress(4);

		// a song in the media store, and the music picker hands it back
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.m4a");
		row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
		row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		// Inserting the row yields a content uri, and querying its DATA column gives the file path
		// the store assigned, which is where the audio is then written.
		Uri song = a.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		Cursor cursor = a.getContentResolver().query(song, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		new File(path).getParentFile().mkdirs();
		// clip gets the path from "Music/" onward, e.g. ".../Music/song.m4a" becomes
		// "Music/song.m4a".
		RenderTest.clip(path.substring(path.indexOf("/Music/") + 1), 10f, "16x16");
		// Robolectric's retriever and player shadows know nothing of real files, so the 10000 ms
		// length is registered for the path with both.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(10000, 0));
		dialog.findViewById(R.id.selectTrack).performClick();
		// Answers the picker activity started for a result with RESULT_OK and the song's uri, as a
		// music app would.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(song));
		BordersTest.idle();
		// The sound dialog must close once a track is chosen.
		assertTrue(!dialog.isShowing());

		// the cutter: the end moves from the bar's right end to its middle
		View cutter = a.findViewById(R.id.audio_cutter);
		View bar = cutter.findViewById(R.id.rangeSeekBar1);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// The press lands at the bar's right end and the release at its middle, so the end handle
		// moves toward the middle of the 10 s track.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		int start = seconds(cutter, R.id.textStart), end = seconds(cutter, R.id.textEnd);
		// The end must fall after the start and before the track's 10 s end; the message shows
		// both values on failure.
		assertTrue(start + " " + end, end > start && end < 10);
		cutter.findViewById(R.id.ok).performClick();
		BordersTest.idle();
		// OK removes the cutter fragment tagged "audio".
		assertNull(a.getSupportFragmentManager().findFragmentByTag("audio"));

		a.findViewById(R.id.txt_view_next).performClick();
		BordersTest.idle();
		// Clearing the log just before saving leaves only this render's command lines.
		ShadowLog.clear();
		a.findViewById(R.id.save).performClick();
		RenderTest.waitForDialog("Video saved to:");
		List<String> command = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Command"))
			command.add(item.msg);
		// The track path is an input argument, and the five entries before it must be the cut,
		// e.g. start 0 and end 5 give "-ss 0 -t 5 -i".
		int track = command.indexOf(path);
		assertEquals(List.of("-ss", "" + start, "-t", "" + (end - start), "-i"), command.subList(track - 5, track));
		String graph = command.get(command.indexOf("-filter_complex") + 1);
		// Input 0, the clip, plays at 0.4 from the row's progress of 4, and input 1, the track,
		// plays at 1.0.
		assertTrue(graph, graph.contains("[0:a]volume=0.4[a0]") && graph.contains("[1:a]volume=1.0[a1]"));
	}
}
