/*
 * Screen that lets the user choose a six-second window of the video given by the launching intent,
 * then cuts that window with the ffmpeg binary the splash copies into the app data directory.
 * startTime, endTime and duration are whole seconds, shared by the range seek bar listener, the
 * preview playback and the cut. Preview plays from startTime, moves the bar's preview marker once
 * a second from a Timer, and stops after the window's length. OK runs the cut in a background task
 * and returns the new file's URI as the result; Cancel or a failed cut returns RESULT_CANCELED.
 */
package com.meltafen.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltafen.pro.utils.RangeSeekBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCutActivity extends Activity {

	private String videoPath;
	/**
	 * Whole seconds from the start of the video; endTime - startTime is at most 6.
	 */
	private long startTime, endTime;
	private long duration;
	private VideoView player;
	private ImageView playBtn;
	private TextView startTimeTw, endTimeTw, startTw, endTw;
	private RangeSeekBar<Long> seekbar;
	private Timer playTimer;
	private Handler stopHandler = new Handler();
	/**
	 * Seconds shown since preview began; set to 1 when playback starts and reset to 0 on stop.
	 */
	private int sec = 0;
    public String appId = "com.meltafen.pro";
	
	private LinearLayout preview, cancel, ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_cut);

		// get video uri
		videoPath = getIntent().getDataString();
		
		// With no data string, the player stays null and all times stay 0, so preview does nothing
		// and the bar range is 0 to 0.
		if (videoPath != null) {
			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
			player = (VideoView) findViewById(R.id.videoView);
			player.setVideoPath(videoPath);
			player.seekTo(1);
			
			// set duration
			try 
			{
				metaRetriever.setDataSource(videoPath);
				// The metadata value is in milliseconds; a missing or unparsable value falls back
				// to the player's duration.
				duration = Long.parseLong(metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (Throwable e) {
				e.printStackTrace();
				duration = player.getDuration();
			}
			try { metaRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
			// Integer division truncates, so 6500 ms becomes 6 s.
			duration = duration / 1000;
			
			// set start and end time
			startTime = 0;
			// A video shorter than six seconds gets a window of its full length: a duration of 4
			// gives 0 to 4.
			endTime = startTime + 6;
			if (startTime + 6 > duration)
				endTime = duration;
			
			Log.d("duration", duration + "");
		}

		// set text fields
		startTimeTw = (TextView) findViewById(R.id.textStart);
		startTimeTw.setText(formatTime(startTime));
		endTimeTw = (TextView) findViewById(R.id.textEnd);
		endTimeTw.setText(formatTime(endTime));
		startTw = (TextView) findViewById(R.id.textS);
		startTw.setText(formatTime(startTime));
		endTw = (TextView) findViewById(R.id.textE);
		endTw.setText(formatTime(endTime));

		// set play button on video
		playBtn = (ImageView) findViewById(R.id.button_play);
		// set preview listener
		preview = (LinearLayout) findViewById(R.id.preview);
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPreviewForSeconds((int)(endTime - startTime));

			}
		});
		
		cancel = (LinearLayout) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		ok = (LinearLayout) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new VideoCut().execute();
			}
		});

		// seekbar
		seekbar = (RangeSeekBar<Long>) findViewById(R.id.rangeSeekBar1);
		seekbar.setNewRanges(0L, duration);
		seekbar.setSelectedMinValue(startTime);
		seekbar.setSelectedMaxValue(endTime);
		seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Long>() 
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
					Long minValue, Long maxValue) {

				// A changed minimum means the start thumb moved, so the window follows it;
				// otherwise the end thumb moved and the window is placed to end there.
				if (startTime != minValue) 
				{
					// set start and end time
					startTime = minValue;
					endTime = minValue + 6;
					if (endTime > duration) 
					{
						// Shifts the window back to fit: with duration 20 and the minimum dragged
						// to 17, the end would be 23, so the start becomes 14 and the end 20.
						startTime -= endTime - duration;
						endTime = duration;
						if (startTime < 0) 
						{
							startTime = 0;
						}
						seekbar.setSelectedMinValue(startTime);
					}

					seekbar.setSelectedMaxValue(endTime);
				} 
				else 
				{
					// set start and end time
					endTime = maxValue;
					// With the maximum dragged to 4, the start would be -2, so the end becomes 6
					// (capped at duration) and the start 0.
					startTime = maxValue - 6;
					if (startTime < 0) 
					{
						endTime += Math.abs(startTime);
						if (endTime > duration) {
							endTime = duration;
						}
						seekbar.setSelectedMaxValue(endTime);
						startTime = 0;
					}

					seekbar.setSelectedMinValue(startTime);
				}

				startTimeTw.setText(formatTime(startTime));
				endTimeTw.setText(formatTime(endTime));
				startTw.setText(formatTime(startTime));
				endTw.setText(formatTime(endTime));
			}
		});
	}

	public String formatTime(long time) 
	{
		// Splits seconds and minutes into two digits each: 125 gives 02:05. A time of 100 minutes
		// or more gives a longer minutes part, such as 100:00.
		long seconds = (time % 60);
		long right = seconds % 10;
		long left = seconds / 10;
		long minutes= (time/60);
		long minutes_right = minutes % 10;
		long minutes_left = minutes /10;
		return minutes_left+""+minutes_right + ":" + left + right;
	}

	private void playPreviewForSeconds(int seconds) 
	{
		if (player != null) 
		{
			// The preview button toggles: a second tap during playback stops it early.
			if (!player.isPlaying()) {
				startPlayBack();
				stopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopPlayBack();
					}
				},seconds * 1000);
			} else {
				stopPlayBack();
			}
		}
	}

	private void stopPlayBack()
	{
		if (player != null) {
			// Drops the pending auto-stop, so it cannot fire after a manual stop or during a later
			// preview.
			stopHandler.removeCallbacksAndMessages(null);
			try{
				playTimer.cancel();
				if (player.isPlaying()) {
					player.pause();
				}
				seekbar.setEnabled(true);
				playBtn.setImageResource(R.drawable.play_preview_btn);
				sec = 0;
				seekbar.setPreview(false);
				startTw.setText(formatTime(startTime));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void startPlayBack() 
	{
		try {
			player.start();
			// Seconds are converted to the milliseconds that seekTo expects.
			player.seekTo((int) (startTime * 1000));
			seekbar.setEnabled(false);
	
			playBtn.setImageResource(R.drawable.pause_preview_btn);
			
			seekbar.setPreviewValue(startTime);
			seekbar.setPreview(true);
			sec = 1;
			
			playTimer = new Timer();
			// The Timer runs on its own thread, so each tick posts to the seek bar to update views
			// on the UI thread; the first tick runs at once.
			playTimer.schedule(new TimerTask()
			{
				public void run() 
				{
					seekbar.post(new Runnable() 
					{
						public void run() 
						{
							seekbar.setPreviewValue(startTime + sec);
							startTw.setText(formatTime(startTime + sec));
							sec++;
						}
					});
				}
			}, 0, 1000); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() 
	{
		// A non-null timer means preview ran at least once, so playback is stopped and the timer
		// cancelled.
		if(playTimer!=null)
		{
			player.stopPlayback();
			player= null;
			playTimer.cancel();
		}
		super.onDestroy();
	}

	private class VideoCut extends AsyncTask<String, Void, String>
	{
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(VideoCutActivity.this, "Please wait", "Cutting video...");
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread while the progress dialog is shown; the result is the output
			// path or null.
			return cutAndResizeVideo(videoPath);
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A failed cut gives no path and returns as cancelled.
			Intent resultIntent = new Intent();
			if (result != null)
				resultIntent.setData(Uri.parse(result));
			setResult(result != null ? RESULT_OK : RESULT_CANCELED, resultIntent);
			finish();
			super.onPostExecute(result);
		}
	}
	
	private String cutAndResizeVideo(String videoPath)
	{
		// The output sits beside the input with _vine.mp4 in place of the extension, so it never
		// names the input: clip.3gp gives clip_vine.mp4.
		String vineVideoPath = new File(videoPath).getParent() + "/" + 
				new File(videoPath).getName().replaceFirst("\\.[^.]*$", "") + "_vine.mp4";
		
		File file = new File(vineVideoPath);
		if(file.exists())
			file.delete();
		
		// -ss is given as 00: plus the mm:ss start, read as hours, minutes and seconds. The length
		// is always 6 seconds, whatever endTime is, and -y lets ffmpeg overwrite the output.
		String[] ffmpegCommand = 
		{
		    "/data/data/"+appId+"/ffmpeg", "-i", videoPath, 
		    "-ss", "00:" + formatTime(startTime), 
		    "-t", "00:00:06",
		    "-async", "1",
		    "-vf", "scale=480:480",
		    "-vcodec", "libx264",
		    "-profile:v", "main",
		    "-pix_fmt", "yuv420p",
		    "-strict", "experimental",
		    "-y",  vineVideoPath
		};
		
		try
		{
		    Process ffmpegProcess = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();
		
		    BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream()));
		
		    String line;
		    Log.v("LOGTAG", "***Starting FFMPEG***");
		    // The output is drained until EOF before ffmpeg's exit code is read. Stderr is merged
		    // so a full pipe cannot block the process.
		    while ((line = reader.readLine()) != null)
		    {
		         Log.w("LOGTAG", "***"+line+"***");
		    }
		    Log.v("LOGTAG", "***Ending FFMPEG***");
		    reader.close();
		    // A non-zero exit from ffmpeg gives a null result, which the task returns as
		    // cancelled.
		    if (ffmpegProcess.waitFor() != 0)
		        vineVideoPath = null;
		    ffmpegProcess.destroy();
		
		} catch (IOException | InterruptedException e)
		{
		     e.printStackTrace();   
		     vineVideoPath = null;
		}
		
		// null when ffmpeg could not start or exited with an error.
		return vineVideoPath;
	}
}
