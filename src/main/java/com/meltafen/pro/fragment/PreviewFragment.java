/*
 * Shows a finished frame collage as a square preview and lets the user save it or share it as a
 * photo or a rendered video. onCreate fixes the output paths. onCreateView waits for the first
 * layout pass of frameHolder, then builds a FramesLayout sized to fit, puts a placeholder image
 * into empty photo slots, and applies any saved song. Each save or share handler works in one of
 * two ways. For a still frame it uses a bitmap taken from the layout's drawing cache. For a video
 * frame it uses videoFile if it already exists, or starts a VideoRendering task whose numeric
 * target code says which share to resume once the render ends. The handlers and the task share the
 * fields bitmap, videoFile, selectedBitmap, selectedVideoFile and isRenderKilled.
 */
package com.meltafen.pro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.meltafen.pro.BaseActivity;
import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.FrameView;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.BitmapUtil;
import com.meltafen.pro.utils.Constants;
import com.meltafen.pro.utils.InstagramHelper;
import com.meltafen.pro.utils.SingleMediaScanner;
import com.meltafen.pro.utils.TwitterHelper;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.utils.VineHelper;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;
import com.facebook.AccessToken;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an argument bundle holding "frameID", and a host activity that can be cast to both
 * MainActivity and BaseActivity, because handlers call methods and fields of each.
 */
public class PreviewFragment extends Fragment {
    private static final String TAG = PreviewFragment.class.getSimpleName();

    /**
     * Starts as 85% of the display width, set in onCreateView. The layout listener compares it
     * with the holder height to pick the square side of the frame.
     */
    private int width;
    private View view;
    public LinearLayout frameHolder;
    private ImageView imgViewClose;
    private GrotesqueSemiBoldTextView txtViewDone;
    /**
     * Looked up only when frameID is above -1, so it stays null when no frame is chosen.
     */
    private Frame frame;
    /**
     * A value of -1 means no frame is selected. In that case a text message replaces the frame and
     * the share and save buttons are disabled.
     */
    private int frameID;
    /**
     * Captured from frameLayout's drawing cache on the first share or save click, and again only
     * if it is null or recycled. Later clicks reuse the same capture.
     */
    private Bitmap bitmap;
    private FramesLayout frameLayout;
    private LinearLayout email, save, facebook, twitter, instagram, vine;
    /**
     * Both names are built once per onCreate from the current time. The video name uses
     * milliseconds and the picture name uses whole seconds, so 5,432,100 ms gives picture5432.jpg.
     * Whether videoFile exists on disk is used throughout as the sign that rendering has finished.
     */
    private File videoFile, pictureFile;
    private VideoView videoView;
    private TwitterHelper twitterHelper;
    private Button playPauseButton;
    private VineHelper vineHelper;
    private MediaPlayer mediaPlayer;
    private GrotesqueRegularTextView txtViewVideoCurrentLength, txtViewVideoFullLength;
    /**
     * Set just before postMessageToFacebook for video frames, and cleared by postToFacebook once
     * the share dialog is shown.
     */
    private File selectedVideoFile;
    /**
     * The still image for the next Facebook photo share. postToFacebook resets it to null after
     * showing the dialog.
     */
    private Bitmap selectedBitmap = null;
    private boolean mIsShowFaceBookDialog;

    private static String FACEBOOK_URL = "http://www.share-host.example/sharer/fb_share.php?week=%week&day=%day&app=%app";

    /**
     * Static, so one value is shared by every instance in the process. rateApp shows the rating
     * dialogs only while it is false.
     */
    public static boolean isRated = false;
    /**
     * Set to true when the user presses Stop on the rendering dialog, and reset at the start of
     * each render and in onCreate. The save handler and onPostExecute both check it to decide
     * whether videoFile counts as a finished video.
     */
    private boolean isRenderKilled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must not be null here. Bundle.getInt returns 0 when the key is absent,
        // which would select frame 0 rather than "none".
        frameID = getArguments().getInt("frameID");
        // Both helpers are built from the activity before any view exists, so handlers can use
        // them as soon as the buttons are wired.
        twitterHelper = new TwitterHelper(getActivity());
        vineHelper = new VineHelper(getActivity());

        // Videofile data
        File sdDir = Environment.getExternalStorageDirectory();
        // The base folder is the external storage root joined with a string resource. File.mkdir
        // creates only the last path level.
        String mBaseFolderPath = sdDir + getResources().getString(R.string.text_video_save_directory);
        File dir = new File(mBaseFolderPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Video directory
        dir = new File(mBaseFolderPath, "Videos");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Only the path is chosen here. Nothing is written until VideoRendering renders into it.
        videoFile = new File(dir, getResources().getString(R.string.text_video_file_name)
                + Calendar.getInstance().getTimeInMillis() + ".mp4");
        // Image directory
        dir = new File(mBaseFolderPath, "Pictures");
        if (!dir.exists()) {
            dir.mkdir();
        }
        pictureFile = new File(dir, "picture" + Calendar.getInstance().getTimeInMillis() / 1000 + ".jpg");
        isRenderKilled = false;
        // All paths and helpers are ready before the superclass call, so later lifecycle steps can
        // rely on them.
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires toolbar views that belong to the host activity, not to this fragment's view. Both the
     * back arrow and the done label return to the frame page for the same frameID. Ends by making
     * sure a MediaPlayer exists.
     */
    private void initializeItems() {
        // Initialize images.
        imgViewClose = (ImageView) getActivity().findViewById(R.id.img_view_menu);
        imgViewClose.setImageResource(R.drawable.back_arrow);
        imgViewClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has detached, and then there is no
                // MainActivity to call.
                if (getActivity() != null) {
                    Log.d("FinishFragment", "close click");
                    ((MainActivity) getActivity()).selectedFramePage(frameID);
                }
            }
        });
        txtViewDone = (GrotesqueSemiBoldTextView) getActivity().findViewById(R.id.txt_view_next);
        txtViewDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).selectedFramePage(frameID);
                    }
                }
            }
        });
        // setupMediaPlayer reuses the existing player when onCreateView runs again.
        setupMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_preview, container, false);

        Log.i("Frames size","PreviewFragment");

        if (frameID > -1) {
            Frames frames = Frames.getInstance(getActivity());
            frame = frames.getFrameWithId(frameID);
        }
        frameHolder = (LinearLayout) view.findViewById(R.id.frameHolder);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Play pause button
        playPauseButton = (Button) view.findViewById(R.id.buttonPlayPause);
        // Stays hidden until the layout listener finds that the frame has video or audio.
        playPauseButton.setVisibility(View.GONE);
        playPauseButton.setOnClickListener((new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no rendered file exists yet, render with code 3. On success that code calls
                // setVideo and starts playback, so both branches end with the same result.
                if (!videoFile.exists()) {
                    new VideoRendering(3, true).execute();
                } else {
                    setVideo();
                    videoView.start();
                }
            }
        }));

        // For example, a 1080 px wide screen gives a width of 918.
        width = (int) (dm.widthPixels * 0.85);
        if (frameID == -1) {
            TextView text = new TextView(getActivity());
            text.setText(R.string.no_frame_selected);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // setTextSize(float) takes scaled pixels, so a 1920 px tall screen gives about 38 sp.
            text.setTextSize(dm.heightPixels * 0.02f);
            frameHolder.addView(text);
        } else {
            // frameHolder has no measured height until layout, so building the frame is deferred
            // to the first global layout callback.
            ViewTreeObserver observer = frameHolder.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself first so the frame is built only once. Without
                    // this, every later relayout would rebuild the frame and rewrite the
                    // placeholder.
                    frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Picks the side of the square. If the holder is shorter than the field width,
                    // the holder height is used, so the square fits vertically: width 918 with a
                    // 700 px holder gives 700. In both branches, a stored frame width other than
                    // -1 from Utils.getFrameWidth overrides the computed value.
                    if (frameHolder.getHeight() < width) {
                        // This local variable shadows the field, so the field itself keeps the 85%
                        // value.
                        int width = frameHolder.getHeight();

                        // Returns without building anything if the fragment detached before
                        // layout.
                        if (getActivity() == null)
                            return;
                        int w = Utils.getFrameWidth(getActivity().getBaseContext());
                        if (w != -1) {
                            width = w;
                        }

                        frameLayout = new FramesLayout(getActivity(), frame, false,
                                frameID, true, width, width, ((MainActivity) getActivity()).getManager(),
                                false, playPauseButton, 0, false);
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        // Clears anything already in the holder before adding the square layout
                        // with width × width params.
                        frameHolder.removeAllViews();
                        frameHolder.addView(frameLayout, params);
                    } else {

                        int w = Utils.getFrameWidth(getActivity().getBaseContext());
                        if (w != -1) {
                            width = w;
                        }
                        frameLayout = new FramesLayout(getActivity(), frame, false,
                                frameID, true, width, width, ((MainActivity) getActivity()).getManager(),
                                false, playPauseButton, 0, false);
                        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams
                                (width, width);
                        frameHolder.removeAllViews();
                        frameHolder.addView(frameLayout, params);
                    }
                    // The play button is shown only for frames whose layout has video or audio.
                    if (frameLayout.isVideoOrAudio()) {
                        playPauseButton.setVisibility(View.VISIBLE);
                    }

                    // The placeholder drawable is written as a JPEG at quality 100 under a fixed
                    // folder on external storage, so empty slots can point to a real file path.
                    Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.holder);
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/Meltafen");
                    myDir.mkdirs();
                    String fname = "holder.jpg";

                    File file = new File(myDir, fname);
                    Log.i("bitmap", "" + file);
                    // The placeholder always has the same name, so any earlier copy is deleted and
                    // rewritten on every layout pass.
                    if (file.exists()) file.delete();
                    // A write failure is only printed, and the same path is still given to the
                    // empty slots below.
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("Frames size", ">>>>   " + frameLayout.getFrames().size());
                    // The loop stops before the last entry of getFrames(). With 4 entries, it
                    // visits indexes 0, 1 and 2.
                    for (int i = 0; i < frameLayout.getFrames().size() - 1; i++) {

                        // A slot counts as empty when it is not a video and its bitmap URI has no
                        // dot, that is, no file extension. Only those slots get the placeholder
                        // path.
                        if (!frameLayout.getFrames().get(i).isVideo() && !frameLayout.getFrames().get(i).getBitmapUri().contains(".")) {
                            Log.i("Frames size", "ures   " + i);
                            frameLayout.getFrames().get(i).addBitmap(file.getAbsolutePath(), null);
                        } else {
                            Log.i("Frames size", "nem    " + i);
                        }
                    }

                    // check if there is a selected music.
                    if (Utils.isAddMusicToVideo(getActivity())) {
                        SavedSong song = Utils.getSavedSong(getActivity());
                        // set video with saved song.
                        frameLayout.setAudioPath(song.getPath());
                        frameLayout.setAudioStartTime(song.getSelectedTimeToStart() / 1000);
                        Log.i("ViewTreeObserver", "start: " + song.getSelectedTimeToStart()
                                + "      end: " + song.getSelectedTimeToEnd());
                        frameLayout.setAudioEndTime(song.getSelectedTimeToEnd() / 1000);
                    }
                }
            });
        }
        // Runs before the layout callback has fired, so frameLayout is still unset at this point.
        // The click handlers below rely on the callback having built it before any click.
        initializeItems();

        facebook = (LinearLayout) view.findViewById(R.id.facebook);
        facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    // Captured once and reused for later clicks, as the field notes.
                    bitmap = frameLayout.getDrawingCache();
                }
                // A video frame needs the rendered file, and if it is missing, render code 0
                // resumes the Facebook share after rendering. A photo is shared from the captured
                // bitmap. Both paths check connectivity first and show a toast when offline.
                if (frameLayout.isVideo()) {
                    if (videoFile.exists()) {
                        selectedVideoFile = videoFile;
                        if (checkInternetConnection()) {
                            postMessageToFacebook();
                        } else {
                            Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        new VideoRendering(0, true).execute();
                    }
                } else {
                    selectedBitmap = bitmap;
                    if (checkInternetConnection()) {
                        postMessageToFacebook();
                    } else {
                        Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        twitter = (LinearLayout) view.findViewById(R.id.twitter);
        // Always shares a still image written to a file by Utils.writeToFile, even for video
        // frames.
        twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = frameLayout.getDrawingCache();
                }

                twitterHelper.shareOnTwitter(
                        getActivity(),
                        Utils.writeToFile(bitmap, getActivity()));
            }
        });
        email = (LinearLayout) view.findViewById(R.id.email);
        email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = frameLayout.getDrawingCache();
                }

                // Video or audio frames are mailed as the rendered file, with render code 2 when
                // it is missing. Still frames offer the rating dialogs first and then mail an
                // image file.
                if (frameLayout.isVideoOrAudio()) {
                    if (videoFile.exists()) {
                        sendMail("mail", videoFile);
                    } else {
                        new VideoRendering(2, true).execute();
                    }
                } else {
                    rateApp();
                    sendMail("mail", Utils.writeToFile(bitmap, getActivity()));
                }
            }
        });
        save = (LinearLayout) view.findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = frameLayout.getDrawingCache();
                }

                if (frameLayout.isVideoOrAudio()) {
                    // An existing file that was not produced by a stopped render is reported as
                    // already saved. Otherwise a render starts with isSocial false, so on success
                    // only the "Video saved" dialog appears.
                    if (videoFile.exists() && !isRenderKilled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Video already saved to: \n" + videoFile.getAbsolutePath())
                                .setPositiveButton("Ok", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Rendering video.
                        new VideoRendering(0, false).execute();
                    }
                } else {
                    // pictureFile keeps the same name for the whole fragment life, so repeated
                    // saves overwrite one file. The media scan makes the file visible to other
                    // apps, and the rating dialogs appear after "Ok".
                    BitmapUtil.writeFile(bitmap, pictureFile);
                    new SingleMediaScanner(getActivity(), pictureFile);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Photo saved to: \n"
                            + pictureFile.getAbsolutePath()).setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    rateApp();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        instagram = (LinearLayout) view.findViewById(R.id.instagram);
        instagram.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = frameLayout.getDrawingCache();
                }
                // The last InstagramHelper argument is true for the rendered video and false for
                // an image file. A missing video is rendered with code 1 first.
                if (frameLayout.isVideoOrAudio()) {
                    if (videoFile.exists()) {
                        InstagramHelper.shareOnInstagram(getActivity(), videoFile, true);
                    } else {
                        new VideoRendering(1, true).execute();
                    }
                } else {
                    rateApp();
                    InstagramHelper.shareOnInstagram(getActivity(), Utils
                            .writeToFile(bitmap, getActivity()), false);
                }
            }
        });
        vine = (LinearLayout) view.findViewById(R.id.vine);
        vine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = frameLayout.getDrawingCache();
                }

                // Only video frames can go to Vine. A missing file is rendered with code 4, which
                // then starts the video cut. Still frames get an explanatory dialog instead.
                if (frameLayout.isVideo()) {
                    if (videoFile.exists()) {
                        vineHelper.startVideoCut(videoFile.getAbsolutePath());
                    } else {
                        new VideoRendering(4, true).execute();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You can only upload videos to Vine!").setPositiveButton("Ok",
                            null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        // With no frame there is no frameLayout to read, so the buttons that depend on it are
        // turned off.
        if (frameID == -1) {
            facebook.setEnabled(false);
            twitter.setEnabled(false);
            email.setEnabled(false);
            save.setEnabled(false);
            instagram.setEnabled(false);
            playPauseButton.setEnabled(false);
        } else {
            facebook.setEnabled(true);
            twitter.setEnabled(true);
            email.setEnabled(true);
            save.setEnabled(true);
            instagram.setEnabled(true);
            playPauseButton.setEnabled(true);
        }
        // Keeps the display awake while this view is shown, which also covers long renders.
        view.setKeepScreenOn(true);
        return view;

    }

    /**
     * Checks whether the saved frame data is complete for this frame. The data is a JSON string
     * from Utils.getDatas holding "frameID" and a "datas" array. If the saved id matches, any
     * entry whose "bitmap_uri" is empty makes the result false: uris ["a.jpg", ""] give false. An
     * empty saved string gives false. A different saved id or a JSON error leaves it true. The
     * result is written to the log.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated frameID :  " + frameID + "  isComplete : ");
        if (frameID > -1) {
            String savedDatas = Utils.getDatas(getActivity().getApplicationContext());
            boolean isComplete = true;

            if (!savedDatas.equals("")) {
                try {
                    JSONObject data = new JSONObject(savedDatas);
                    int savedId = data.getInt("frameID");
                    if (savedId == frameID) {
                        JSONArray array = data.getJSONArray("datas");
                        for (int i = 0; i < array.length(); i++) {
                            if (array.getJSONObject(i).getString("bitmap_uri").equals("")) {
                                isComplete = false;
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                isComplete = false;
            }
            Log.d(TAG, "onActivityCreated frameID :  " + frameID + "  isComplete : " + isComplete);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        // videoView exists only after setVideo has swapped it in for the frame. Seeking to 1 ms
        // again matches what setVideo does when the view is first made.
        if (videoView != null) {
            videoView.refreshDrawableState();
            videoView.seekTo(1);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player made in onCreate is released here; a new onCreate makes a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Finds every activity that accepts ACTION_SEND with image/jpeg and keeps those whose package
     * or class name, lowercased, contains nameApp. For each match it builds a VIEW intent aimed at
     * that package, with a mailto URI and the file as EXTRA_STREAM. The first match becomes the
     * chooser's main intent and the rest are passed as initial intents, so 3 matches give a
     * chooser with 2 extra entries. Nothing happens when there are no handlers or no matches.
     */
    private void sendMail(String nameApp, File file) { // mail for sending
        // message
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(
                android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(
                share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_VIEW);
                if (info.activityInfo.packageName.toLowerCase(Locale.US).contains(nameApp)
                        || info.activityInfo.name.toLowerCase(Locale.US).contains(nameApp)) {
                    // Only the body goes through Uri.encode. The subject string is inserted as it
                    // is.
                    Uri data = Uri.parse("mailto:?subject=" + getResources().getString(R.string.text_meltafen)
                            + "&body=" + Uri.encode(Constants.facebook_share_message + getActivity().getPackageName()));

                    targetedShare.setData(data);

                    targetedShare.putExtra(
                            android.content.Intent.EXTRA_STREAM,
                            Uri.parse("file://" + file.getAbsolutePath()));

                    targetedShare
                            .setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            // no matching mail app found
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            Intent chooserIntent = Intent.createChooser(
                    targetedShareIntents.remove(0), "Select app");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    /**
     * Replaces the frame preview with a VideoView for the rendered file, using the same layout
     * params so it keeps the square size. Before the FramesLayout is removed, its audio path is
     * cleared and its data is saved. This needs frameLayout to exist, and it makes a new videoView
     * on every call.
     */
    public void setVideo() {
        videoView = new VideoView(getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        playPauseButton.setVisibility(View.GONE);
        frameLayout.setAudioPath("");
        // A JSON error while saving is only printed, and the swap continues.
        try {
            frameLayout.saveDatas();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        frameHolder.removeAllViews();
        frameHolder.addView(videoView, params);
        videoView.setVideoPath(videoFile.getAbsolutePath());
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.seekTo(1);
    }

    /**
     * The empty string is how the layout's audio is cleared here and in setVideo.
     */
    public void setAudioToNull() {
        frameLayout.setAudioPath("");
    }


    public void rateApp() {
        // Does nothing when detached or when the static flag is already set.
        if (getActivity() == null || isRated)
            return;
        ((MainActivity) getActivity()).showRateMeDialogs();
        isRated = false;
    }

    public void shareVideoOnVine(String path) {
        vineHelper.postVideoToVine(path);
    }


    /**
     * Renders the layout into videoFile in the background behind a progress dialog, then follows
     * up on the main thread. The social codes are: 0 Facebook, 1 Instagram, 2 mail, 3 play in
     * place, 4 Vine. isSocial is false only for the save button, where the only follow-up is the
     * saved dialog.
     */
    private class VideoRendering extends AsyncTask<Void, Integer, Boolean> {

        ProgressDialog dialog;
        int social;
        /**
         * Starts true. It becomes false if the render reports an error through its callback or
         * throws.
         */
        boolean isOk = true;
        boolean isSocial;

        public VideoRendering(int social, boolean isSocial) {
            this.social = social;
            this.isSocial = isSocial;
        }

        @Override
        protected void onPreExecute() {
            // Before rendering, a trailing frame entry with zero width is dropped from the
            // layout's list. Each run removes at most one such entry.
            if (frameLayout.getFrames().get(frameLayout.getFrames().size() - 1).getWidth() == 0) {
                frameLayout.getFrames().remove(frameLayout.getFrames().size() - 1);
            }
            // Not cancellable by back or outside taps, so the Stop button is the only way to end
            // the dialog before the render finishes.
            dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setIndeterminate(false);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT
            );
            window.setGravity(Gravity.CENTER);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.text_rendering_video));
            dialog.setButton(Dialog.BUTTON_NEGATIVE, "Stop",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isRenderKilled becomes true only if quitRendering returns without an
                            // IOException. onPostExecute then treats the run as failed.
                            if (frameLayout != null) {
                                try {
                                    frameLayout.quitRendering();
                                    isRenderKilled = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            dialog.show();
            // Reset here so that a Stop from an earlier render does not mark this one as killed.
            isRenderKilled = false;
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            try {
                // writeVideo blocks this background thread until it finishes. Its progress is
                // forwarded through publishProgress to onProgressUpdate on the main thread.
                frameLayout.writeVideo(new FinishFragment.OnProgressUpdate() {
                    @Override
                    public void onUpdate(int progress, int max) {
                        publishProgress(progress, max);
                    }
                }, videoFile, new FinishFragment.FFMpegError() {
                    @Override
                    public void onError(final StringBuilder errorLog) {
                        // The error callback marks failure, then posts to frameLayout so the
                        // dialog is built on the main thread.
                        isOk = false;
                        frameLayout.post(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog dalog = new AlertDialog.Builder(
                                        getActivity())
                                        .setMessage(
                                                "Something went wrong, one or more files you used might be corrupted. If the issue persist with other files too please send us the log so we can examine the issue.")
                                        .setPositiveButton(
                                                "Send log file",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // The package lookup supplies the version name for
                                                        // the support mail body, along with device model,
                                                        // manufacturer and OS release.
                                                        PackageInfo pinfo = null;
                                                        try {
                                                            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                                        } catch (PackageManager.NameNotFoundException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        Intent intentt = new Intent(
                                                                Intent.ACTION_SEND);
                                                        intentt.setType("plain/text");
                                                        intentt.putExtra(
                                                                Intent.EXTRA_SUBJECT,
                                                                getResources().getString(R.string.text_support));
                                                        intentt.putExtra(
                                                                Intent.EXTRA_EMAIL,
                                                                new String[]{"bugs@support.example"});
                                                        intentt.putExtra(
                                                                Intent.EXTRA_TEXT,
                                                                "App Name: "
                                                                        + getResources().getString(
                                                                        R.string.app_name)
                                                                        + "\nApp Version: "
                                                                        + pinfo.versionName
                                                                        + "\nDevice Model: "
                                                                        + Build.MODEL
                                                                        + " "
                                                                        + Build.MANUFACTURER
                                                                        + "\nOS Version: Android "
                                                                        + Build.VERSION.RELEASE);
                                                        try {
                                                            intentt.putExtra(
                                                                    Intent.EXTRA_STREAM,
                                                                    Uri.parse("file://"
                                                                            + Utils.writeErrorLogToFile(errorLog)));
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                        startActivity(Intent
                                                                .createChooser(
                                                                        intentt,
                                                                        "Select application."));
                                                    }
                                                }).setNegativeButton("Cancel",
                                                null).create();
                                dalog.show();
                            }
                        });
                    }
                });
            } catch (Throwable e) {
                // Catching Throwable means errors as well as exceptions are reported as a failed
                // render, not as a crash of the task.
                e.printStackTrace();
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the progress and values[1] the maximum, so 30 of 120 shows 25%.
            dialog.setProgress(values[0]);
            dialog.setMax(values[1]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            // A render counts as kept only if it succeeded, was not stopped, and the fragment is
            // still attached. Any other outcome deletes the partial file, so the next click
            // renders again instead of sharing a broken video.
            if (result && !isRenderKilled && getActivity() != null) {
                new SingleMediaScanner(getActivity(), videoFile);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Video saved to: \n" + videoFile.getAbsolutePath())
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rateApp();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                if (isSocial) {
                    switch (social) {
                        case 0:
                            if (frameLayout.isVideoOrAudio()) {
                                setVideo();
                            }
                            // Sets the file that postToFacebook will share, as the Facebook click
                            // handler does when the file already exists.
                            selectedVideoFile = videoFile;
                            if (checkInternetConnection()) {
                                postMessageToFacebook();
                            } else {
                                Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            InstagramHelper.shareOnInstagram(getActivity(), videoFile, true);
                            if (frameLayout.isVideoOrAudio()) {
                                setVideo();
                            }
                            break;
                        case 2:
                            sendMail("mail", videoFile);
                            if (frameLayout.isVideoOrAudio()) {
                                setVideo();
                            }
                            break;
                        // Code 3 is the play button. It always swaps in the VideoView and starts
                        // it.
                        case 3:
                            setVideo();
                            videoView.start();
                            break;
                        case 4:
                            vineHelper.startVideoCut(videoFile.getAbsolutePath());
                            if (frameLayout.isVideo()) {
                                setVideo();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (videoFile.exists()) {
                    videoFile.delete();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected.
     * getActiveNetworkInfo is queried for each check.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * True exactly when the Facebook SDK holds a current access token.
     */
    public boolean isValidSession() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return false;
        }
        return true;
    }

    // Set current accessToken

    public void setAccessToken(AccessToken accessToken) {
        // Replaces the SDK's process-wide current token.
        AccessToken.setCurrentAccessToken(accessToken);
    }


    public void loginForRead() {

    }


    //************************** POST MESSAGE **************************//

    private void postMessageToFacebook() {
        // Always shares with the same fixed message. The dialog flag is reset after each post.
        postToFacebook("Check out my #Meltafen!", mIsShowFaceBookDialog);
        mIsShowFaceBookDialog = false;

    }

    /**
     * For video frames, shares selectedVideoFile as a local-file ShareVideoContent. For other
     * frames, shares selectedBitmap as a SharePhotoContent whose ref is the message plus the store
     * URL prefix. Both use the host BaseActivity's shareDialog and clear the selection after
     * showing it, so a missing selection only logs. It returns false on every path.
     */
    public boolean postToFacebook(String message, boolean isSupport) {

        Log.d(TAG, "postToFacebook  : " + message + " frameLayout.isVideo():  " + frameLayout.isVideo() + "selectedBitmap : " + selectedBitmap + "  selectedVideoFile : " + selectedVideoFile);

        String url = "https://play.google.com/store/apps/details?id=";
        if (frameLayout.isVideo()) {

            if (selectedVideoFile != null) {
                Uri videoFileUri = Uri.fromFile(selectedVideoFile);
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoFileUri)
                        .build();
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                ((BaseActivity) getActivity()).shareDialog.show(videoContent);
                selectedVideoFile = null;
            } else {
                Log.d("FinishFragment postToFacebook", "selectedVideoFile is null");
            }
        } else {
            if (selectedBitmap != null) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(selectedBitmap)
                        .build();
                SharePhotoContent imageContent = new SharePhotoContent.Builder()
                        .setRef(message + " " + url)
                        .addPhoto(photo)
                        .build();
                ((BaseActivity) getActivity()).shareDialog.show(imageContent);
                selectedBitmap = null;
            } else {
                Log.d("FinishFragment postToFacebook", "selectedBitmap is null");
            }
        }
        return false;
    }

    /**
     * Creates the player only once. Audio goes to the music stream, and playback completion calls
     * stopPlaying.
     */
    private void setupMediaPlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Log.d("TAG", "oncomoplete");
                stopPlaying();
            }
        });
    }

    private void startPlaying() {
        try {
            // setDataSource is valid only from the idle state. stopPlaying's reset returns the
            // player to idle so the next start can call it again.
            mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            // prepare() is synchronous, so start() follows only after the file is ready. Errors
            // are logged and playback simply does not start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e("MEDIA", "prepare() failed");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("MEDIA", "prepare() failed 1");
        }
    }

    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.stop();
        }

    }

    /**
     * Toggles the clicked view's selected state. It then plays videoFile through mediaPlayer, or
     * renders with code 3 when no file exists yet.
     */
    private OnClickListener playPauseVideoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            v.setSelected(!v.isSelected());
            if (!videoFile.exists()) {
                new VideoRendering(3, true).execute();
            } else {
                startPlaying();
            }
        }
    };

    /**
     * On each progress change, the listener writes the same progress value back to the seek bar.
     */
    OnSeekBarChangeListener videoSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBar.setProgress(progress);
        }

    };


}
