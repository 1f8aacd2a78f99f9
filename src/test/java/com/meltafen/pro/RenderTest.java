/*
 * Drives the frame editor through the real MainActivity in Robolectric and checks what the Finish
 * and Preview pages produce from it. A host ffmpeg builds the input clips and an ffprobe reads the
 * outputs back. Each test follows the same steps: @Before installs the app's ffmpeg and opens the
 * home page, editFrame and addPhoto fill parts, click moves between pages or saves, and
 * waitForDialog polls until the render reports. Renders run off the main thread, so every wait
 * mixes real sleeps with idling the paused main looper.
 */
package com.meltafen.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The render jobs run as a user would: frame editor, then Finish or Preview, with the real ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	private MainActivity main;

	/** Copies the ffmpeg asset where the app runs it, as SplashActivity does. */
	public static void installFfmpeg() throws Exception {
		// The path is the app's data directory, where the render looks for the binary;
		// REPLACE_EXISTING lets every test's @Before overwrite the copy left by the last test.
		File ffmpeg = new File("/data/data/com.meltafen.pro/ffmpeg");
		Files.copy(new File("target/assets/armeabi-v7a/ffmpeg").toPath(), ffmpeg.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The second argument false grants execute to all users, not only the owner.
		ffmpeg.setExecutable(true, false);
	}

	/** A clip of the given length made with ffmpeg, as the recorder would leave it. */
	public static String clip(String name, float seconds, String size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Built on the host with lavfi sources: a test pattern at 10 frames per second plus a sine
		// tone, cut to the given length with -t, so the clip has both a video and an audio stream.
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10", "-f", "lavfi", "-i", "sine",
				"-t", "" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
		return file.getPath();
	}

	/** Width, height and length of a video, as ffprobe reports them. */
	public static String[] probe(String path) throws Exception {
		// With csv=p=0, ffprobe prints "width,height" on one line and the duration on the next, so
		// splitting on commas or whitespace gives [width, height, duration], e.g. ["720", "720",
		// "1.500000"].
		return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration",
				"-of", "csv=p=0", path).trim().split("\\s+|,");
	}

	private static String run(String... command) throws Exception {
		// Merging stderr into stdout puts ffmpeg's errors into the returned text and leaves only
		// one pipe to drain; the output is read to the end before waitFor so a full pipe cannot
		// stall the process.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder out = new StringBuilder();
		for (String line; (line = reader.readLine()) != null; )
			out.append(line).append('\n');
		process.waitFor();
		return out.toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until a dialog with the given start shows. */
	public static AlertDialog waitForDialog(String start) throws Exception {
		// Up to 600 rounds of 100 ms, about a minute, for the background render to post its
		// dialog.
		for (int i = 0; i < 600; i++) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a dialog with no message into "null" instead of throwing.
			if (dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).startsWith(start))
				return dialog;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + start);
	}

	@Before
	public void start() throws Exception {
		installFfmpeg();
		// current_page is static and outlives an activity, so it is reset to start every test on
		// the home page.
		MainActivity.current_page = 0;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/** Opens the frame editor on a frame; a clip for part 0 is handed on as the recorder does. */
	private FramesLayout editFrame(int frameId, String clip) {
		// Part 0 and the clip path go into the default preferences, the same keys the recorder
		// writes, before the editor opens and reads them.
		if (clip != null)
			PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID", 0)
					.putString("SHARED_PREF_VIDEO_RECORD_VIDEO_PATH", clip).commit();
		main.selectedFramePage(frameId);
		idle();
		return layout();
	}

	private FramesLayout layout() {
		return (FramesLayout) ((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0);
	}

	/** A photo picked for a part, as FrameFragment adds it once the part is selected. */
	private void addPhoto(FramesLayout layout, int part) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(Environment.getExternalStorageDirectory(), "photo" + part + ".jpg");
		BitmapUtil.writeFile(bitmap, file);
		layout.setSelectedFrame(part);
		layout.addBitmap(file.getPath(), null);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	@Test
	public void saveRendersClipAndPhotoOnceThenSaysAlreadySaved() throws Exception {
		addPhoto(editFrame(1, clip("clip.mp4", 1.5f, "160x120")), 1);
		click(R.id.txt_view_next);
		// The render is expected to be square, with the layout width rounded up to an even number:
		// a width of 719 gives 720, while 720 stays 720.
		int side = layout().getWidth() + layout().getWidth() % 2;

		click(R.id.save);
		// The dialog message puts the path on its second line, after "Video saved to:".
		String saved = String.valueOf(shadowOf(waitForDialog("Video saved to:")).getMessage()).split("\n")[1];
		String name = main.getString(R.string.text_video_save_directory) + "/Videos/" + main.getString(R.string.text_video_file_name);
		assertTrue(saved, saved.startsWith(Environment.getExternalStorageDirectory() + name) && saved.endsWith(".mp4"));
		String[] video = probe(saved);
		assertEquals(side, Integer.parseInt(video[0]));
		assertEquals(side, Integer.parseInt(video[1]));
		// The 1.5 s clip should come through with its length kept, allowing 0.2 s of encoder
		// rounding.
		assertEquals(1.5, Double.parseDouble(video[2]), 0.2);

		click(R.id.save);
		// A second save with nothing changed must not render again and names the same file
		// instead.
		waitForDialog("Video already saved to: \n" + saved);
	}

	/** Stops the render once ffmpeg reports progress; the stopped file goes once the render ends. */
	private void stop() throws Exception {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls for up to 300 rounds of 20 ms until ffmpeg's progress reaches the dialog, so the
		// stop lands during the render rather than before it starts.
		for (int i = 0; i < 300 && progress.getProgress() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		File videos = new File(Environment.getExternalStorageDirectory() + main.getString(R.string.text_video_save_directory), "Videos");
		// The stopped render's partial file is removed only once the render ends, so this waits
		// for the Videos directory to empty.
		for (int i = 0; i < 300 && videos.list().length > 0; i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(0, videos.list().length);
	}

	@Test
	public void stopEndsRenderAndNextSaveRendersAnew() throws Exception {
		// A 300 s clip keeps the render running long enough for stop to interrupt it.
		editFrame(0, clip("long.mp4", 300f, "64x48"));
		click(R.id.txt_view_next);
		click(R.id.save);
		stop();
		Dialog first = ShadowDialog.getLatestDialog();

		click(R.id.save);
		// The second save must open a new progress dialog, showing that the stopped render left no
		// saved result behind.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != first);
		stop();
	}

	@Test
	public void savePhotosOnlyWritesJpg() throws Exception {
		addPhoto(editFrame(0, null), 0);
		click(R.id.txt_view_next);

		click(R.id.save);
		File saved = new File(String.valueOf(shadowOf(waitForDialog("Photo saved to:")).getMessage()).split("\n")[1]);
		// The saved file's parent, relative to external storage, must be the Pictures directory
		// rather than Videos.
		assertEquals(main.getString(R.string.text_video_save_directory) + "/Pictures", saved.getParent().substring(Environment.getExternalStorageDirectory().getPath().length()));
		byte[] jpg = Files.readAllBytes(saved.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}

	@Test
	public void previewFillsEmptyPartsWithHolderAndPlaysRender() throws Exception {
		editFrame(1, clip("clip.mp4", 1f, "160x120"));
		click(R.id.txt_view_preview);
		// Part 1 had no photo, so Preview fills it with the holder image.
		assertTrue(layout().getFrames().get(1).getBitmapUri().endsWith("/Meltafen/holder.jpg"));

		click(R.id.buttonPlayPause);
		waitForDialog("Video saved to:");
		// Once rendered, the preview swaps the frame layout in frameHolder for a VideoView.
		assertTrue(((ViewGroup) main.findViewById(R.id.frameHolder)).getChildAt(0) instanceof VideoView);
	}

	@Test
	public void renderWithoutFramesOffersLogByMail() throws Exception {
		String clip = clip("gone.mp4", 1f, "160x120");
		editFrame(0, clip);
		click(R.id.txt_view_next);
		// The clip is deleted after the editor has taken its path, so the render fails on a
		// missing input.
		new File(clip).delete();

		click(R.id.save);
		waitForDialog("Something went wrong").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The started activity is a chooser, and the mail intent sits inside it under
		// EXTRA_INTENT.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "logError.txt").length() > 0);
	}
}
