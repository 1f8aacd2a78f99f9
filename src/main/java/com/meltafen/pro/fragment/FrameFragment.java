/*
 * Runs the editing screen for one multi-cell frame. It builds a square FramesLayout sized to the
 * screen and fills its cells from the gallery, the camera, a video picker or a recording delivered
 * through EventBus. A sound dialog sets per-video volume, a background track, the play order and a
 * duration override. Pickers and captures start with startActivityForResult and come back through
 * onActivityResult, keyed by request code; camera captures are found again through output URIs
 * kept in fields and in the saved-state bundle. The layout is created only after the holder's
 * first global layout, and later code that uses frameLayout relies on that having happened.
 * onStart registers with EventBus, and onStop unregisters and stores the layout state as JSON.
 */
package com.meltafen.pro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.VideoRecordingFinishedEvent;
import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.BitmapUtil;
import com.meltafen.pro.utils.FileChooser;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one frame, chosen by the "frameID" argument; -1 means no frame is selected.
 */
public class FrameFragment extends Fragment {

	/* Const values */
	private int frameID;
	/**
	 * Request codes for startActivityForResult. onActivityResult tests each one in its own branch,
	 * so they must stay distinct.
	 */
	private static final int SELECT_PHOTO = 11;
	private static final int TAKE_PHOTO = 22;
	private static final int SELECT_VIDEO = 33;
	private static final int RECORD_VIDEO = 44;
	private static final int SELECT_TRACK = 55;

	/* Widgets */
	private ImageView imgViewMenu;
	private GrotesqueSemiBoldTextView txtViewFinish;
	private GrotesqueRegularTextView txtViewPreview, txtViewWatermark,
			txtViewSound;
	private Dialog optionsDialog;
	private TextView selectedTrack;

	private FramesLayout frameLayout;
	private LinearLayout.LayoutParams frameHolderParams;
	private Frame frame;

	/**
	 * initialY holds the Y of the last ACTION_DOWN on a video row in the sound dialog. isAnimating
	 * is true while exchangeRows runs its 500 ms swap, so drag moves during that time don't start
	 * a second swap.
	 */
	private float initialY = 0;
	private boolean isAnimating = false;

	/* Object to handle the uri */
	private Uri outputFileUri;
	/**
	 * videoUri is the target file of a camera video capture and is read back when RECORD_VIDEO
	 * returns; audioUri is the file path resolved for the chosen background track.
	 */
	private Uri videoUri;
	private Uri audioUri;

	/* Variable to handle the Application id and video error */
	private FrameView.CorruptVideoError error;

    /**
     * appId is tested for "free" in onCreateView to decide whether the watermark option is shown
     * or hidden.
     */
    private String appId = "com.meltafen.pro";

	/* Path to Pictures application folder */
	private String mBaseFolderPath;

	/**
	 * Frame indices parsed from the layout's space-separated order string. Dialog row i maps to
	 * frames.get(order.get(i)). It is filled by showVideoOptionsDialog and rebuilt after every row
	 * swap.
	 */
	private final ArrayList<Integer> order = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the camera output paths that onSaveInstanceState stored. A capture that returns
		// after the fragment was recreated can then still be found by the TAKE_PHOTO and
		// RECORD_VIDEO branches.
		if (savedInstanceState != null) {
			/* Get parameters */

			if (savedInstanceState.containsKey("outPutPicture")) {
				outputFileUri = Uri.parse(savedInstanceState
						.getString("outPutPicture"));
			}

			if (savedInstanceState.containsKey("outPutVideo")) {
				videoUri = Uri
						.parse(savedInstanceState.getString("outPutVideo"));
			}

			Log.d("onCreate", "state not null");
		}

		Log.d("FrameFragment", "onCreate state not null");

		/* Get the selected frame ID from bundle */
		frameID = getArguments().getInt("frameID");
		Utils.setCurrentProjectFrameId(getActivity(), frameID);

		/* Set the Pictures application folder to save pictures and videos */
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// external storage available
			mBaseFolderPath = Environment.getExternalStorageDirectory()
					.toString() + File.separator + Environment.DIRECTORY_PICTURES;
		} else {
			// fall back to internal storage
			mBaseFolderPath = getActivity().getFilesDir().getAbsolutePath()
					+ File.separator + Environment.DIRECTORY_PICTURES;
		}

		/* Create the Pictures application folder */
		File dir = new File(mBaseFolderPath);
		// mkdir creates only the last segment; its parent is the storage root or the app files
		// dir, which already exist.
		if (!dir.exists()) {
			dir.mkdir();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_fragment, container, false);
		Log.i("onCreateView", ">>>>>>>>>>>>>>>>>");

		/* Initialize actionbar's menu button */
		imgViewMenu = (ImageView) getActivity().findViewById(R.id.img_view_menu);
		// The menu button belongs to the activity's action bar, not this fragment's view, so it is
		// looked up through getActivity(). The listener is replaced each time the view is created.
		imgViewMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).openMenu();
				}
			}

        });

		if (frameID > -1) {
			Frames frames = Frames.getInstance(getActivity());
			frame = frames.getFrameWithId(frameID);
		}

		final LinearLayout frameHolder = (LinearLayout) view
				.findViewById(R.id.frameHolder);
		frameHolder.removeAllViews();

		// Shared corrupt-file callback for gallery picks; it shows an alert. Camera and event-bus
		// recordings pass their own silent callbacks instead.
		error = new FrameView.CorruptVideoError() {

			@Override
			public void corruptVideo() {
				/* Open an alert dialog */
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"The file you selected is corrupted! Please try again with another file.")
						.setPositiveButton("Ok", null);
				builder.create();
				builder.show();
			}
		};

		/* Initialize actionbar's finish options button */
		txtViewFinish = (GrotesqueSemiBoldTextView) getActivity().findViewById(
				R.id.txt_view_next);
		txtViewFinish.setOnClickListener(finishClickListener);

		/* Initialize other helpful views */
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The frame side is capped at 85% of the screen width; a 1080 px wide screen gives 918.
		final int width = (int) (dm.widthPixels * 0.85);

		// With no frame, a centred message replaces the layout. Its size scales with screen
		// height: 1920 px gives 38.4, which setTextSize reads as sp.
		if (frameID == -1) {
			TextView text = new TextView(getActivity());
			text.setText(R.string.no_frame_selected);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(dm.heightPixels * 0.02f);
			frameHolder.addView(text);
		} else {
			ViewTreeObserver observer = frameHolder.getViewTreeObserver();
			// The holder's height is only known after layout, so the frame is built in a one-shot
			// global layout listener. The listener removes itself first, so later layout passes
			// don't add a second FramesLayout.
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					/* Add the frame layout to main layout */
					try {
						frameHolder.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						// The square side is the smaller of the holder height and the 85% cap.
						// With a 918 cap, an 800 px tall holder gives 800x800 and a 1000 px tall
						// one gives 918x918. The inner width shadows the outer one. Both branches
						// then do the same work: watermark size, a FramesLayout with that side as
						// width and height, matching params, and Utils.setFrameWidth.
						if (frameHolder.getHeight() < width) {
							int width = frameHolder.getHeight();
							saveWatermark(width);
							frameLayout = new FramesLayout(
									getActivity(),
									frame,
									true,
									frameID,
									true,
									width,
									width,
									((MainActivity) getActivity())
											.getManager(), true, null, 0, true);

							frameHolderParams = new LinearLayout.LayoutParams(
									width, width);

							frameHolder.addView(frameLayout, frameHolderParams);

							/* Save the frame width into utils class */
							Utils.setFrameWidth(getActivity().getBaseContext(),
									width);
						} else {
							saveWatermark(width);
							frameLayout = new FramesLayout(
									getActivity(),
									frame,
									true,
									frameID,
									true,
									width,
									width,
									((MainActivity) getActivity())
											.getManager(), true, null, 0, true);

							frameHolderParams = new LinearLayout.LayoutParams(
									width, width);

							frameHolder.addView(frameLayout, frameHolderParams);

							/* Save the frame width into utils class */
							Utils.setFrameWidth(getActivity().getBaseContext(),
									width);
						}

						frameLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Toast.makeText(getActivity(), "START",
										Toast.LENGTH_SHORT).show();
							}
						});

						// A recording that finished while no layout existed leaves its frame id
						// and video path in the default shared preferences. They are applied here
						// once frameLayout exists. Then they are reset to -1 and "", so the same
						// video isn't added again the next time the view is created.
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						int frameId = sharedPreferences.getInt(
								"SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID",
								-1);
						String videoPath = sharedPreferences.getString(
								"SHARED_PREF_VIDEO_RECORD_VIDEO_PATH",
								"");
						if (frameId != -1 && !videoPath.equals("")) {
							onVideoRecordEvantFinishAction(new VideoRecordingFinishedEvent(
									frameId, videoPath));
							Editor editor = sharedPreferences.edit();
							editor.putInt(
									"SHARED_PREF_VIDEO_RECORD_SELECTED_FRAME_ID",
									-1).commit();
							editor.putString(
									"SHARED_PREF_VIDEO_RECORD_VIDEO_PATH",
									"").commit();
						}

						Log.d("FrameFragment", "onResume frameId: " + frameId
								+ " videoPath: " + videoPath);

						// The watermark is drawn after any restored or pending content has been
						// added.
						frameLayout.addWatermark();
						frameLayout.invalidate();

					} catch (Throwable e) {
						e.printStackTrace();
					}

					int watermarkIndex = 0;
					if (Utils.isEnableWatermark(getActivity())) {
						watermarkIndex++;
					}

					// check if all frames are set -> make the finish
					// button visible
					for (int i = 0; i < frameLayout.getFrames().size() - 1; i++) {
						if (frameLayout.getFrames().get(i).isVideo()
								|| frameLayout.getFrames().get(i)
										.getBitmapUri().contains(".")) {
							Log.i("Frames size", "nem    " + i);
						} else {
							Log.i("Frames size", "ures   " + i);
							txtViewFinish.setVisibility(View.INVISIBLE);
						}
					}

				}
			});
		}

		/* Initialize bottom options views and manage their click events */
		txtViewPreview = (GrotesqueRegularTextView) view
				.findViewById(R.id.txt_view_preview);
		txtViewPreview.setOnClickListener(previewClickListener);

        // The watermark option is wired only when appId lacks "free"; otherwise its view is
        // hidden.
        if (!appId.contains("free")) {
            txtViewWatermark = (GrotesqueRegularTextView) view
                    .findViewById(R.id.txt_view_watermark);
            txtViewWatermark.setOnClickListener(watermarkClickListener);
        }else {
            view.findViewById(R.id.txt_view_watermark).setVisibility(View.GONE);
        }
		// Borders open a separate page through the activity.
		view.findViewById(R.id.txt_view_borders).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).BordersPage();
			}
		});
		txtViewSound = (GrotesqueRegularTextView) view.findViewById(R.id.txt_view_sound);
		txtViewSound.setOnClickListener(soundClickListener);

		return view;
	}

	/**
	 * When the tested package string contains "free", decodes watermark.png from assets and stores
	 * its size as a percentage of the frame side. It then writes the bitmap as a PNG into a
	 * Meltafen folder on external storage and records that path through Utils. Write failures are
	 * printed and ignored.
	 */
	public void saveWatermark(int width) {
		if ("com.meltafen.pro".contains("free")) {
			Bitmap bm = getBitmapFromAsset(getActivity(), "watermark.png");

			Log.i("Siza: BM", bm.getWidth() + "    " + bm.getHeight());

			// Integer percentages: a 200x100 bitmap on an 800 px frame gives 25 and 12.
			Utils.setWatermarkSize(getActivity(), bm.getWidth() * 100 / width,
					bm.getHeight() * 100 / width);

			String watermarkRoot = Environment.getExternalStorageDirectory()
					.toString();
			File myDir = new File(watermarkRoot + "/Meltafen");
			myDir.mkdirs();
			String fname = "watermark.png";
			final File watermarkFile = new File(myDir, fname);

			Log.i("bitmap", watermarkFile + "");
			try {
				FileOutputStream out = new FileOutputStream(watermarkFile);
				// save The result to a file
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();

				Utils.setWatermarkPath(getActivity(),
						watermarkFile.getAbsolutePath());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Decodes a bitmap from the application's assets, or returns null if it
	 * cannot be read
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		// BitmapFactory.decodeStream returns null for data it cannot decode. An IOException from
		// open also leaves the result null.
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onStop() {
		// Unregisters to match the register in onStart, so events stop arriving while the fragment
		// is stopped.
		Log.i("onStop", ">>>>>>>>>>>>>>>>>>>>>>>>");

		// unregister from event bus
		EventBus.getDefault().unregister(this);

		// save the datas
		if (frameLayout != null) {
			try {
				JSONObject data = new JSONObject();
				data.put("frameID", frameID);
				data.put("audioPath", frameLayout.getAudioPath());
				data.put("isSequentially", frameLayout.isSequentially());
				data.put("datas", frameLayout.saveDatas());
				Utils.setDatas(getActivity().getApplicationContext(),
						data.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "fragment");
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored. Each request code has its own branch below.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECT_PHOTO) {
				if (data != null) {
					Uri selectedImageUri = data.getData();

					if (selectedImageUri != null) {

						Log.d("selectedImageUri", selectedImageUri.getPath());

						if (getActivity() == null) {
							return;
						}

						// The query only checks that the provider answers. If the cursor is null,
						// the URI is used unchanged.
						Cursor cursor = getActivity()
								.getContentResolver().query(selectedImageUri,
										null, null, null, null);
						if (cursor != null) {
							cursor.moveToFirst();

							// format the uri
							if (!selectedImageUri.getPath().contains("picasa")) {
								selectedImageUri = Uri
										.parse(FileChooser.getPath(
												getActivity()
														.getBaseContext(),
												selectedImageUri));
							} else {
								InputStream is;
								try {
									if (getActivity() == null) {
										return;
									}

									is = getActivity()
											.getContentResolver()
											.openInputStream(selectedImageUri);
									if (is == null) {
										return;
									}

									String mFilePath;
									String sdState = Environment
											.getExternalStorageState();
									if (sdState.equals(Environment.MEDIA_MOUNTED)) {
										// external storage available
										mFilePath = Environment
												.getExternalStorageDirectory()
												.toString()
												+ File.separator
												+ Environment.DIRECTORY_PICTURES;
									} else {
										// fall back to internal storage
										mFilePath = getActivity().getFilesDir()
												.getAbsolutePath()
												+ File.separator
												+ Environment.DIRECTORY_PICTURES;
									}

									File dir = new File(mFilePath);
									if (!dir.exists()) {
										dir.mkdir();
									}

									mFilePath += File.separator + "picture_"
											+ Calendar.getInstance()
													.getTimeInMillis() + ".jpg";
									BitmapUtil.writeIStoFile(is, mFilePath);
									selectedImageUri = Uri.parse(mFilePath);

								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							cursor.close();
						}

						if (selectedImageUri != null) {
							try {
								String selectedPath = selectedImageUri.getPath();
                                // When the path holds an embedded http address, its decoded
                                // segments are joined again with separators, with '/' and ':'
                                // inside each segment percent-encoded, and the trailing separator
                                // is cut. Segments "a" and "b:c" give "a/b%3Ac".
                                if (selectedPath.contains("http")){
                                    java.util.List<String> segments = selectedImageUri.getPathSegments();
                                    String path = "";
                                    for (int i=0;i<segments.size();i++){
                                        path = path + segments.get(i).replace("/", "%2F").replace(":", "%3A")+File.separator;
                                    }
                                    path  = path.substring(0,path.length()-1);
                                    Log.d("path", path);
                                    selectedPath = path;
                                }

								frameLayout.addBitmap(selectedPath, error);

								// The extension is everything from the last dot, so "/x/anim.gif"
								// gives ".gif" and triggers the warning. With no dot,
								// substring(-1) throws; the catch below takes it, after addBitmap
								// has already run.
								String ext = selectedPath.substring(selectedPath.lastIndexOf(".") , selectedPath.length()) ;
								if (ext.contains("gif")) {
									/* Display an alert dialog */
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity());
									builder.setMessage(R.string.gif_warning)
											.setPositiveButton("Ok", null);
									builder.create();
									builder.show();
								}

							} catch (Throwable e) {
								e.printStackTrace();
							}

						}
					}
				}
			}

			// The camera writes to EXTRA_OUTPUT, so the result intent isn't read. The path comes
			// from outputFileUri, set by startCameraIntent or restored in onCreate.
			if (requestCode == TAKE_PHOTO) {
				try {
					frameLayout.addBitmap(outputFileUri.getPath(), error);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}

			// Mirrors the photo branch for video. The projection asks for the DATA column, and a
			// picasa copy is stored as video_<millis>.mp4.
			if (requestCode == SELECT_VIDEO) {
				Uri selectedVideoUri = data.getData();

				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				if (getActivity() == null) {
					return;
				}

				Cursor cursor = getActivity()
						.getContentResolver().query(selectedVideoUri,
								filePathColumn, null, null, null);
				cursor.moveToFirst();

				// format the uri
				if (!selectedVideoUri.getPath().contains("picasa")) {
					selectedVideoUri = Uri
							.parse(FileChooser.getPath(getActivity()
									.getBaseContext(), selectedVideoUri));
				} else {
					InputStream is;
					try {
						if (getActivity() == null) {
							return;
						}

						is = getActivity().getContentResolver()
								.openInputStream(selectedVideoUri);
						if (is == null) {
							return;
						}

						String mFilePath;
						String sdState = Environment.getExternalStorageState();
						if (sdState.equals(Environment.MEDIA_MOUNTED)) {
							// external storage available
							mFilePath = Environment
									.getExternalStorageDirectory().toString()
									+ File.separator
									+ Environment.DIRECTORY_PICTURES;
						} else {
							// fall back to internal storage
							mFilePath = getActivity().getFilesDir()
									.getAbsolutePath()
									+ File.separator
									+ Environment.DIRECTORY_PICTURES;
						}

						File dir = new File(mFilePath);
						if (!dir.exists()) {
							dir.mkdir();
						}

						mFilePath += File.separator + "video_"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".mp4";
						BitmapUtil.writeIStoFile(is, mFilePath);
						selectedVideoUri = Uri.parse(mFilePath);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				cursor.close();
				Log.d("videoURL", selectedVideoUri.getPath());

				/* Add the selected video to the frame layout */

				try {
					frameLayout.addVideo(selectedVideoUri.getPath(), error);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// The recorded file is the videoUri chosen in startVideoIntent; a corrupt-file report
			// is ignored here.
			if (requestCode == RECORD_VIDEO) {

				/* Add the recorded video to the frame layout */

				try {
					frameLayout.addVideo(videoUri.getPath(),
							new FrameView.CorruptVideoError() {

								@Override
								public void corruptVideo() {
								}
							});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// The picked track is resolved to a file path through the DATA column;
			// loadInBackground runs synchronously on this thread. The path is stored on the
			// layout, then the audio cutter opens with the layout's current start and end times.
			if (requestCode == SELECT_TRACK) {
				try {
					Uri selectedTrackUri = data.getData();

					if (selectedTrackUri != null) {

						Log.d("selectedImageUri", selectedTrackUri.getPath());

						if (getActivity() != null) {
							String[] proj = { MediaStore.Audio.Media.DATA };
							CursorLoader loader = new CursorLoader(
									getActivity(), selectedTrackUri, proj,
									null, null, null);
							Cursor cursor = loader.loadInBackground();
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
							cursor.moveToFirst();
							selectedTrackUri = Uri.parse(cursor
									.getString(column_index));
							cursor.close();

							audioUri = selectedTrackUri;

							frameLayout.setAudioPath(audioUri.getPath());
							showAudioCutterDialog(audioUri.getPath());

						}

					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resolves a content URI to a file path through the DATA column. getColumnIndexOrThrow throws
	 * if the provider has no such column.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Audio.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * Open the audio cutter fragment
	 */
	private void showAudioCutterDialog(String path) {
		// Passes the path and the current section to the activity, then closes the options dialog
		// so the cutter isn't left behind it.
		if (frameLayout != null) {
			((MainActivity) getActivity()).showAudioCutterFragment(path,
					frameLayout.getAudioStartTime(),
					frameLayout.getAudioEndTime());
			if (optionsDialog.isShowing()) {
				optionsDialog.dismiss();
			}
		}
	}

	
	/**
	 * Keeps only image pickers whose package or activity name contains "gallery", or whose package
	 * contains "album", and pins each one to its package.
	 */
	private void startGalleryIntent() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(Intent.ACTION_GET_CONTENT);
		share.setType("image/*");
		List<ResolveInfo> resInfo = getActivity().getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(Intent.ACTION_GET_CONTENT);
				targetedShare.setType("image/*");

				if (info.activityInfo.packageName.toLowerCase(Locale.US)
						.contains("gallery")
						|| info.activityInfo.name.toLowerCase(Locale.US)
								.contains("gallery")
						|| info.activityInfo.packageName
								.toLowerCase(Locale.US).contains("album")) {
					targetedShare
							.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}

			}
		}

		// The first matching intent becomes the chooser's main intent; the rest go in
		// EXTRA_INITIAL_INTENTS. With no match, a plain image GET_CONTENT lets the system choose.
		if (targetedShareIntents.size() > 0) {
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select Source");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			startActivityForResult(chooserIntent, SELECT_PHOTO);
		} else {
			Intent targetedShare = new Intent(Intent.ACTION_GET_CONTENT);
			targetedShare.setType("image/*");
			startActivityForResult(targetedShare, SELECT_PHOTO);
		}
	}

	/**
	 * The file name comes from the current time. outputFileUri is kept in a field so the
	 * TAKE_PHOTO branch and onSaveInstanceState can reach it. ActivityNotFoundException is only
	 * printed.
	 */
	private void startCameraIntent() {
		String mFilePath = mBaseFolderPath + File.separator + "picture_"
				+ Calendar.getInstance().getTimeInMillis() + ".jpg";
		File file = new File(mFilePath);
		outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		try {
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

		/* Add the picture path to the frame layout */
		try {
			// The path is registered with the layout right away with a null error callback, before
			// the capture has finished.
			frameLayout.addBitmap(outputFileUri.getPath(), null);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	
	private void startVideoIntent() {
		String mFilePath = mBaseFolderPath + File.separator + "video_"
				+ Calendar.getInstance().getTimeInMillis() + ".mp4";
		File file = new File(mFilePath);
		videoUri = Uri.fromFile(file);

		// Same file naming as the camera photo, kept in videoUri for RECORD_VIDEO. For
		// EXTRA_VIDEO_QUALITY, 1 asks for high quality and 0 for low.
		Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

		// limit video duration to 15 seconds
		cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);

		// set video quality
		cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		// provide a file name
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

		startActivityForResult(cameraIntent, RECORD_VIDEO);

	}

	
	private void startVideoPickerIntent() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(Intent.ACTION_GET_CONTENT);
		share.setType("video/*");
		List<ResolveInfo> resInfo = getActivity().getPackageManager()
				.queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(Intent.ACTION_GET_CONTENT);
				targetedShare.setType("video/*");

				if (info.activityInfo.packageName.toLowerCase(Locale.US)
						.contains("gallery")
						|| info.activityInfo.name.toLowerCase(Locale.US)
								.contains("gallery")
						|| info.activityInfo.packageName
								.toLowerCase(Locale.US).contains("album")) {
					targetedShare
							.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
		}

		if (targetedShareIntents.size() > 0) {
			Intent chooserIntent = Intent.createChooser(
					targetedShareIntents.remove(0), "Select Source");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					targetedShareIntents.toArray(new Parcelable[] {}));
			startActivityForResult(chooserIntent, SELECT_VIDEO);
		} else {
			Intent targetedShare = new Intent(Intent.ACTION_GET_CONTENT);
			targetedShare.setType("video/*");
			startActivityForResult(targetedShare, SELECT_VIDEO);
		}
	}

	
	/**
	 * ACTION_PICK on external audio media; the result is handled in the SELECT_TRACK branch.
	 */
	private void startAudioPickerIntent() {
		Intent share = new Intent(Intent.ACTION_PICK,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(share, SELECT_TRACK);
	}

	/**
	 * Returns true only when the package is installed and enabled; NameNotFoundException leaves
	 * false.
	 */
	private boolean verificaGoogleMusic() {
		boolean installed = false;
		try {
			ApplicationInfo info = getActivity().getPackageManager()
					.getApplicationInfo("com.google.android.music", 0);
			if (info.enabled) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return installed;
	}

	@SuppressLint("InflateParams")
	private void showVideoOptionsDialog() {
		// A tap while the dialog is already showing does nothing. Otherwise the dialog and its
		// rows are built fresh.
		if (optionsDialog != null && optionsDialog.isShowing()) {
		} else {
			if (getActivity() != null) {
				LayoutInflater infalter = getActivity().getLayoutInflater();

				if (infalter != null) {
					View videoDialog = infalter.inflate(
							R.layout.video_options_dialog, null);

					final LinearLayout layout = (LinearLayout) videoDialog
							.findViewById(R.id.audio_options);
					layout.setClipChildren(false);

					// The music suggestion row is shown when that package is missing or disabled.
					if (!verificaGoogleMusic()) {
						videoDialog.findViewById(R.id.musicSuggestion)
								.setVisibility(View.VISIBLE);
					}

					Switch switchBtn = (Switch) videoDialog
							.findViewById(R.id.simSwitch);
					switchBtn.setChecked(frameLayout.isSequentially());
					switchBtn
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Turning sequential on with no stored order seeds one from
									// the current rows' tags; rows tagged 0, 1, 2 give "0 1 2 ".
									// Turning it off clears the order.
									frameLayout.setSequentially(isChecked);
									if (isChecked) {
										if (frameLayout.getOrder().equals("")) {
											String orderS = "";
											for (int i = 0; i < layout
													.getChildCount(); i++) {
												orderS += layout.getChildAt(i)
														.getTag() + " ";
											}

											Log.d("order", orderS);

											frameLayout.setOrder(orderS);
										}
									} else {
										frameLayout.setOrder("");
									}

									// Drag handles are shown only in sequential mode.
									for (int i = 0; i < layout.getChildCount(); i++) {
										ImageView move = (ImageView) layout
												.getChildAt(i).findViewById(
														R.id.imageMove);
										if (isChecked) {
											move.setVisibility(View.VISIBLE);
										} else {
											move.setVisibility(View.GONE);
										}
									}
								}
							});

					final LinearLayout layoutDuration = (LinearLayout) videoDialog
							.findViewById(R.id.videoDurationLayout);

					Switch switchOverride = (Switch) videoDialog
							.findViewById(R.id.overrideSwitch);
					switchOverride.setChecked(frameLayout.isOverride());
					switchOverride
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									if (isChecked) {
										layoutDuration
												.setVisibility(View.VISIBLE);
									} else {
										layoutDuration
												.setVisibility(View.GONE);
									}

									frameLayout.setOverride(isChecked);
								}
							});

					if (frameLayout.isOverride()) {
						layoutDuration.setVisibility(View.VISIBLE);
					} else {
						layoutDuration.setVisibility(View.GONE);
					}

					// Override rules: with no GIF, no video and no track, the switch is forced off
					// and locked. With a GIF but no video and no track, it is forced on and
					// locked. In any other case the user's choice stands.
					if (!frameLayout.isGIF() && !frameLayout.isVideo()
							&& frameLayout.getAudioPath().equals("")) {
						switchOverride.setChecked(false);
						switchOverride.setEnabled(false);
						frameLayout.setOverride(false);
					}

					if (frameLayout.isGIF() && !frameLayout.isVideo()
							&& frameLayout.getAudioPath().equals("")) {
						switchOverride.setChecked(true);
						switchOverride.setEnabled(false);
						frameLayout.setOverride(true);
					}

					NumberPicker lenghtPicker = (NumberPicker) videoDialog
							.findViewById(R.id.videoDuration);
					// The bounds are set before the value, so the stored duration is applied
					// against the 5 to 60 range.
					lenghtPicker.setMaxValue(60);
					lenghtPicker.setMinValue(5);
					lenghtPicker.setValue(frameLayout.getVideoDuration());
					lenghtPicker
							.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
								@Override
								public void onValueChange(NumberPicker picker,
										int oldVal, int newVal) {
									frameLayout.setVideoDuration(newVal);
								}
							});

					ArrayList<FrameView> frames = frameLayout.getFrames();
					int videos = 0;
					final int total = frameLayout.getVideoNr();

					// A stored order "2 0 1 " splits into three tokens, because split drops
					// trailing empty strings. The tokens parse into order.
					if (!frameLayout.getOrder().equals("")) {
						String ord = frameLayout.getOrder();

						Log.d("order", ord);

						String[] oarray = ord.split(" ");
						order.clear();
						for (int i = 0; i < oarray.length; i++) {
							order.add(Integer.parseInt(oarray[i]));
						}
					}

					// Rows follow the stored order when there is one, otherwise frame order. If
					// order lists fewer entries than frames, get throws and row building stops.
					// Only video frames get a row, labelled by a running count or by order index +
					// 1.
					for (int i = 0; i < frames.size(); i++) {
						FrameView f;
						if (frameLayout.getOrder().equals("")) {
							f = frames.get(i);
						} else {
							try {
								f = frames.get(order.get(i));
							} catch (IndexOutOfBoundsException e1) {
								e1.printStackTrace();
								break;
							}
						}

						// get the frame
						final FrameView frame = f;

						if (frame.isVideo()) {
							videos++;
							final View view = infalter.inflate(
									R.layout.audio_volume_options, null);

							TextView text = (TextView) view
									.findViewById(R.id.textAudio);
							if (frameLayout.getOrder().equals("")) {
								text.setText("Video Audio " + videos);
							} else {
								text.setText("Video Audio "
										+ (order.get(i) + 1));
							}

							SeekBar seekAudio = (SeekBar) view
									.findViewById(R.id.seekBarWidth);
							final int index = i;
							// Volume is kept as a float and shown as progress times 10; 0.7 gives
							// 7, and progress 7 sets 0.7 back.
							seekAudio.setProgress((int) (frame
									.getAudioVolume() * 10));
							seekAudio
									.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

										@Override
										public void onStopTrackingTouch(
												SeekBar seekBar) {
										}

										@Override
										public void onStartTrackingTouch(
												SeekBar seekBar) {
										}

										@Override
										public void onProgressChanged(
												SeekBar seekBar, int progress,
												boolean fromUser) {
											frame.setAudioVolume(progress / 10f);
										}
									});

							ImageView video = (ImageView) view
									.findViewById(R.id.imageVideo);
							video.setImageBitmap(ThumbnailUtils
									.createVideoThumbnail(frame.getVideoUri(),
											MediaStore.Video.Thumbnails.MICRO_KIND));

							ImageView move = (ImageView) view
									.findViewById(R.id.imageMove);
							if (frameLayout.isSequentially()) {
								move.setVisibility(View.VISIBLE);
							} else {
								move.setVisibility(View.GONE);
							}

							// In sequential mode, dragging a row swaps it with a neighbour;
							// outside that mode the touch isn't consumed.
							view.setOnTouchListener(new OnTouchListener() {

								@Override
								@SuppressLint("ClickableViewAccessibility")
								public boolean onTouch(View v, MotionEvent event) {
									boolean value = false;
									if (frameLayout.isSequentially()) {
										int ind = layout.indexOfChild(view);
										switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:
											initialY = event.getY();

											break;
										case MotionEvent.ACTION_MOVE:
											if (!isAnimating) {
												float y = event.getY();

												// diff is initialY minus the current Y, so moving
												// the finger down gives a negative diff and swaps
												// with the row below, unless this is the last of
												// total video rows. Moving up swaps with the row
												// above. Moves of 10 px or less are ignored.
												float diff = initialY - y;
												Log.d("diff", "***" + diff);
												if (Math.abs(diff) > 10) {
													if (diff < 0) {
														if (ind < (total - 1)) {
															exchangeRows(
																	layout,
																	ind, ind + 1);
															return value;
														}
													} else {
														if (ind > 0) {
															exchangeRows(
																	layout,
																	ind - 1,
																	ind);
															return value;
														}
													}
												}
											}
											break;
										}

										value = true;
									}

									return value;
								}

							});

							// The track volume bar is in the dialog, not the row. It is set up
							// inside the loop, so it is wired only when at least one video row
							// exists.
							SeekBar seekAudioVolume = (SeekBar) videoDialog
									.findViewById(R.id.seekTrackVolume);
							seekAudioVolume.setProgress((int) (frameLayout
									.getAudioVolume() * 10));
							seekAudioVolume
									.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

										@Override
										public void onStopTrackingTouch(
												SeekBar seekBar) {
										}

										@Override
										public void onStartTrackingTouch(
												SeekBar seekBar) {
										}

										@Override
										public void onProgressChanged(
												SeekBar seekBar, int progress,
												boolean fromUser) {
											frameLayout
													.setAudioVolume(progress / 10f);
										}
									});

							// The tag is the frame index. exchangeRows and the sequential switch
							// read the tags back to build the order string.
							if (frameLayout.getOrder().equals("")) {
								view.setTag(index);
							} else {
								view.setTag(order.get(i));
							}
							layout.addView(view);
						}
					}

					ImageView pickMusic = (ImageView) videoDialog
							.findViewById(R.id.selectTrack);
					pickMusic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							startAudioPickerIntent();
						}
					});

					selectedTrack = (TextView) videoDialog
							.findViewById(R.id.selectedTrack);
					// The track path is shown, and tapping it reopens the cutter, only when a
					// track is set.
					if (!frameLayout.getAudioPath().equals("")) {
						selectedTrack.setText(frameLayout.getAudioPath());
						selectedTrack.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showAudioCutterDialog(frameLayout
										.getAudioPath());
							}
						});
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							new ContextThemeWrapper(getActivity(),
									android.R.style.Theme_Holo_Light_Dialog));
					builder.setTitle("Video Settings")
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Cancel reverts the audio settings. It clears the
											// track and the order, turns sequential off, and
											// resets every video's volume and the track volume to
											// 1.
											frameLayout.setAudioPath("");

											ArrayList<FrameView> frames = frameLayout
													.getFrames();
											frameLayout.setOrder("");
											for (int i = 0; i < frames.size(); i++) {
												FrameView frame = frames.get(i);
												if (frame.isVideo()) {
													frame.setAudioVolume(1f);
												}
											}

											frameLayout.setSequentially(false);
											frameLayout.setAudioVolume(1f);
											try {
												frameLayout.saveDatas();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});

					builder.setView(videoDialog);

					optionsDialog = builder.create();
					optionsDialog.show();
				}
			}
		}
	}

	
	/**
	 * Callers always pass adjacent rows with index1 below index2. Each row slides by the distance
	 * between their tops over 500 ms, so they appear to trade places. When the first animation
	 * ends, the views are actually swapped and the order is rebuilt.
	 */
	private void exchangeRows(final LinearLayout layout, final int index1,
			final int index2) {
		final View row1 = layout.getChildAt(index1);
		final View row2 = layout.getChildAt(index2);

		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, row2
				.getTop() - row1.getTop());
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;

				// Both rows are removed first. Adding row2 at index1 and then row1 at index2 puts
				// them in the right slots: A at 0 and B at 1 end up as B at 0 and A at 1.
				layout.removeView(row1);
				layout.removeView(row2);

				layout.addView(row2, index1);
				layout.addView(row1, index2);

				row1.clearAnimation();
				row2.clearAnimation();

				// The order string is rebuilt from the tags and parsed again into order; tags 1,
				// 0, 2 give "1 0 2 " and [1, 0, 2].
				String orderS = "";
				for (int i = 0; i < layout.getChildCount(); i++) {
					orderS += layout.getChildAt(i).getTag() + " ";
				}

				Log.d("order", orderS);

				frameLayout.setOrder(orderS);

				order.clear();
				if (!frameLayout.getOrder().equals("")) {
					String[] oarray = frameLayout.getOrder().split(" ");
					for (int i = 0; i < oarray.length; i++) {
						order.add(Integer.parseInt(oarray[i]));
					}
				}
			}
		});
		translate.setDuration(500);

		TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, row1
				.getTop() - row2.getTop());
		translate1.setDuration(500);
		row1.startAnimation(translate);
		row2.startAnimation(translate1);
	}

	/**
	 * Method to set the audio section to video
	 * 
	 * @param start start time of the audio section
	 * @param end end time of the audio section
	 */
	public void setAudioSection(long start, long end) {
		// The range is applied only when a layout exists.
		if (frameLayout != null) {
			frameLayout.setAudioStartTime(start);
			frameLayout.setAudioEndTime(end);
		}
	}

	private void startNewVideoPage() {

    }

	/**
	 * Click listeners for application menu. On each click will open a new
	 * fragment.
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).previewPage();
			}
		}
	};

	/**
	 * Finish is forwarded to the activity; its visibility is set by the filled-frame checks.
	 */
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).finishPage();
			}
		}
	};

	/**
	 * The watermark page receives this fragment's frame id.
	 */
	private View.OnClickListener watermarkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).watermarkPage(frameID);
			}
		}
	};

	/**
	 * Opens the sound dialog.
	 */
	private View.OnClickListener soundClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				showVideoOptionsDialog();
			}
		}
	};

	/**
	 * Objects to be saved
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Only the paths are stored. onCreate parses them back into path-only URIs, whose getPath
		// returns the same string.
		if (outputFileUri != null) {
			outState.putString("outPutPicture", outputFileUri.getPath());
		}

		if (videoUri != null) {
			outState.putString("outPutVideo", videoUri.getPath());
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * EventBus delivers a posted VideoRecordingFinishedEvent to this onEvent method while the
	 * fragment is registered, between onStart and onStop.
	 */
	public void onEvent(VideoRecordingFinishedEvent videoRecordingFinishedEvent) {
		onVideoRecordEvantFinishAction(videoRecordingFinishedEvent);
	}

	@Override
	public void onStart() {
		// Registers before super.onStart so events posted from then on reach onEvent.
		EventBus.getDefault().register(this);

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Adds the watermark again on each resume when a layout exists.
		if (frameLayout != null) {
			frameLayout.addWatermark();
			frameLayout.invalidate();
		}
	}

	/**
	 * Switches the activity back to the selected-frame page and adds the recorded video into the
	 * event's frame id. It then recomputes the finish button and asks the activity to load an
	 * interstitial ad.
	 */
	private void onVideoRecordEvantFinishAction(
			VideoRecordingFinishedEvent videoRecordingFinishedEvent) {
		Log.d("ERROR", "arrived " + videoRecordingFinishedEvent.toString());
		((MainActivity) getActivity()).setCurrent_page(MainActivity.SELECTED_FRAME_PAGE);
		/* Add the recorded video to the frame layout */

		try {
			frameLayout.addVideo(
					videoRecordingFinishedEvent.getRecordedVideoPath(),
					new FrameView.CorruptVideoError() {

						@Override
						public void corruptVideo() {
							Log.d("FrameFragment", "corruptedVideo");
						}
					}, videoRecordingFinishedEvent.getFrameId());
			Log.d("FrameFragment", "nr video: " + frameLayout.getVideoNr());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("FrameFragment", e.getMessage());
		}

		// check if all frames are set -> make the finish button visible
		boolean isAllPrefilled = true;
		// The same fill test as onCreateView. Here the button becomes visible again when every
		// checked frame is filled, and hidden otherwise.
		for (int i = 0; i < frameLayout.getFrames().size() - 1; i++) {
			if (frameLayout.getFrames().get(i).isVideo()
					|| frameLayout.getFrames().get(i).getBitmapUri()
							.contains(".")) {
				Log.i("Frames size", "nem    " + i);
			} else {
				Log.i("Frames size", "ures   " + i);
				txtViewFinish.setVisibility(View.INVISIBLE);
				isAllPrefilled = false;
			}
		}
		if (isAllPrefilled) {
			txtViewFinish.setVisibility(View.VISIBLE);
		}

		if (getActivity() != null) {
			((MainActivity) getActivity()).loadInterstitialAd();
		}
	}

}
