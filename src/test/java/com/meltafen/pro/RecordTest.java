/*
 * Exercises recording under Robolectric. The two-part frame is opened in the editor, and a tap on
 * one part opens the recorder together with its camera fragment. The tests cover recording, the
 * countdown, lens profiles, lifecycle teardown, the metronome page and the music page with its
 * song range and players. devices() registers shadow cameras, a camcorder profile and playable
 * media, resets the statics a fresh process would have, and builds MainActivity; leave() tears it
 * down after each test. Fragment transactions, timers and countdowns run only as idle(ms) advances
 * the paused main looper clock. Private fields such as the recorder and the players are read with
 * ReflectionHelpers.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.fragment.AudioCutterFragment;
import com.meltafen.pro.fragment.HomeFragment;
import com.meltafen.pro.fragment.MetronomeOptionsFragment;
import com.meltafen.pro.fragment.MusicFragment;
import com.meltafen.pro.utils.Utils;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import com.meltafen.pro.fragment.CameraViewFragment;
import com.meltafen.pro.fragment.FrameFragment;
import com.meltafen.pro.fragment.VideoRecordFragment;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.frames.VideoFrameBorderView;
import com.meltafen.pro.utils.FileMover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** The devices: a back and a front camera, a recording profile, and ffmpeg where the splash puts it. */
	@Before
	public void devices() throws Exception {
		// Camera i gets facing i, so under CameraInfo's constants camera 0 faces back and camera 1
		// faces front.
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
		// Here only camera 1, the front lens, has a profile; the back-lens test adds one for
		// camera 0.
		ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				6, 2, 15, 4000000, 320, 240, 2, 96000, 3, 1, 44100, 1));
		// a fresh process: the page, the lens and the event bus are statics
		MainActivity.current_page = 0;
		// The recorder starts on the front lens; without this, the static would keep whatever lens
		// an earlier test switched to.
		ReflectionHelpers.setStaticField(CameraViewFragment.class, "isFrontOpened", true);
		// Clearing the default EventBus drops subscribers registered by the activities of earlier
		// tests.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Song A's path is made playable for 125 s before any test stores it, since saved() points
		// there.
		playable(SONGS[0][3], 125000);
		// The ffmpeg binary is copied from the assets to the app's data directory and made
		// executable, so code that runs it finds it where it would be on a device.
		new FileMover(main.getAssets().open("armeabi-v7a/ffmpeg"), "/data/data/com.meltafen.pro/ffmpeg").moveIt();
		new File("/data/data/com.meltafen.pro/ffmpeg").setExecutable(true);
	}

	@After
	public void leave() {
		// JUnit runs this even when a test fails, so the activity's pause and destroy handling
		// releases the camera and players before the next test.
		controller.pause().stop().destroy();
	}

	/**
	 * ms is the duration; the info is registered under both the plain path and its Uri form, with
	 * no preparation delay, so the player opens the song whichever data source it is given.
	 */
	private void playable(String path, int ms) {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(path)), info);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private ViewGroup parts() {
		FrameFragment editor = (FrameFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The frame holder's first child is the FramesLayout, and that layout's first child holds
		// one view per part, in part order.
		return (ViewGroup) ((FramesLayout) ((ViewGroup) editor.getView().findViewById(R.id.frameHolder)).getChildAt(0)).getChildAt(0);
	}

	/** Opens the two-part frame in the editor and taps the given part. */
	private CameraViewFragment record(int part) {
		// Frame 1 has two parts; a full second of idling lets the editor's transaction and layout
		// run.
		main.selectedFramePage(1);
		idle(1000);
		View view = parts().getChildAt(part);
		long t = SystemClock.uptimeMillis();
		// The part reacts to touches, so the tap is sent as a down and an up at the same point and
		// time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoRecordFragment);
		// The camera is a separate fragment in a container of its own, so it is found by its own
		// id rather than in content_frame.
		return (CameraViewFragment) main.getSupportFragmentManager().findFragmentById(CameraViewFragment.CAMERA_VIEW_ID);
	}

	/** Starts recording, with headphones on so the countdown comes at once, and gives the recorder. */
	private MediaRecorder startRecording(CameraViewFragment camera) {
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		main.findViewById(R.id.img_view_stop_record_video).performClick();
		// With headphones reported as plugged in, no headphone dialog appears; 4.1 s covers the
		// countdown, which the countdown test shows ends between 3 and 4.1 s after it starts.
		idle(4100);
		assertTrue(camera.isRecording());
		// The private recorder is returned so its shadow can report the recorder's settings and
		// fire its listener.
		return ReflectionHelpers.getField(camera, "mediaRecorder");
	}

	@Test
	public void recordingIntoSecondPartLeavesTheClipThere() throws Exception {
		CameraViewFragment camera = record(1);
		ViewGroup holder = (ViewGroup) main.findViewById(R.id.frameHolder);
		// the other part has a white border, the chosen one the camera and a red border
		assertTrue(holder.getChildAt(1) instanceof VideoFrameBorderView);
		// Holder children 1 and 3 are the borders, and child 2 is the camera view placed over the
		// second part.
		assertEquals(CameraViewFragment.CAMERA_VIEW_ID, holder.getChildAt(2).getId());
		assertTrue(holder.getChildAt(3) instanceof VideoFrameBorderView);

		MediaRecorder recorder = startRecording(camera);
		// This is the maximum length, in ms, that the part hands to the recorder.
		assertEquals(6000, shadowOf(recorder).getMaxDuration());
		String path = shadowOf(recorder).getOutputPath();
		assertTrue(path, path.matches(".*/Meltafen/video-[0-9]+\\.3gp"));

		// The recorder writes the clip (a front camera's, turned 270) and reports that the length is reached.
		// (ffmpeg keeps a rotate tag only when it copies the stream, hence two runs)
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=size=320x240:rate=15", "-f", "lavfi", "-i", "sine", "-t", "2", "-shortest", path + ".mp4").inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", path + ".mp4", "-c", "copy",
				"-metadata:s:v", "rotate=270", "-f", "mp4", path).inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		// Firing max-duration-reached ends the recording as a device's recorder would, and the
		// clip then goes to the part.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		idle(1000);

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FrameFragment);
		FrameView filled = (FrameView) parts().getChildAt(1);
		assertEquals(path, filled.getVideoUri());
		// its length, sound and turn (upright 240 x 320, so it is placed taller than wide) are read from the file
		assertEquals(2000, filled.getVideoDuration(), 100);
		assertTrue(filled.isVideoHasAudio());
		// 320 x 240 turned by 270 degrees reads as 240 x 320, so the thumbnail is taller than it
		// is wide.
		assertTrue(filled.bitmapWidth() < filled.bitmapHeight());
		assertFalse(((FrameView) parts().getChildAt(0)).isVideo());
	}

	@Test
	public void backLensRecordsWithItsOwnProfile() {
		// Registered for camera 0, the back lens; after img_view_camera switches lenses, the
		// recorder's frame rate must come from this profile.
		CamcorderProfile back = ShadowCamcorderProfile.createProfile(6, 2, 15, 4000000, 640, 480, 2, 96000, 3, 1, 44100, 1);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, back);
		CameraViewFragment camera = record(0);
		main.findViewById(R.id.img_view_camera).performClick();
		assertEquals(back.videoFrameRate, shadowOf(startRecording(camera)).getVideoFrameRate());
	}

	@Test
	public void pausingWhileRecordingStopsTheRecorderBeforeTheCamera() {
		CameraViewFragment camera = record(0);
		MediaRecorder recorder = startRecording(camera);
		// Pausing during a recording leaves the recorder released and no longer recording.
		controller.pause();
		assertFalse(camera.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// The activity is resumed again so that leave() can pause, stop and destroy it in the
		// usual order.
		controller.resume();
	}

	@Test
	public void closingTheRecorderRemovesItsCamera() {
		CameraViewFragment camera = record(0);
		// isAdded turns false only once the camera fragment has been removed from the fragment
		// manager.
		main.findViewById(R.id.img_view_close).performClick();
		idle(1000);
		assertFalse(camera.isAdded());
	}

	@Test
	public void recorderRecreatedByTheSystemGivesWayToTheHomePage() {
		record(0);
		// recreate destroys the activity and rebuilds it from its saved state, as the system does;
		// the rebuilt activity must show the home page.
		main = controller.recreate().get();
		idle(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
	}

	@Test
	public void countdownStartsRecordingOnlyAfterTheHeadphonesAnswer() {
		CameraViewFragment camera = record(0);
		View button = main.findViewById(R.id.img_view_stop_record_video);
		// Without headphones the button opens a headphone dialog instead of a countdown, so five
		// seconds pass without any recording.
		button.performClick();
		idle(5000);
		assertFalse(camera.isRecording());
		// Cancel closes the dialog, and no countdown starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_view_headphone_cancel).performClick();
		idle(5000);
		assertFalse(camera.isRecording());

		button.performClick();
		// Continue starts the countdown dialog, which is still showing at 3 s and is gone, with
		// recording running, by 4.1 s.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_view_headphone_continue).performClick();
		idle(3000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(camera.isRecording());
		idle(1100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(camera.isRecording());
	}

	private SoundPool loaded(MetronomeOptionsFragment page) {
		// Reports first_tick as loaded, as the pool would once its sample is ready, then idles 100
		// ms so the load listener runs.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "metronome"), "soundPool");
		shadowOf(pool).notifyResourceLoaded(R.raw.first_tick, true);
		idle(100);
		return pool;
	}

	private MetronomeOptionsFragment metronomePage() {
		main.findViewById(R.id.img_view_metronome).performClick();
		idle(1000);
		MetronomeOptionsFragment page = (MetronomeOptionsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		loaded(page);
		return page;
	}

	@Test
	public void metronomeChoicesSurviveLeavingAndReopening() {
		record(0);
		MetronomeOptionsFragment page = metronomePage();
		// layout_three sets one choice and img_view_tempo_value another; both are checked again
		// after reopening.
		page.getView().findViewById(R.id.layout_three).performClick();
		page.getView().findViewById(R.id.img_view_tempo_value).performClick();
		// On a fresh run the bpm starts at 1, so 89 increments bring it to 90.
		for (int i = 0; i < 89; i++)
			page.getView().findViewById(R.id.img_view_increment_time).performClick();
		page.getView().findViewById(R.id.img_view_play_pause).performClick();
		idle(2000);
		// At 90 bpm two seconds hold three beats, and at least two second_tick sounds must have
		// played; loaded(page) is called again here to reach the pool.
		assertTrue(shadowOf(loaded(page)).getResourcePlaybacks(R.raw.second_tick).size() >= 2);
		// Next leaves the metronome page for the recorder, and reopening builds a new page that
		// must show the earlier choices.
		main.findViewById(R.id.txt_view_next).performClick();
		idle(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoRecordFragment);

		View view = metronomePage().getView();
		assertTrue(view.findViewById(R.id.layout_three).findViewById(R.id.img_view_border).isSelected());
		assertFalse(view.findViewById(R.id.layout_one).findViewById(R.id.img_view_border).isSelected());
		assertTrue(view.findViewById(R.id.img_view_tempo_value).isSelected());
		assertEquals("90", ((TextView) view.findViewById(R.id.txt_view_time_value)).getText().toString());
		assertEquals(90, ((SeekBar) view.findViewById(R.id.seekbar_time)).getProgress());
	}

	@Test
	public void bpmStaysWithinItsBounds() {
		record(0);
		View view = metronomePage().getView();
		TextView bpm = (TextView) view.findViewById(R.id.txt_view_time_value);
		view.findViewById(R.id.img_view_decrement_time).performClick();
		// Decrementing at 1 keeps the value at 1, the lower bound.
		assertEquals("1", bpm.getText().toString());
		for (int i = 0; i < 185; i++)
			view.findViewById(R.id.img_view_increment_time).performClick();
		// 185 increments from 1 would reach 186, but the value stops at 181, the upper bound,
		// which is also saved as the float bpm in the Metronome preferences.
		assertEquals("181", bpm.getText().toString());
		assertEquals(181f, main.getSharedPreferences("Metronome", Context.MODE_PRIVATE).getFloat("bpm", 0), 0);
	}

	/**
	 * Each row holds id, artist, title, path, display name, duration in ms, MIME type and album
	 * id, the order storeSongs reads them in.
	 */
	private static final String[][] SONGS = {
			{"1", "Artist A", "Song A", "/sdcard/Music/a.mp3", "a.mp3", "125000", "audio/mpeg", "7"},
			{"2", "Artist B", "Song B", "/sdcard/Music/b.mp3", "b.mp3", "61000", "audio/mpeg", "8"}};

	private MusicFragment musicPage() {
		main.findViewById(R.id.img_view_music).performClick();
		idle(1000);
		return (MusicFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Puts the two songs in the media store, where the player can open them. */
	private void storeSongs() {
		String[] columns = {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ALBUM_ID};
		for (String[] song : SONGS) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			for (int i = 0; i < columns.length; i++)
				if (i != 2) row.put(columns[i], song[i + 1]);
			row.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
			main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		}
		// the player can open the files the store names
		Cursor stored = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		while (stored.moveToNext())
			playable(stored.getString(2), stored.getInt(4));
	}

	private void choose(MusicFragment page, int song) {
		page.getView().findViewById(R.id.img_view_change_music).performClick();
		// song is the row index in the picker dialog, and the positive button confirms it; in
		// these tests 0 picks Song A and 1 picks Song B.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(song);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
	}

	@Test
	public void choosingASongSavesItAndItsRange() {
		record(0);
		MusicFragment page = musicPage();
		storeSongs();
		choose(page, 1);

		SavedSong song = Utils.getSavedSong(main);
		assertEquals("Song B", song.getTittle());
		assertTrue(song.getPath(), song.getPath().matches(".*/Music/b[^/]*\\.mp3"));
		// A newly chosen song's range covers its whole length, 0 to 61000 ms, which the end label
		// shows as 01:01.
		assertEquals(0, song.getSelectedTimeToStart());
		assertEquals(61000, song.getSelectedTimeToEnd());
		View cutter = page.getView().findViewById(R.id.ll_music_cutter_fragment_container);
		assertEquals("01:01", ((TextView) cutter.findViewById(R.id.textEnd)).getText().toString());
		// Back from the music page returns to the recorder.
		main.onBackPressed();
		idle(1000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoRecordFragment);
	}

	/** Song A with 0:20 to 1:30 chosen. */
	private static SavedSong saved() {
		return new SavedSong("Song A", "Artist A", "7", SONGS[0][3], 20000, 90000, 125000);
	}

	private MediaPlayer recorderPlayer() {
		return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "musicPlayer");
	}

	@Test
	public void recorderReleasesTheSongPlayerOfItsViewBefore() {
		Utils.setSavedSong(main, saved());
		record(0);
		// This is the recorder's own song player from its first view; opening the music page and
		// coming back builds a new view, and by then this player must be released.
		MediaPlayer first = recorderPlayer();
		musicPage();
		main.onBackPressed();
		idle(1000);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void songPlaysAgainOnTheSecondRecording() {
		Utils.setSavedSong(main, saved());
		Utils.saveIsPlayMusic(main, true);
		CameraViewFragment camera = record(0);
		// the player fails calls made in the wrong state, as a device's does
		shadowOf(recorderPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		startRecording(camera);
		// The same button stops the recording and the song; starting again must play the song once
		// more.
		main.findViewById(R.id.img_view_stop_record_video).performClick();
		assertFalse(recorderPlayer().isPlaying());
		startRecording(camera);
		assertTrue(recorderPlayer().isPlaying());
	}

	@Test
	public void choosingAnotherSongReleasesTheOneBefore() {
		record(0);
		MusicFragment page = musicPage();
		storeSongs();
		choose(page, 0);
		page.getView().findViewById(R.id.img_view_play_pause).performClick();
		// Taken after Song A is chosen and playing; choosing Song B must release it, leaving it in
		// END.
		MediaPlayer first = ReflectionHelpers.getField(page, "mMediaPlayer");
		choose(page, 1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void leavingTheMusicPageStopsItsBarAndReleasesTheCutter() {
		Utils.setSavedSong(main, saved());
		record(0);
		View page = musicPage().getView();
		// The cutter fragment sits in ll_music_cutter_fragment_container, and its private player
		// is captured before the page is left.
		MediaPlayer cutter = ReflectionHelpers.getField(main.getSupportFragmentManager()
				.findFragmentById(R.id.ll_music_cutter_fragment_container), "player");
		page.findViewById(R.id.img_view_play_pause).performClick();
		main.onBackPressed();
		idle(1000);
		SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar_music);
		// The progress bar is read after leaving and again a second later; equal values show that
		// its updates stopped with the page.
		int at = bar.getProgress();
		idle(1000);
		assertEquals(at, bar.getProgress());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(cutter).getState());
	}

	@Test
	public void songThatCannotBeReadIsNotPlayed() {
		String gone = "/sdcard/Music/gone.mp3";
		// Opening either form of this path throws FileNotFoundException, so the saved song can
		// never be prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new FileNotFoundException(gone));
		ShadowMediaPlayer.addException(DataSource.toDataSource(main, Uri.parse(gone)), new FileNotFoundException(gone));
		Utils.setSavedSong(main, new SavedSong("Song A", "Artist A", "7", gone, 0, 125000, 125000));
		record(0);
		View play = musicPage().getView().findViewById(R.id.img_view_play_pause);
		play.performClick();
		// The play button stays unselected when the song fails to open.
		assertFalse(play.isSelected());
	}

	@Test
	public void cutterFromGetInstanceOpensWithNoSongStored() {
		// getInstance hands the song straight to the cutter while no song is saved; the end label
		// shows the range end, 90000 ms, as 01:30.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.audio_cutter, AudioCutterFragment.getInstance(saved())).commit();
		idle(1000);
		assertEquals("01:30", ((TextView) main.findViewById(R.id.audio_cutter).findViewById(R.id.textEnd)).getText().toString());
	}

	@Test
	public void musicRangeNeverInverts() {
		Utils.setSavedSong(main, saved());
		record(0);
		View view = musicPage().getView();
		SeekBar start = (SeekBar) view.findViewById(R.id.seekbar_music_start);
		SeekBar end = (SeekBar) view.findViewById(R.id.seekbar_music_end);
		// The end is set first, so that the start can then be moved against it.
		end.setProgress(90000);
		start.setProgress(20000);
		// A start of 100000 would pass the end at 90000, so it is held at 90000; likewise an end
		// of 10000 would fall below the start, now 90000, and is held there.
		start.setProgress(100000);
		assertEquals(90000, start.getProgress());
		end.setProgress(10000);
		assertEquals(90000, end.getProgress());
	}

	/** What the page shows: Start and End bars and labels, the position bar and its label. */
	private static String shown(View page) {
		// Joins the progress values of the three bars, then the three labels, with spaces between
		// them.
		String s = "";
		for (int id : new int[] {R.id.seekbar_music_start, R.id.seekbar_music_end, R.id.seekbar_music})
			s += ((SeekBar) page.findViewById(id)).getProgress() + " ";
		for (int id : new int[] {R.id.tv_start_time, R.id.tv_end_time, R.id.tv_current_time})
			s += ((TextView) page.findViewById(id)).getText() + " ";
		return s.trim();
	}

	/** Moves a bar as the user does (fromUser), here through its accessibility action. */
	private static void drag(View page, int bar, int ms) {
		Bundle to = new Bundle();
		to.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, ms);
		// performAccessibilityAction returns false if the bar rejects the action, so the assertion
		// catches a bar that did not move.
		assertTrue(page.findViewById(bar).performAccessibilityAction(android.R.id.accessibilityActionSetProgress, to));
	}

	@Test
	public void rangeSetWithTheBarsIsSavedAndShownOnReopening() {
		record(0);
		MusicFragment page = musicPage();
		View play = page.getView().findViewById(R.id.img_view_play_pause);
		// Before any song is chosen, play does nothing and the button stays unselected.
		play.performClick();
		assertFalse(play.isSelected());
		storeSongs();
		choose(page, 0);
		play.performClick();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(page, "mMediaPlayer")).isPlaying());
		play.performClick(); // pauses
		// Song A lasts 125000 ms, shown as 02:05, and the paused position is still at the start.
		assertEquals("0 125000 0 00:00 02:05 00:00", shown(page.getView()));

		drag(page.getView(), R.id.seekbar_music_end, 74000);
		// The end and then the start are moved through the user path, and both are saved to the
		// stored song.
		drag(page.getView(), R.id.seekbar_music_start, 25000);
		SavedSong song = Utils.getSavedSong(main);
		assertEquals(25000, song.getSelectedTimeToStart());
		assertEquals(74000, song.getSelectedTimeToEnd());
		main.onBackPressed();
		idle(1000);
		// the recorder's song player starts there
		MediaPlayer player = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "musicPlayer");
		// The recorder's song player is positioned at the saved start, 25000 ms.
		assertEquals(25000, player.getCurrentPosition());
		// Reopening the page shows the saved range on both bars and their labels, with the
		// position bar at the start.
		assertEquals("25000 74000 25000 00:25 01:14 00:25", shown(musicPage().getView()));
	}
}
