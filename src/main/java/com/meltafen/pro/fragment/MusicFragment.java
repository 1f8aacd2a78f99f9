/*
 * Lets the user pick an MP3 from the device's media store, preview it with a MediaPlayer and mark
 * a start and end point on two seek bars. The picked song and its range are kept in a SavedSong
 * that is stored through Utils and handed to an AudioCutterFragment hosted in a container on this
 * page. onCreateView runs initializeItems, which restores any stored song, wires the views and
 * calls setupMediaPlayer; onPrepared then sizes the bars to the track and reapplies the stored
 * range. selectedMusic is non-null only after a successful prepare, and play/pause checks it.
 * startTime and endTime are shared by the two range bars so that start never passes end.
 */
package com.meltafen.pro.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.CustomSongs;
import com.meltafen.pro.data.MusicItem;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.utils.GetMusic;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnPreparedListener so that setupMediaPlayer can register this fragment on each new
 * player; onPrepared sizes the bars and restores the range.
 */
public class MusicFragment extends Fragment implements MediaPlayer.OnPreparedListener {

	private View inflaterView;
	private ImageView imgViewMusicImage, imgViewChangeMusic, imgViewPlayPause,
			imgViewDownVolume, imgViewUpVolume, imgViewClose,
			imgViewTempoRecording,
			imgVuewAddMusicToVideo;

	/**
	 * Holds the keys of musicHashMap, rebuilt by buildMusicList; the order follows HashMap
	 * iteration, so it is not sorted.
	 */
	private ArrayList<String> deviceMusicArrayList = new ArrayList<String>();

	private SeekBar seekBarVolume, seekBarMusic, seekBarMusicEnd, seekBarMusicStart;
	private GrotesqueRegularTextView txtViewMusicArtist, txtViewMusicTitle,
			txtViewMusicTime, tvCurrentMusicTime,tvStartTime,tvEndTime;
	private GrotesqueSemiBoldTextView txtViewNext;

	/**
	 * Filled from GetMusic.getPlayList in buildMusicList.
	 */
	private HashMap<String, MusicItem> musicHashMap;
	/**
	 * Built at the end of initializeItems, started by play and cancelled by pause and onDestroy;
	 * if initializeItems has not run, it is still null.
	 */
	private CountDownTimer musicProgressTimer;
	/**
	 * Last positions in ms of the start and end bars; each bar's listener compares its new value
	 * with the other's to keep start <= end.
	 */
	private long startTime = 0L;
	private long endTime = 0L;
	/**
	 * Path of the selected music
	 */
	private String selectedMusic;

	private MediaPlayer mMediaPlayer;

	private Bundle frameArgumenst = null;

	public Bundle getFrameArgumenst() {
		return frameArgumenst;
	}

	public void setFrameArgumenst(Bundle frameArgumenst) {
		this.frameArgumenst = frameArgumenst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it to the container.
		inflaterView = inflater.inflate(R.layout.fragment_music, container,
				false);

		// Must run after inflaterView is set, because every view lookup goes through it.
		initializeItems();
		buildMusicList();
		return inflaterView;
	}

	private OnClickListener upVolumeClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};
	private OnClickListener downVolumeClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};
	/**
	 * Lists the device's music in a single-choice dialog; confirming a choice makes it the saved
	 * song, prepares it for playback, shows its art and puts a new cutter in the container.
	 */
	private OnClickListener changeMusicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {


			ContentResolver cr = getActivity().getContentResolver();

			// Keeps only rows that MediaStore marks as music.
			String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
			String[] projection = {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.ALBUM_ID
			};

			// Get all music files from the media store
			Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

			// Put the name and path of each music file into collections
			final List<String> songs = new ArrayList<String>();
			// The adapter below is filled from this list in the same order, so the dialog's
			// position `which` indexes customSongs directly.
			final List<CustomSongs> customSongs = new ArrayList<>();
			// Column indexes follow the projection order: 6 is MIME_TYPE and 7 is ALBUM_ID. A null
			// cursor from the query would throw here.
			while(cursor.moveToNext()){
				Log.i("isMusic",cursor.getString(6));
				CustomSongs song = new CustomSongs(cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(7));

				// only mp3 files are offered in the dialog
				if (cursor.getString(6).trim().contains("audio/mpeg")) {
					customSongs.add(song);
				}
				// Collects every row's display name, whatever its MIME type, unlike customSongs.
				songs.add(song.getDisplayName());
				Log.i("song to add", song.toString() + "   <<<");
				Log.i("song to add isMusic",cursor.getString(6));

			}
			cursor.close();

			AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());


			builderSingle.setIcon(R.drawable.meltafen_icon);
			builderSingle.setTitle("Select One Name:-");

			// ArrayAdapter shows each CustomSongs through its toString().
			final ArrayAdapter<CustomSongs> arrayAdapter = new ArrayAdapter<CustomSongs>(getActivity(), android.R.layout.select_dialog_singlechoice);
			arrayAdapter.addAll(customSongs);
			builderSingle.setNegativeButton("cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					// `which` is final so the inner OK handler can read the same customSongs
					// entry.
					final String strName = arrayAdapter.getItem(which).getDisplayName();
					AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
					builderInner.setMessage(strName);
					builderInner.setTitle("Your Selected Item is");
					builderInner.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which1) {
							dialog.dismiss();

							// A new pick starts its range at 0, and the duration string is parsed
							// into both of the last two arguments; Long.parseLong throws
							// NumberFormatException on a null or non-numeric duration.
							savedSong = new SavedSong(
									customSongs.get(which).getTitle(),
									customSongs.get(which).getArtist(),
									customSongs.get(which).getAlbum_id(),
									customSongs.get(which).getData(),
									0L,
									Long.parseLong(customSongs.get(which).getDuration()),
									Long.parseLong(customSongs.get(which).getDuration())
							);
							// setupMediaPlayer below first sets this to null, and then to the file
							// path if prepare succeeds, so the display name does not last.
							selectedMusic = strName;
							txtViewMusicTitle.setText(customSongs.get(which).getTitle());
							txtViewMusicArtist.setText(customSongs.get(which).getArtist());
							txtViewMusicTime.setText(convertMillisToMmSs(Long.parseLong(customSongs.get(which).getDuration())));
							tvCurrentMusicTime.setText("00:00");
							Log.i("TIME SELECTED", Long.parseLong(customSongs.get(which).getDuration()) + "     " + customSongs.get(which).getDuration());
							setupMediaPlayer(customSongs.get(which).getData());
							Utils.setSavedSong(getActivity(),savedSong);
							// Replaces whatever cutter is in the container; the path is also
							// passed under the "audioPath" argument key.
							Fragment cutterFragment = AudioCutterFragment.getInstance(savedSong);
							Bundle args  = new Bundle();
							args.putString("audioPath",savedSong.getPath());
							cutterFragment.setArguments(args);
							Log.i("builderSingle",savedSong.getArtist());
							getFragmentManager().beginTransaction()
									.replace(R.id.ll_music_cutter_fragment_container, cutterFragment)
									.commit();
							Uri sArtworkUri = Uri
									.parse("content://media/external/audio/albumart");

							Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(customSongs.get(which).getAlbum_id()));

							ContentResolver res = getActivity().getContentResolver();
							InputStream in;

							try {
								in = res.openInputStream(uri);
								// When there is no art, openInputStream throws
								// FileNotFoundException, an IOException caught below, and the old
								// image stays.
								Bitmap artwork = BitmapFactory.decodeStream(in);
								imgViewMusicImage.setImageBitmap(artwork);
								in.close();

							}catch (IOException e){
								e.printStackTrace();
							}
						}
					});
					builderInner.show();
				}
			});
			builderSingle.show();
		}
	};
	private OnClickListener playPauseMusicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			// Selected means playing. With no music chosen nothing plays and the state stays.
			if (view.isSelected()) {
				pause(view);
			} else if (selectedMusic != null) {
				play(view);
			}

			// Reads the state after play or pause has run: a playing view flips to unselected, and
			// a stopped one flips to selected only if a song is prepared.
			if (view.isSelected() || selectedMusic != null)
				view.setSelected(!view.isSelected());
		}
	};
	private OnClickListener savePlayMusicOptionListener= new OnClickListener() {

		@Override
		public void onClick(View view) {


			// Stores the state the view is about to take, i.e. the negation of its current
			// selection, and then flips the view to match.
			Utils.saveIsPlayMusic(getActivity(), !view.isSelected());

			view.setSelected(!view.isSelected());
		}
	};

	private OnClickListener saveAddMusicToVideoListener= new OnClickListener() {

		@Override
		public void onClick(View view) {


			// Same store-then-flip pattern as the play-music option, for the add-to-video setting.
			Utils.addMusicToVideo(getActivity(), !view.isSelected());

			view.setSelected(!view.isSelected());
		}
	};
	/**
	 * Used on the activity's menu view, looked up outside this fragment's layout.
	 */
	private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			((MainActivity) getActivity()).goBackToCameraViewFragment();
		}
	};
	private SeekBar.OnSeekBarChangeListener volumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
	/**
	 * Progress is in ms. Every change, whether from the user, the timer or code, updates the time
	 * label, but only a released drag seeks the player.
	 */
	private SeekBar.OnSeekBarChangeListener musicSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// For example, progress 65000 shows "01:05".
			tvCurrentMusicTime.setText(convertMillisToMmSs(progress));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (mMediaPlayer != null) {


				mMediaPlayer.seekTo(seekBar.getProgress());
				tvCurrentMusicTime.setText(convertMillisToMmSs(seekBar.getProgress()));

			}
		}
	};

	/**
	 * Progress is the range start in ms. It is written into savedSong on every change and stored
	 * only when the change comes from the user.
	 */
	private SeekBar.OnSeekBarChangeListener musicSeekBarStartChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

			tvStartTime.setText(convertMillisToMmSs(progress));
			startTime = progress;
			if (savedSong != null)
			savedSong.setSelectedTimeToStart(startTime);
			// The nested setProgress runs this listener again with progress = endTime and fromUser
			// false. For example, with end at 30000 ms, dragging start to 45000 snaps it to 30000,
			// and the outer call then stores 30000.
			if (startTime > endTime)
				seekBarMusicStart.setProgress((int) endTime);
			// A range the user sets is stored, in ms, as the cutter stores its own.
			if (fromUser && savedSong != null)
				Utils.setSavedSong(getActivity(), savedSong);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {


		}
	};


	/**
	 * Mirrors the start bar: the range end in ms, kept no lower than startTime.
	 */
	private SeekBar.OnSeekBarChangeListener musicSeekBarStopChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			tvEndTime.setText(convertMillisToMmSs(progress));
			endTime = progress;
			if (savedSong != null)
			savedSong.setSelectedTimeToEnd(endTime);
			// The nested call re-enters with progress = startTime. For example, with start at
			// 20000, dragging end to 5000 leaves end at 20000.
			if (endTime < startTime)
			seekBarMusicEnd.setProgress((int) startTime);
			if (fromUser && savedSong != null)
				Utils.setSavedSong(getActivity(), savedSong);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			if (mMediaPlayer != null) {
				tvEndTime.setText(convertMillisToMmSs(seekBar.getProgress()));
			}
		}
	};
	/**
	 * Loaded in initializeItems, replaced when a song is picked and reloaded in onPrepared. It is
	 * null when nothing is stored, and then the range bars persist nothing.
	 */
	private SavedSong savedSong;

	private void initializeItems() {

		// Loaded before the bars get their listeners and progress, because those listeners write
		// into it.
		savedSong = Utils.getSavedSong(getActivity());
		imgViewDownVolume = (ImageView) inflaterView
				.findViewById(R.id.img_view_volume_down);
		imgViewUpVolume = (ImageView) inflaterView
				.findViewById(R.id.img_view_volume_up);

		imgViewTempoRecording = (ImageView) inflaterView
				.findViewById(R.id.img_view_tempo_recording);
		imgViewTempoRecording.setOnClickListener(savePlayMusicOptionListener);

		imgVuewAddMusicToVideo = (ImageView) inflaterView
				.findViewById(R.id.img_view_tempo_save_to_video);
		imgVuewAddMusicToVideo.setOnClickListener(saveAddMusicToVideoListener);

			// The selected state is set only when the setting is true; otherwise the view keeps
			// its default unselected state.
			if (Utils.isAddMusicToVideo(getActivity()))
				imgVuewAddMusicToVideo.setSelected(Utils.isAddMusicToVideo(getActivity()));

			if (Utils.isEnablePlayMusic(getActivity())){
				imgViewTempoRecording.setSelected(Utils.isEnablePlayMusic(getActivity()));
			}



		imgViewMusicImage = (ImageView) inflaterView
				.findViewById(R.id.img_view_music_image);

		imgViewChangeMusic = (ImageView) inflaterView
				.findViewById(R.id.img_view_change_music);

		imgViewPlayPause = (ImageView) inflaterView
				.findViewById(R.id.img_view_play_pause);

		imgViewChangeMusic.setOnClickListener(changeMusicClickListener);

		imgViewPlayPause.setOnClickListener(playPauseMusicClickListener);
		imgViewClose = (ImageView) getActivity().findViewById(
				R.id.img_view_menu);
		imgViewClose.setOnClickListener(closeClickListener);

		seekBarMusic = (SeekBar) inflaterView.findViewById(R.id.seekbar_music);
		seekBarMusicEnd = (SeekBar) inflaterView.findViewById(R.id.seekbar_music_end);
		seekBarMusicStart = (SeekBar) inflaterView.findViewById(R.id.seekbar_music_start);
		// Listeners are attached before the restore below, so the restoring setProgress calls run
		// them and fill startTime and endTime.
		seekBarMusicEnd.setOnSeekBarChangeListener(musicSeekBarStopChangeListener);
		seekBarMusicStart.setOnSeekBarChangeListener(musicSeekBarStartChangeListener);

		seekBarMusic.setOnSeekBarChangeListener(musicSeekBarChangeListener);

		txtViewMusicArtist = (GrotesqueRegularTextView) inflaterView
				.findViewById(R.id.txt_view_music_artist);
		txtViewMusicTitle = (GrotesqueRegularTextView) inflaterView
				.findViewById(R.id.txt_view_music_title);
		txtViewMusicTime = (GrotesqueRegularTextView) inflaterView
				.findViewById(R.id.txt_view_music_time);

		tvStartTime = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.tv_start_time);

		tvEndTime = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.tv_end_time);

		// Both this view and img_view_menu belong to the activity and lead back to the camera
		// view.
		txtViewNext = (GrotesqueSemiBoldTextView) getActivity().findViewById(
				R.id.txt_view_next);

		txtViewNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).goBackToCameraViewFragment();
			}
		});

		tvCurrentMusicTime = (GrotesqueRegularTextView) inflaterView
				.findViewById(R.id.tv_current_time);

		if (savedSong != null) {

			// setMax comes before setProgress on each bar, so the stored position is not clamped
			// to the bar's previous maximum.
			seekBarMusic.setMax((int) savedSong.getDuration());
			seekBarMusic.setProgress((int) savedSong.getSelectedTimeToStart());

			// The end bar is restored before the start bar so that endTime is set when the start
			// listener checks. With a range of 10000–40000, the reverse order would compare 10000
			// with endTime 0 and snap start to 0.
			seekBarMusicEnd.setMax((int) savedSong.getDuration());
			seekBarMusicEnd.setProgress((int) savedSong.getSelectedTimeToEnd());

			seekBarMusicStart.setMax((int) savedSong.getDuration());
			seekBarMusicStart.setProgress((int) savedSong.getSelectedTimeToStart());
			tvCurrentMusicTime.setText(convertMillisToMmSs(savedSong.getSelectedTimeToStart()));

			tvEndTime.setText(convertMillisToMmSs(savedSong.getSelectedTimeToEnd()));
			tvStartTime.setText(convertMillisToMmSs(savedSong.getSelectedTimeToStart()));

			txtViewMusicTitle.setText(savedSong.getTittle());
			txtViewMusicArtist.setText(savedSong.getArtist());
			txtViewMusicTime.setText(convertMillisToMmSs(savedSong.getDuration()));

			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");

			Fragment cutterFragment = AudioCutterFragment.getInstance(savedSong);
			Bundle args  = new Bundle();
			args.putString("audioPath",savedSong.getPath());
			cutterFragment.setArguments(args);
			getFragmentManager().beginTransaction()
					.replace(R.id.ll_music_cutter_fragment_container, cutterFragment)
					.commit();
			// Long.parseLong throws NumberFormatException if the stored album id is not numeric.
			Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(savedSong.getAlbumId()));

			ContentResolver res = getActivity().getContentResolver();
			InputStream in;

			try {
				in = res.openInputStream(uri);
				Bitmap artwork = BitmapFactory.decodeStream(in);
				imgViewMusicImage.setImageBitmap(artwork);
				in.close();

			}catch (IOException e){
				e.printStackTrace();
			}
			// Runs after the views are filled; its onPrepared resets the bar maxima to the track's
			// real duration.
			setupMediaPlayer(savedSong.getPath());
		}

		// advances the music seek bar every 100 ms and restarts itself when finished
		musicProgressTimer = new CountDownTimer(1000, (long)(0.1*1000)) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Progress is advanced by counting ticks, not read from mMediaPlayer. setProgress
				// clamps at the bar's max, and each change runs musicSeekBarChangeListener, which
				// updates the current-time label.
				seekBarMusic.setProgress(seekBarMusic.getProgress()+100);
			}

			@Override
			public void onFinish() {
				musicProgressTimer.start();
			}
		};
	}

	/**
	 * The input is milliseconds and the output is minutes and seconds
	 * within the hour. For example, 125000 gives 2 and 5, printed as "02:05". Hours are dropped,
	 * so 3725000 ms also prints "02:05".
	 */
	public static String convertMillisToMmSs(long millis) {
		long s = (millis / 1000) % 60;
		long m = (millis / 1000) / 60 % 60;

		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Clears the list first so that a second onCreateView does not add the keys twice.
	 */
	private void buildMusicList() {

		GetMusic getMusic = new GetMusic(getActivity());
		musicHashMap = getMusic.getPlayList();
		deviceMusicArrayList.clear();

		for (String key : musicHashMap.keySet()) {
			deviceMusicArrayList.add(key);
		}
	}

	public void setupMediaPlayer(String selectedMusic) {

		// Set once the player is prepared.
		this.selectedMusic = null;
		Uri myUri = Uri.parse(selectedMusic);
		Log.d("TAG", "Uri:" + myUri.toString());

		// A new player is created on every call, and the one before is released. setOnPreparedListener
		// is set before prepare(), so onPrepared runs once preparation ends.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();

		// On completion, pause cancels the timer. The lines after the savedSong branch run every
		// time, so the label and bar end at 00:00 and 0.
		mMediaPlayer
				.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						Log.i("onCompletion","onCompletion");
						pause(imgViewPlayPause);
						if(savedSong!=null){
							tvCurrentMusicTime.setText(convertMillisToMmSs(savedSong.getSelectedTimeToStart()));
							seekBarMusic.setProgress((int) savedSong.getSelectedTimeToStart());
						}
						tvCurrentMusicTime.setText(convertMillisToMmSs(0));
						seekBarMusic.setProgress(0);
					}
				});
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			mMediaPlayer.setDataSource(getActivity(), myUri);
			// prepare() is synchronous, so onPrepared has already run by the time this returns.
			// On a failure the player is left unprepared and no music is selected, so Play does
			// nothing.
			mMediaPlayer.prepare();
			this.selectedMusic = selectedMusic;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// getDuration is in ms, the same unit the bars and SavedSong use.
		seekBarMusic.setMax(mMediaPlayer.getDuration());
		seekBarMusicEnd.setMax(mMediaPlayer.getDuration());
		seekBarMusicStart.setMax(mMediaPlayer.getDuration());

		if (savedSong != null) {
			// setMax and the restored views run the bars' listeners, which put old positions into
			// savedSong, so the range is read again from the stored song; endTime first, so that
			// neither bar snaps to the other's old value.
			savedSong = Utils.getSavedSong(getActivity());
			endTime = savedSong.getSelectedTimeToEnd();
			seekBarMusicStart.setProgress((int) savedSong.getSelectedTimeToStart());
			seekBarMusicEnd.setProgress((int) savedSong.getSelectedTimeToEnd());
			seekBarMusic.setProgress((int) savedSong.getSelectedTimeToStart());

			tvCurrentMusicTime.setText(convertMillisToMmSs(savedSong.getSelectedTimeToStart()));

			// Positions the player at the range start, so the next start() plays from there.
			mMediaPlayer.seekTo((int) savedSong.getSelectedTimeToStart());
		}

	}

	/**
	 * Callers reach this only with selectedMusic non-null, which setupMediaPlayer sets only after
	 * a successful prepare.
	 */
	public void play(View view) {

		Uri myUri = Uri.parse(selectedMusic);
		Log.d("TAG uri to play", myUri.toString());
		if (!selectedMusic.equals("")) {
			Log.d("TAG", selectedMusic);

			// Prepares the Mediaplayer
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {
				// The player here is already prepared, and MediaPlayer allows setDataSource only
				// when idle. The IllegalStateException is caught, and start() then plays from the
				// current position: the range start after onPrepared, or wherever pause left it.
				mMediaPlayer.setDataSource(getActivity(), myUri);
				mMediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mMediaPlayer.start();
			musicProgressTimer.start();
		}
		else {
			// Together with the toggle in playPauseMusicClickListener, this flips the view twice,
			// so an empty selection leaves it unselected.
			view.setSelected(!view.isSelected());
		}
	}

	/**
	 * Pausing a player that is not prepared or started throws IllegalStateException, which is
	 * caught and logged.
	 */
	public void pause(View view) {
		try {
			if (mMediaPlayer != null) {

				mMediaPlayer.pause();
				musicProgressTimer.cancel();
			}
		} catch (IllegalStateException ex) {

			ex.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.d("TAG", "onPause");

		if (mMediaPlayer != null) {

		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("TAG", "ondestroy");
		if (mMediaPlayer != null) {
			// Frees the native player resources; the progress timer stops with it.
			mMediaPlayer.release();
			// Set to null so later null checks skip the released player.
			mMediaPlayer = null;

		}
		if (musicProgressTimer != null)
			musicProgressTimer.cancel();
		// The cutter sits in the activity's manager outside the back stack, so it leaves with this
		// page (a manager that is destroyed takes it along anyway).
		Fragment cutter = getFragmentManager().findFragmentById(R.id.ll_music_cutter_fragment_container);
		// Committing on a destroyed manager would throw. commitAllowingStateLoss lets the removal
		// go through after the activity's state has been saved.
		if (cutter != null && !getFragmentManager().isDestroyed())
			getFragmentManager().beginTransaction().remove(cutter).commitAllowingStateLoss();

		super.onDestroy();
	}

}
