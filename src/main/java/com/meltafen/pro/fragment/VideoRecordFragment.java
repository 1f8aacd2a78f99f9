package com.meltafen.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.Metronome;
import com.meltafen.pro.data.RecordFrameVideoEvent;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.data.VideoFrameData;
import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.VideoFrameBorderView;
import com.meltafen.pro.utils.DialogResponseManager;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;

import java.io.IOException;
import java.util.ArrayList;

public class VideoRecordFragment extends Fragment {

	private RelativeLayout.LayoutParams parentLayoutParams;
	private int parentWidth;
	private int parentHeight;
	private int frameID;
	private int selectedFrameIndex;
	private RecordFrameVideoEvent selectedFrameData;
	private int framesChildNumber;
	private Frame frame;
	private FrameView.CorruptVideoError error;

	private ImageView imgViewCamera;
	private ImageView imgViewLight;
	private ImageView imgViewMetronome;
	private ImageView imgViewMusic;
	private ImageView imgViewRecordVideo;

	private ArrayList<VideoFrameData> videoFrameDataArrayList;

	private int videoTime = 10;

	private CountDownTimer countDownTimer;
	private TextView txtViewVideoMinutesLeft;
	private Metronome metronome = null;
	private MediaPlayer musicPlayer = null;
	private SavedSong song = null;
	private CameraViewFragment cameraViewFragment;

	public final static String SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID = "SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID";
	public final static String SHARED_PREF_VIDEO_RECORD_VIDEO_PATH = "SHARED_PREF_VIDEO_RECORD_VIDEO_PATH";
	
	private Bundle frameArgumenst = null;

	public static VideoRecordFragment newInstance(Bundle frameArgumenst) {
		VideoRecordFragment fragment = new VideoRecordFragment();
		fragment.setFrameArgumenst(frameArgumenst);
		return fragment;
	}
	
	public Bundle getFrameArgumenst() {
		return frameArgumenst;
	}

	public void setFrameArgumenst(Bundle frameArgumenst) {
		this.frameArgumenst = frameArgumenst;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Each view makes its own metronome and song player; those of the view before are released.
		if (metronome != null)
			metronome.release();
		if (musicPlayer != null)
			musicPlayer.release();
		metronome = new Metronome(getActivity(), new Metronome.OnSourceLoaded() {
			
			@Override
			public void onSourceLoaded(int type, int bpm) {
				Log.i("Metronom", "loaded");
			}
		});
		song = Utils.getSavedSong(getActivity());
		if (song != null && song.getPath() != null) {
			musicPlayer = new MediaPlayer();
			try {
				musicPlayer.setDataSource(song.getPath());
				musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// Runs inside prepare(), which is synchronous, so the player is already at
						// the song's start offset before it is first started.
						musicPlayer.seekTo((int) song.getSelectedTimeToStart());
					}
				});
				musicPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		inflaterView = inflater.inflate(R.layout.fragment_video_record, container, false);

		Bundle arguments = frameArgumenst;
		// frameArgumenst is set through newInstance or setFrameArgumenst and is not saved (its layout
		// params can't be). A fragment that the system recreates has none and shows nothing;
		// MainActivity opens the home page over it.
		if (arguments == null)
			return inflaterView;
		frameID = arguments.getInt("frameID");
		selectedFrameIndex = arguments.getInt("selectedFrame");
		framesChildNumber = arguments.getInt("framesChildNumber");

		@SuppressWarnings("unchecked")
		ArrayList<RelativeLayout.LayoutParams> parentParamsList = (ArrayList<RelativeLayout.LayoutParams>) arguments
				.getSerializable("parentParams");
		parentLayoutParams = parentParamsList.get(0);

		videoFrameDataArrayList = (ArrayList<VideoFrameData>) arguments.getSerializable("videoFramesList");

		Log.d("SELECTE_FRAME", parentLayoutParams.width + " " + parentLayoutParams.height);

		// A frameID of -1 means no frame is chosen. initalizeView then shows a status text, and no
		// camera fragment is created, so the record button does nothing.
		if (frameID > -1) {
			Frames frames = Frames.getInstance(getActivity());
			frame = frames.getFrameWithId(frameID);
		}

		initalizeView();

		return inflaterView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("VideoRecordFragment", "onPause");		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (cameraViewFragment != null && cameraViewFragment.isRecording()) {
			cameraViewFragment.stopRecording(true);
			imgViewMetronome.setVisibility(View.VISIBLE);
			imgViewMusic.setVisibility(View.VISIBLE);
			// Only the label and metronome reset run here; the timer is not cancelled. The stop is
			// called with true, the same way the record button stops it.
			countDownTimer.onFinish();
			stopMusicOrMetronome();
		}
		Log.i("VideoRecordFragment", "onStop");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopMusicOrMetronome();
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
		if (metronome != null) {
			metronome.release();
			metronome = null;
		}
		// The camera fragment sits in the activity's manager outside the back stack, so it leaves
		// with this page (a manager that is destroyed takes it along anyway).
		if (cameraViewFragment != null && !getFragmentManager().isDestroyed())
			getFragmentManager().beginTransaction().remove(cameraViewFragment).commitAllowingStateLoss();
		Log.i("VideoRecordFragment", "onDestroy");
	}

	public int getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}

	/**
	 * Initialize the view and add frames into the frame holder.
	 */
	final private void initalizeView() {

		((LinearLayout) getActivity().findViewById(R.id.layout_bottom_bar)).setVisibility(View.GONE);
		((RelativeLayout) getActivity().findViewById(R.id.layout_record_video_bar)).setVisibility(View.VISIBLE);

		// Event for close click listener...
		((ImageView) getActivity().findViewById(R.id.img_view_close)).setOnClickListener(closeClickListener);

		imgViewMetronome = (ImageView) inflaterView.findViewById(R.id.img_view_metronome);
		imgViewMusic = (ImageView) inflaterView.findViewById(R.id.img_view_music);
		imgViewRecordVideo = (ImageView) inflaterView.findViewById(R.id.img_view_stop_record_video);
		imgViewLight = (ImageView) getActivity().findViewById(R.id.img_view_light);
		imgViewCamera = (ImageView) getActivity().findViewById(R.id.img_view_camera);

		imgViewMetronome.setOnClickListener(metronomeClickListener);
		imgViewMusic.setOnClickListener(musicClickListener);
		imgViewRecordVideo.setOnClickListener(recordVideoClickListener);
		imgViewLight.setOnClickListener(lightClickListener);
		imgViewCamera.setOnClickListener(cameraClickListener);

		txtViewVideoMinutesLeft = (TextView) getActivity().findViewById(R.id.txt_view_video_minutes_left);
		txtViewVideoMinutesLeft.setText(getTimeFormat(videoTime));

		final RelativeLayout frameHolder = (RelativeLayout) inflaterView.findViewById(R.id.frameHolder);
		/**
		 * For if all view added to frameHolder if onCreateView called old view
		 * dost't removed from layout.
		 */

		if (frameHolder.getChildCount() > 0)
			frameHolder.removeAllViews();

		// error message to show in frame view
		this.error = new FrameView.CorruptVideoError() {
			@Override
			public void corruptVideo() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setMessage("The file you selected is corrupted! Please try again with another file.")
						.setPositiveButton("Ok", null);

				builder.create();
				builder.show();

			}
		};

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only used as a measure here; the frame sizes come from the arguments.
		int maxFrameWidth = (int) (dm.widthPixels * 0.85);

		if (frameID == -1) {
			// if there's no frame selected, display a status text
			TextView text = new TextView(getActivity());
			text.setText(R.string.no_frame_selected);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(dm.heightPixels * 0.02f);
			frameHolder.addView(text);
		} else {
			ViewTreeObserver observer = frameHolder.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {

						// Removed first so the frames are added only once. Otherwise adding
						// children would trigger another layout pass and run this again.
						frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						// The holder is sized to the first entry of "parentParams" and centered.
						// Every frame's own LayoutParams are relative to this size.
						RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
								parentLayoutParams.width, parentLayoutParams.height);
						layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
						frameHolder.setLayoutParams(layoutParam);

						RelativeLayout frameItemLayout;

						for (int i = 0; i < videoFrameDataArrayList.size(); i++) {

							frameItemLayout = new RelativeLayout(getActivity());
							frameItemLayout.setLayoutParams(videoFrameDataArrayList.get(i).getLayoutParams());
							frameHolder.addView(frameItemLayout);

							Log.d("VALUES", "i:" + i);

							// selectedFrameIndex is an index into videoFrameDataArrayList, not a
							// frame id. The overlay after the loop calls get(selectedFrameIndex),
							// which throws if the index is out of range; that is caught and only
							// printed.
							if (i == selectedFrameIndex) {
								setCameraFragment(frameItemLayout);
							} else {
								frameHolder.addView(new VideoFrameBorderView(getActivity(), parentLayoutParams.width,
										parentLayoutParams.height, videoFrameDataArrayList.get(i), false, false,
										parentLayoutParams));
							}
						}

						// overlay for selected frame
						frameHolder.addView(new VideoFrameBorderView(getActivity(), parentLayoutParams.width,
								parentLayoutParams.height, videoFrameDataArrayList.get(selectedFrameIndex), true, false,
								parentLayoutParams));

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * This function set camera fragment (display content from Camera).
	 * 
	 * @param frameItemLayout
	 *            Selected frame.
	 */
	private void setCameraFragment(final RelativeLayout frameItemLayout) {
		// A fixed id is needed because FragmentManager.replace places the child fragment by
		// container view id.
		frameItemLayout.setId(CameraViewFragment.CAMERA_VIEW_ID);

		// Waits for layout so getMeasuredWidth and getMeasuredHeight give the real cell size for
		// the camera view. Before layout they would be 0.
		frameItemLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				frameItemLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				frameItemLayout.setBackgroundColor(Color.BLACK);

				cameraViewFragment = new CameraViewFragment();
				cameraViewFragment.setViewWidth(frameItemLayout.getMeasuredWidth());
				cameraViewFragment.setViewHeight(frameItemLayout.getMeasuredHeight());
				cameraViewFragment.setCameraViewResponseManager(cameraViewResponseManager);
				cameraViewFragment.setVideoTime(videoTime);

				// Uses the parent's FragmentManager, not getChildFragmentManager. The container id
				// must therefore be found in the activity's view tree.
				getFragmentManager().beginTransaction().replace(frameItemLayout.getId(), cameraViewFragment).commit();
			}
		});
	}

	private void stopMusicOrMetronome() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			try {
				musicPlayer.stop();
				// Once stop() is called, MediaPlayer needs prepare() again before it can seek or
				// start, so the next recording plays the song from its start again.
				musicPlayer.prepare();
				musicPlayer.seekTo((int) song.getSelectedTimeToStart());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (metronome != null) {
			metronome.stopTimer();
		}
	}

	private void startCountDown(final int time) {
		// Runs for (time + 1) seconds so the first tick shows the full time. With time 10 this is
		// an 11000 ms timer with 1000 ms ticks, and the first tick reads about 10. The last whole
		// second may be skipped before onFinish, depending on tick timing.
		countDownTimer = new CountDownTimer((time + 1) * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				int secondsLeft = (int) (millisUntilFinished / 1000);
				txtViewVideoMinutesLeft.setText(getTimeFormat(secondsLeft));
			}

			@Override
			public void onFinish() {
				txtViewVideoMinutesLeft.setText(getTimeFormat(videoTime));
				Log.i("metronome", "onFinish");
				if (metronome != null) {
					if (Metronome.isEnableMetronom(getActivity())) {
						metronome.stopTimer();
					}
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * Formating the time from int to MM:SS format
	 * 
	 * @param timeInInt
	 *            given time in int format
	 * @return Time in MM:SS format
	 */
	private String getTimeFormat(int timeInInt) {
		// Splits the int at two decimal digits, not at 60 seconds: 10 shows as "00:10" and 125 as
		// "01:25". The countdown feeds it whole seconds, so values of 100 or more would not read
		// as real minutes.
		return String.format("%02d:%02d", timeInInt / 100, timeInInt % 100);
	}

	private View inflaterView;

	public void closeView() {
		// May be called after the fragment has left its activity, for example from the camera
		// callback; without an activity nothing is done.
		if(getActivity() != null)
		{
			Log.d("CLOSE", "--");
			if(countDownTimer != null)
				countDownTimer.cancel();
			
			((LinearLayout) getActivity().findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
			((RelativeLayout) getActivity().findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);

			((GrotesqueRegularTextView) getActivity().findViewById(R.id.txt_view_current_page_title))
					.setText(getString(R.string.create_your_video));
			((ImageView) getActivity().findViewById(R.id.img_view_menu)).setImageResource(R.drawable.menu_button);
			((GrotesqueSemiBoldTextView) getActivity().findViewById(R.id.txt_view_next))
					.setText(getString(R.string.finish));
			getActivity().getSupportFragmentManager().popBackStack();
			// Tells MainActivity which page is shown after the pop.
			MainActivity.current_page = MainActivity.SELECTED_FRAME_PAGE;
		}
		else
			Log.d("CLOSE", "null");
		
	}

	private View.OnClickListener selectedFrameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), "You have tapped the selected frame", Toast.LENGTH_SHORT).show();
		}
	};

	private View.OnClickListener recordVideoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("metronom", "recordVideoClickListener");
			if (cameraViewFragment != null) {
				if (cameraViewFragment.isRecording()) {
					cameraViewFragment.stopRecording(true);
					imgViewMetronome.setVisibility(View.VISIBLE);
					imgViewMusic.setVisibility(View.VISIBLE);
					countDownTimer.onFinish();
					stopMusicOrMetronome();
				} else {
					AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
					// A wired headset lets recording start directly. Without one, the headphone
					// dialog is shown, and the countdown begins only if the user confirms.
					if (audioManager.isWiredHeadsetOn()) {
						showCountDownTimerDialog();
					} else {
						Utils.showHeadphoneDetectedDialog(getActivity(),
								headPhoneDialogResponseManager);
					}
				}
			}
		}
	};

	private View.OnClickListener metronomeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).metronomeOptionsPage();
			}
		}
	};

	private View.OnClickListener musicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).musicPage();
			}
		}
	};

	private View.OnClickListener cameraClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cameraViewFragment != null) {
				cameraViewFragment.switchCameraType();
			}
		}
	};

	private View.OnClickListener lightClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cameraViewFragment != null) {
				cameraViewFragment.changeOnOffFlash();
			}
		}
	};

	private View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closeView();
		}
	};
	private CameraViewFragment.CameraViewResponseManager cameraViewResponseManager = new CameraViewFragment.CameraViewResponseManager() {

		@Override
		public void response(int actionType) {
			switch (actionType) {
			// The action codes come from CameraViewFragment: CAMERA_HIDE_CAMERA_ICON_ACTION means no
			// second camera, CAMERA_HIDE_FLASH_ICON_ACTION no flash, CAMERA_SHOW_FLASH_ICON_ACTION
			// flash available, CAMERA_START_RECORDING_ACTION started, CAMERA_RESET_CAMERA_ACTION
			// stopped, and CAMERA_RECORDING_FINISH_ACTION finished with a saved file.
			case CameraViewFragment.CAMERA_HIDE_CAMERA_ICON_ACTION:
				// no camera to switch to
				imgViewCamera.setVisibility(View.INVISIBLE);
				break;
			case CameraViewFragment.CAMERA_HIDE_FLASH_ICON_ACTION:
				// no flash available
				imgViewLight.setVisibility(View.INVISIBLE);
				Log.d("VideoRecordFragment", "cameraViewResponseManager hide flash");
				break;
			case CameraViewFragment.CAMERA_START_RECORDING_ACTION:
				// recording started
				startCountDown(videoTime);
				break;
			case CameraViewFragment.CAMERA_RESET_CAMERA_ACTION:
				// recording stopped
				imgViewRecordVideo.setSelected(!imgViewRecordVideo.isSelected());
				imgViewMetronome.setVisibility(View.VISIBLE);
				imgViewMusic.setVisibility(View.VISIBLE);
				// Calling onFinish directly does not stop the timer. It only resets the label to
				// videoTime and stops the metronome, so cancel() below is still needed.
				// countDownTimer is set only by startCountDown, so this event is assumed to follow
				// CAMERA_START_RECORDING_ACTION.
				countDownTimer.onFinish();
				imgViewCamera.setOnClickListener(cameraClickListener);
				imgViewLight.setOnClickListener(lightClickListener);
				countDownTimer.cancel();
				// The camera also resets on its own (when paused, or when the recorder fails to
				// start), so the song stops here too.
				stopMusicOrMetronome();
				break;
			case CameraViewFragment.CAMERA_RECORDING_FINISH_ACTION:
				// recording finished, store the result
				imgViewRecordVideo.setSelected(!imgViewRecordVideo.isSelected());
				imgViewMetronome.setVisibility(View.VISIBLE);
				imgViewMusic.setVisibility(View.VISIBLE);
				// Same reset as for CAMERA_RESET_CAMERA_ACTION. The label and metronome are restored
				// here, and cancel() is done only inside the null check below.
				countDownTimer.onFinish();
				imgViewCamera.setOnClickListener(cameraClickListener);
				imgViewLight.setOnClickListener(lightClickListener);

				if (cameraViewFragment != null) {
					Log.d("VideoRecordFragment",
							"cameraViewResponseManager video path: " + cameraViewFragment.getVideoPath());
					countDownTimer.cancel();
					
					// closeView pops this fragment off the back stack before the prefs are
					// written. getActivity() is still used right after, so the write depends on
					// the commit being asynchronous. The two keys are written as two separate
					// commits, so a reader can see the frame id without the path.
					closeView();
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt(SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID, selectedFrameIndex).commit();
					editor.putString(SHARED_PREF_VIDEO_RECORD_VIDEO_PATH, cameraViewFragment.getVideoPath()).commit();
				}
				break;

			case CameraViewFragment.CAMERA_SHOW_FLASH_ICON_ACTION:
				// flash available
				imgViewLight.setVisibility(View.VISIBLE);
				Log.d("VideoRecordFragment", "cameraViewResponseManager show flash");
				break;
			}
		}
	};

	public void initialiseActionBar() {
		((LinearLayout) getActivity().findViewById(R.id.layout_bottom_bar)).setVisibility(View.GONE);
		((RelativeLayout) getActivity().findViewById(R.id.layout_record_video_bar)).setVisibility(View.VISIBLE);

		// Event for close click listener...
		((ImageView) getActivity().findViewById(R.id.img_view_close)).setOnClickListener(closeClickListener);
		txtViewVideoMinutesLeft.setText(getTimeFormat(videoTime));
	}

	private int preCountDownTime = 3;

	/*
	 * Video recording start the countdown
	 */
	private void showCountDownTimerDialog() {
		try {
			final Dialog countDownTimerDialog = new Dialog(getActivity(), R.style.Dialog_CountDownTimer);
			countDownTimerDialog.setContentView(R.layout.dialog_count_down_timer_layout);
			// The dialog cannot be cancelled. Dismissing it early would skip onFinish, yet the
			// timer would still run and call startRecording behind it.
			countDownTimerDialog.setCancelable(false);
			countDownTimerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			countDownTimerDialog.getWindow().setLayout(Utils.getDialogWidth(getActivity().getBaseContext()),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			final TextView timeTextView = (TextView) countDownTimerDialog
					.findViewById(R.id.countDownTimerDialogTextView);
			timeTextView.setText("" + preCountDownTime);
			// the function executes till it reapeated for its 4 times .One time
			// for initial delay and 3 times for (3-1) Count down delay
			new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					timeTextView.setText("" + preCountDownTime);
					preCountDownTime--;
				}

				@Override
				public void onFinish() {
					// The reset must come before startRecording so that a later countdown does not
					// begin at 0 or a negative number.
					preCountDownTime = 3;
					countDownTimerDialog.dismiss();
					startRecording();
				}
			}.start();

			countDownTimerDialog.show();
		} catch (Exception e) {
		}

	}

	private void startRecording() {
		Log.i("metronom", "should start");
		if (metronome != null) {
			if (Metronome.isEnableMetronom(getActivity())) {
				metronome.startTimer();

				Log.i("metronom", "started");
			}
		}

		if (Utils.isEnablePlayMusic(getActivity())) {
			if (musicPlayer != null) {
				try {
					musicPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

		// Toggles the button state rather than setting it. It stays correct only as long as each
		// start is paired with one stop event, CAMERA_RECORDING_FINISH_ACTION or
		// CAMERA_RESET_CAMERA_ACTION.
		imgViewRecordVideo.setSelected(!imgViewRecordVideo.isSelected());
		cameraViewFragment.startRecording();
		// Camera switch and flash are disabled while recording. CAMERA_RECORDING_FINISH_ACTION
		// and CAMERA_RESET_CAMERA_ACTION put back the listeners.
		imgViewCamera.setOnClickListener(null);
		imgViewLight.setOnClickListener(null);
		imgViewMetronome.setVisibility(View.INVISIBLE);
		imgViewMusic.setVisibility(View.INVISIBLE);
	}

	private DialogResponseManager headPhoneDialogResponseManager = new DialogResponseManager() {

		@Override
		public void response(boolean isOkay) {
			if (isOkay) {
				showCountDownTimerDialog();
			}
		}
	};
}
