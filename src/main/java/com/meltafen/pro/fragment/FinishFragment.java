/*
 * Shows the finished frame on the last screen and lets the user save it or share it, either as a
 * still picture or as a rendered video. onCreate picks fresh output paths under external storage,
 * and onCreateView builds a square FramesLayout once the first layout pass reports the holder's
 * height. Each action button takes a snapshot from the layout's drawing cache. For video content,
 * most buttons reuse the video file if it already exists and otherwise start VideoRendering with a
 * target code; onPostExecute then performs the same action on the new file. The fields bitmap,
 * videoFile, selectedBitmap and selectedVideoFile carry content from the click handlers to the
 * rendering task and to postToFacebook, which clears the selection after opening the share dialog.
 */
package com.meltafen.pro.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.meltafen.pro.BaseActivity;
import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.SavedSong;
import com.meltafen.pro.frames.Frame;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a "frameID" int argument. The value -1 means no frame was chosen: the preview then shows a
 * message and all the action buttons and the play button are disabled.
 */
public class FinishFragment extends Fragment {

    private static final String TAG = FinishFragment.class.getSimpleName();
    private static String FACEBOOK_URL = "http://www.sharehost.example/sharer/fb_share.php?week=%week&day=%day&app=%app";
    /**
     * Holds the FramesLayout at first; after setVideo it holds the VideoView that plays the
     * rendered file instead.
     */
    public LinearLayout frameHolder;
    private GrotesqueSemiBoldTextView txtViewDone;
    private FramesLayout frameLayout;
    /**
     * Side of the square preview in pixels. It starts as 85% of the screen width and may be
     * replaced by Utils.getFrameWidth in the layout listener.
     */
    private int width;
    /**
     * Both output paths are fixed once in onCreate. Whether videoFile exists is how every click
     * handler decides between reusing a finished render and starting a new one.
     */
    private File pictureFile;
    private File videoFile;
    private ImageView imgViewMenu;
    private LinearLayout facebook, email, save, instagram, twitter, vine;
    private int frameID;
    private VideoView videoView;
    private Button playPauseButton;
    private MediaPlayer mediaPlayer;
    private GrotesqueRegularTextView txtViewVideoFullLength, txtViewVideoCurrentLength;
    private Frame frame;
    private View view;
    private TwitterHelper twitterHelper;
    private VineHelper vineHelper;
    /**
     * Passed as the dialog flag on each Facebook post and reset to false right afterwards.
     */
    private boolean mIsShowFaceBookDialog;
    /**
     * Content queued for the next Facebook post. postToFacebook uses the one that matches
     * frameLayout.isVideo() and sets it back to null once the dialog is shown.
     */
    private File selectedVideoFile;
    private Bitmap selectedBitmap = null;
    /**
     * Snapshot of the preview taken from frameLayout's drawing cache. Each click handler fetches
     * it again when it is null or has been recycled.
     */
    private Bitmap bitmap;
    /**
     * Static, so the value is shared by every instance of this fragment; rateApp shows the rating
     * dialog only while it is false.
     */
    public static boolean isRated = false;

    /**
     * Set when the user presses Stop during rendering. onPostExecute then deletes the file instead
     * of reporting success, and the save button renders again even if a file is present.
     */
    private boolean isRenderKilled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle. If the "frameID" key is missing,
        // getInt returns 0, which is read as a real frame id.
        frameID = getArguments().getInt("frameID");

        twitterHelper = new TwitterHelper(getActivity());

        vineHelper = new VineHelper(getActivity());


        // The base folder is the external storage root plus a path taken from a string resource.
        // mkdir creates only one level, so the base folder is created before its Videos and
        // Pictures subfolders.
        File sdDir = Environment.getExternalStorageDirectory();
        String mBaseFolderPath = sdDir + getResources().getString(R.string.text_video_save_directory);
        File dir = new File(mBaseFolderPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File dir2 = new File(mBaseFolderPath, "Videos");
        if (!dir2.exists()) {
            dir2.mkdir();
        }
        // The name gets a millisecond timestamp, so each new fragment instance has its own file
        // and never reuses an older render.
        videoFile = new File(dir2, getResources().getString(R.string.text_video_file_name) + Calendar.getInstance().getTimeInMillis() + ".mp4");

        File dir3 = new File(mBaseFolderPath, "Pictures");
        if (!dir3.exists()) {
            dir3.mkdir();
        }
        // The picture name uses whole seconds, e.g. 123456789 ms gives "picture123456.jpg".
        pictureFile = new File(dir3, "picture" + (Calendar.getInstance().getTimeInMillis() / 1000) + ".jpg");

        isRenderKilled = false;
        super.onCreate(savedInstanceState);

    }

    /**
     * Wires the menu and done controls, which live in the activity layout rather than in the
     * fragment view, so it must run while the fragment is attached. onCreateView calls it.
     */
    private void initializeItems() {
        // The menu control is reused from the activity, so its image and listener are replaced
        // each time this screen is shown.
        imgViewMenu = ((ImageView) getActivity().findViewById(R.id.img_view_menu));
        imgViewMenu.setImageResource(R.drawable.menu_button);
        imgViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has detached, so the activity is checked
                // before it is cast and used.
                if (getActivity() != null) {
                    Log.d("FinishFragment", "close click");
                    ((MainActivity) getActivity()).openMenu();
                }
            }
        });

        // The done control asks for confirmation before leaving the project: Exit goes to the home
        // page and the other button only closes the dialog.
        txtViewDone = ((GrotesqueSemiBoldTextView) getActivity().findViewById(R.id.txt_view_next));
        txtViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.app_name));
                alertDialog.setMessage(getString(R.string.exit_curent_project_alert));

                // Exit is placed on the negative button slot and cancel on the positive one.
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).homePage();
                                    dialog.dismiss();
                                }
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
            }
        });

        // Prepares the MediaPlayer used by startPlaying and stopPlaying.
        setupMediaPlayer();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.finish_fragment, container, false);

        // With frameID -1 this is skipped and frame stays null; the -1 branch below never builds a
        // FramesLayout.
        if (frameID > -1) {

            Frames frames = Frames.getInstance(getActivity());
            frame = frames.getFrameWithId(frameID);
        }
        frameHolder = (LinearLayout) view.findViewById(R.id.frameHolder);
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Hidden until the layout listener learns that the frame holds video or audio. A click
        // renders with code 3 when no file exists yet; otherwise it swaps the preview for the
        // video and starts playback.
        playPauseButton = (Button) view.findViewById(R.id.buttonPlayPause);
        playPauseButton.setVisibility(View.GONE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!videoFile.exists()) {
                    new VideoRendering(3, true).execute();
                } else {
                    setVideo();
                    videoView.start();
                }
            }
        });
        // For example, a 1080 px wide screen gives 918.
        width = (int) (dm.widthPixels * .85);

        if (frameID == -1) {
            // Without a frame, a centered message fills the holder. Its text size scales with
            // screen height, e.g. 1920 * 0.02 = 38.4.
            TextView text = new TextView(getActivity());
            text.setText(R.string.no_frame_selected);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            text.setTextSize(dm.heightPixels * .02f);
            frameHolder.addView(text);
        } else {

            // The holder's height is known only after layout, so the FramesLayout is built inside
            // this callback rather than directly in onCreateView.
            ViewTreeObserver observer = frameHolder.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the frame is built once and not on
                    // every later layout pass.
                    frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The layout pass can finish after the fragment has detached.
                    if (getActivity() == null) {
                        return;
                    }
                    // Takes the smaller of the holder height and the 85% width so the square fits
                    // inside the holder. With a height of 800 and a width of 918, the side is 800.
                    // In either branch a Utils.getFrameWidth value other than -1 overrides the
                    // result.
                    if (frameHolder.getHeight() < width) {
                        int width2 = frameHolder.getHeight();
                        int w = Utils.getFrameWidth(getActivity().getBaseContext());
                        if (w != -1) {
                            width2 = w;
                        }
                        // Width and height get the same value, so the preview stays square.
                        frameLayout = new FramesLayout(getActivity(), frame, false, frameID, true, width2, width2, ((MainActivity) getActivity()).getManager(), false, playPauseButton, 0, false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width2, width2);
                        // Clears whatever the holder showed before, so only the new layout
                        // remains.
                        frameHolder.removeAllViews();
                        frameHolder.addView(frameLayout, params);
                    } else {
                        int w = Utils.getFrameWidth(getActivity().getBaseContext());
                        if (w != -1) {
                            width = w;
                        }
                        frameLayout = new FramesLayout(getActivity(), frame, false, frameID, true, width, width, ((MainActivity) getActivity()).getManager(), false, playPauseButton, 0, false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        frameHolder.removeAllViews();
                        frameHolder.addView(frameLayout, params);
                    }
                    if (frameLayout.isVideoOrAudio())
                        playPauseButton.setVisibility(View.VISIBLE);

                    // When a song was chosen, its path and range go to the layout. The stored
                    // start and end are divided by 1000 first, e.g. 15000 becomes 15.
                    if (Utils.isAddMusicToVideo(getActivity())) {
                        SavedSong s = Utils.getSavedSong(getActivity());
                        frameLayout.setAudioPath(s.getPath());
                        frameLayout.setAudioStartTime(s.getSelectedTimeToStart() / 1000);
                        Log.i("ViewTreeObserver", "start: " + s.getSelectedTimeToStart() + "      end: " + s.getSelectedTimeToEnd());
                        frameLayout.setAudioEndTime(s.getSelectedTimeToEnd() / 1000);
                    }

                }
            });
        }

        // Every action handler below dereferences frameLayout. That is valid only after the layout
        // listener has run, and only when frameID is not -1; with -1 the buttons are disabled
        // further down.
        initializeItems();
        facebook = (LinearLayout) view.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();

                // Uses isVideo here, not isVideoOrAudio, so frames with audio only take the photo
                // branch. An existing video is posted directly; otherwise a render with code 0
                // runs, and its onPostExecute does the posting.
                if (frameLayout.isVideo()) {
                    if (videoFile.exists()) {
                        selectedVideoFile = videoFile;
                        if (checkInternetConnection()) {
                            postMessageToFacebook();
                        } else {
                            Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
                        }
                        // Returns so a render is never started for a file that already exists.
                        return;
                    } else
                        new VideoRendering(0, true).execute();
                } else {
                    // The photo path queues the current snapshot and posts it immediately, after
                    // checking the network.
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
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();
                // The current snapshot is written to a file and handed to the Twitter app.
                // Twitter always gets the still image, even for video frames.
                twitterHelper.shareOnTwitter(getActivity(), Utils.writeToFile(bitmap, getActivity()));

            }
        });

        // Video or audio content is mailed as the existing file, or rendered first with code 2. A
        // still image is written to a file by Utils.writeToFile and attached after the rating
        // prompt.
        email = (LinearLayout) view.findViewById(R.id.email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();

                if (frameLayout.isVideoOrAudio()) {
                    if (videoFile.exists()) {
                        sendMail("mail", videoFile);
                    } else new VideoRendering(2, true).execute();
                } else {
                    rateApp();
                    sendMail("mail", Utils.writeToFile(bitmap, getActivity()));
                }
            }
        });
        // Video or audio content is rendered with isSocial false, so the task only saves the file
        // and reports where it went. If a file already exists from a finished render, the dialog
        // just shows its path.
        save = (LinearLayout) view.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();

                if (frameLayout.isVideoOrAudio()) {

                    // isRenderKilled is checked as well, so a render that was stopped is done
                    // again.
                    if (!videoFile.exists() || isRenderKilled) {

                        new VideoRendering(0, false).execute();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Video already saved to: \n" + videoFile.getAbsolutePath()).
                                setPositiveButton("Ok", null);
                        builder.create();
                        builder.show();
                    }
                } else {
                    // The picture is written to pictureFile and passed to SingleMediaScanner with
                    // that file; the rating prompt follows when the user presses OK.
                    BitmapUtil.writeFile(bitmap, pictureFile);
                    new SingleMediaScanner(getActivity(), pictureFile);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Photo saved to: \n" + pictureFile.getAbsolutePath()).
                            setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rateApp();
                                }
                            });
                    builder.create();
                    builder.show();
                }
            }
        });
        // The boolean passed to InstagramHelper says whether the file is a video. A missing video
        // is rendered first with code 1.
        instagram = (LinearLayout) view.findViewById(R.id.instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();

                if (frameLayout.isVideoOrAudio()) {

                    if (videoFile.exists()) {
                        InstagramHelper.shareOnInstagram(getActivity(), videoFile, true);
                    } else new VideoRendering(1, true).execute();


                } else {
                    rateApp();
                    InstagramHelper.shareOnInstagram(getActivity(), Utils.writeToFile(bitmap, getActivity()), false);
                }


            }
        });

        // Only video frames can go to Vine. An existing file goes straight to
        // VineHelper.startVideoCut; otherwise a render with code 4 runs first, and other content
        // gets an explanatory dialog.
        vine = (LinearLayout) view.findViewById(R.id.vine);
        vine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap == null || bitmap.isRecycled())
                    bitmap = frameLayout.getDrawingCache();

                if (frameLayout.isVideo()) {

                    if (videoFile.exists())
                        vineHelper.startVideoCut(videoFile.getAbsolutePath());
                    else
                        new VideoRendering(4, true).execute();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("You can only upload videos to Vine!").
                            setPositiveButton("Ok", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        });
        // All share controls and the play button follow the same rule: usable only when a frame id
        // was given.
        if (frameID == -1) {
            facebook.setEnabled(false);
            twitter.setEnabled(false);
            email.setEnabled(false);
            save.setEnabled(false);
            instagram.setEnabled(false);
            vine.setEnabled(false);
            playPauseButton.setEnabled(false);
        } else {
            facebook.setEnabled(true);
            twitter.setEnabled(true);
            email.setEnabled(true);
            save.setEnabled(true);
            instagram.setEnabled(true);
            vine.setEnabled(true);
            playPauseButton.setEnabled(true);
        }
        // Keeps the screen on for as long as this view is shown.
        view.setKeepScreenOn(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Checks whether the saved project data matches this frame and whether each of its entries
        // has a non-empty "bitmap_uri". The result is only logged.
        Log.d(TAG, "onActivityCreated frameID :  " + frameID + "  isComplete : ");
        if (frameID > -1) {
            String savedDatas = Utils.getDatas(getActivity().getApplicationContext());
            // Stays true when the saved data belongs to a different frame id. It becomes false
            // when there is no saved data or when any entry has an empty uri; for example, two
            // entries where the second has "" give false.
            boolean isComplete = true;
            if (!savedDatas.equals("")) {

                try {
                    JSONObject jsonObject = new JSONObject(savedDatas);
                    int savedId = jsonObject.getInt("frameID");
                    if (savedId == frameID) {
                        JSONArray arrayDatas = jsonObject.getJSONArray("datas");
                        for (int i = 0; i < arrayDatas.length(); i++) {
                            if (arrayDatas.getJSONObject(i).getString("bitmap_uri").equals("")) {
                                isComplete = false;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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


        // When the fragment comes back with a player already created, the player is refreshed and
        // moved to 1 ms so it sits at the start again.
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
        // setupMediaPlayer builds a new player for the next view, so this one goes with the fragment.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Lists the apps that accept an ACTION_SEND of image/jpeg and keeps those whose package or
     * activity name, lowercased, contains nameApp. For each match it builds an ACTION_VIEW mailto
     * intent pinned to that package, with the file attached. nameApp must be lowercase, because
     * only the app names are lowercased before the comparison.
     */
    private void sendMail(String nameApp, File file) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/jpeg");
        List<ResolveInfo> resInfo = getActivity().getPackageManager()
                .queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(Intent.ACTION_VIEW);
                boolean matches = false;
                if (info.activityInfo.packageName.toLowerCase(Locale.US)
                        .contains(nameApp)
                        || info.activityInfo.name.toLowerCase(Locale.US)
                        .contains(nameApp)) {
                    matches = true;
                    // The mailto uri carries the subject from resources and a body of the share
                    // message plus this app's package name; the body is URL-encoded.
                    String uriMail = "mailto:?subject=" + getResources().getString(R.string.text_mail_to_subject) + "&body=" + Uri.encode(Constants.facebook_share_message + getActivity().getPackageName());
                    Uri data = Uri.parse(uriMail);
                    targetedShare.setData(data);
                    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
                    targetedShare.setPackage(info.activityInfo.packageName);
                }
                if (matches) {
                    targetedShareIntents.add(targetedShare);
                }
            }
            // If no app matches, nothing is shown and the method simply returns.
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            // The first match becomes the chooser's main intent and the rest become extra choices.
            // With three matches, one is the base and two are added through EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(
                    targetedShareIntents.remove(0), "Select app");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetedShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);
        }
    }

    /**
     * Replaces the frame preview with a video player for the rendered file.
     */
    public void setVideo() {
        videoView = new VideoView(getActivity());

        // Reuses the frame's layout params so the player takes the same square size. frameLayout
        // must therefore already be attached to the holder.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();

        playPauseButton.setVisibility(View.GONE);
        // The audio path is cleared and the frame data saved before the layout is removed from the
        // holder.
        frameLayout.setAudioPath("");
        try {
            frameLayout.saveDatas();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        frameHolder.removeAllViews();
        frameHolder.addView(videoView, params);

        videoView.setVideoPath(videoFile.getAbsolutePath());

        MediaController controller = new MediaController(getActivity());

        videoView.setMediaController(controller);
        // Moves to 1 ms so the player is positioned at the start before any playback begins.
        videoView.seekTo(1);
    }

    /**
     * Clears the audio path on the current frame layout; frameLayout must already exist.
     */
    public void setAudioToNull() {
        frameLayout.setAudioPath("");
    }

    /**
     * Shows the rating dialogs only when the fragment is attached and isRated is false.
     */
    public void rateApp() {

        if (getActivity() != null && !isRated) {
            ((MainActivity) getActivity()).showRateMeDialogs();
            isRated = false;
        }
    }

    /**
     * Hands an already cut video path to VineHelper for posting.
     */
    public void shareVideoOnVine(String path) {
        vineHelper.postVideoToVine(path);
    }


    /**
     * Renders frameLayout into videoFile with a progress dialog. social selects the follow-up
     * action when isSocial is true: 0 Facebook, 1 Instagram, 2 email, 3 play, 4 Vine. With
     * isSocial false the task only saves the file.
     */
    @SuppressLint("SdCardPath")
    private class VideoRendering extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog dialog;
        int social;
        boolean isSocial;
        /**
         * Set to false by the encoder error callback or by any throwable, and returned as the task
         * result.
         */
        boolean isOk = true;

        public VideoRendering(int social, boolean isSocial) {
            this.social = social;
            this.isSocial = isSocial;
        }

        @Override
        protected void onPreExecute() {
            // Before rendering, drops the last entry of the frames list if its width is 0. The
            // list must not be empty at this point.
            if (frameLayout.getFrames().get(frameLayout.getFrames().size() - 1).getWidth() == 0)
                frameLayout.getFrames().remove(frameLayout.getFrames().size() - 1);


            // The dialog cannot be cancelled, so Stop is the only way to end a render early.
            dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setIndeterminate(false);
            Window window = dialog.getWindow();
            window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            dialog.setMessage(getResources().getString(R.string.text_rendering_video));
            // Stop asks the layout to quit rendering and marks the run as killed. If quitRendering
            // throws an IOException, the flag is not set.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (frameLayout != null)
                        try {
                            frameLayout.quitRendering();
                            isRenderKilled = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            });
            dialog.show();
            // Cleared after the dialog is shown, so a Stop from an earlier run never carries over
            // into this one.
            isRenderKilled = false;

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            try {

                // Runs on the background thread and returns when writing ends. Progress goes out
                // through publishProgress, so the dialog is updated on the UI thread.
                frameLayout.writeVideo(new OnProgressUpdate() {
                    @Override
                    public void onUpdate(int progress, int total) {
                        publishProgress(progress, total);
                    }
                }, videoFile, new FFMpegError() {
                    @Override
                    public void onError(final StringBuilder errorLog) {
                        isOk = false;
                        frameLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("Something went wrong, one or more files you used might be corrupted. If the issue persist with other files too please send us the log so we can examine the issue.").
                                        setPositiveButton("Send log file", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The support mail carries the app name and version,
                                                // the device model and maker, the Android release
                                                // and the error log written by
                                                // Utils.writeErrorLogToFile.
                                                PackageInfo pinfo = null;
                                                try {
                                                    pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                                Intent intentt = new Intent(Intent.ACTION_SEND);
                                                intentt.setType("plain/text");
                                                intentt.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_support));
                                                intentt.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugs@support.example"});
                                                intentt.putExtra(Intent.EXTRA_TEXT, "App Name: " + getResources().getString(R.string.app_name)
                                                        + "\nApp Version: " + pinfo.versionName +
                                                        "\nDevice Model: " + Build.MODEL + " " + Build.MANUFACTURER + "\nOS Version: Android " + Build.VERSION.RELEASE);
                                                try {
                                                    intentt.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Utils.writeErrorLogToFile(errorLog)));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                startActivity(Intent.createChooser(intentt, "Select application."));

                                            }
                                        }).setNegativeButton("Cancel", null);
                                builder.create();
                                builder.show();
                            }
                        });

                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // FramesLayout reports the elapsed output time and the total duration, both in
            // milliseconds, so the bar shows time done out of total time, not a percent. With
            // 30000 of 120000 ms done, it sits at a quarter. The setMax(100) in onPreExecute only
            // applies until the first update arrives.
            dialog.setProgress(values[0]);
            dialog.setMax(values[1]);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success needs a true result, a render that was not stopped and an attached activity.
            // The file is then passed to the media scanner, the save dialog is shown, and the
            // follow-up action for social runs.
            dialog.dismiss();
            if (result && !isRenderKilled && getActivity() != null) {
                new SingleMediaScanner(getActivity(), videoFile);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Video saved to: \n" + videoFile.getAbsolutePath()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp();
                    }
                });
                builder.create();
                builder.show();
                if (isSocial) {

                    switch (social) {
                        //Facebook
                        case 0:
                            // Facebook: the preview switches to the player first, then the file is
                            // queued and posted if a network is available.
                            if (frameLayout.isVideoOrAudio())
                                setVideo();
                            selectedVideoFile = videoFile;
                            if (checkInternetConnection()) {
                                postMessageToFacebook();
                            } else {
                                Toast.makeText(getActivity(), "There is no internet", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        //Instagram
                        case 1:
                            InstagramHelper.shareOnInstagram(getActivity(), videoFile, true);
                            if (frameLayout.isVideoOrAudio())
                                setVideo();
                            break;

                        //Email
                        case 2:
                            sendMail("mail", videoFile);
                            if (frameLayout.isVideoOrAudio())
                                setVideo();
                            break;

                        // Playing always switches to the player before starting, because videoView
                        // is created by setVideo.
                        case 3:
                            //Play video and audio
                            setVideo();
                            videoView.start();
                            break;

                        //Vine
                        case 4:

                            // Vine starts the cut flow on the new file; the preview switches to
                            // the player only for video frames.
                            vineHelper.startVideoCut(videoFile.getAbsolutePath());
                            if (frameLayout.isVideo())
                                setVideo();
                            break;

                    }


                }
            } else {

                // A failed or stopped render deletes the file. Because every handler tests
                // videoFile.exists(), the next click then renders again instead of sharing a
                // broken file.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected. No active network gives false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * CALLBACK FOR RENDERING VIDEO.
     */
    public interface OnProgressUpdate {
        /**
         * VideoRendering forwards both values to the dialog, the first as progress and the second
         * as the maximum.
         */
        void onUpdate(int progress, int total);
    }

    /**
     * Receives the collected log text when writing fails. VideoRendering marks the run as failed
     * and offers to mail the log.
     */
    public interface FFMpegError {
        void onError(StringBuilder errorLog);
    }

    /**
     * VIDEO SHARING
     */

    public boolean isValidSession() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null;

    }

    /**
     * Replaces the SDK's current access token with the one given.
     */
    public void setAccessToken(AccessToken accessToken) {
        AccessToken.setCurrentAccessToken(accessToken);
    }

    public void loginForRead() {

    }

    /**
     * Posts with a fixed message and the current dialog flag, then resets the flag to false.
     */
    private void postMessageToFacebook() {
        postToFacebook("Check out my #Meltafen!", mIsShowFaceBookDialog);
        mIsShowFaceBookDialog = false;

    }

    /**
     * Chooses video or photo content by frameLayout.isVideo() and shows it through the host
     * activity's shareDialog, so the activity must be a BaseActivity. Only the photo content
     * carries the message and store link, as its ref. Returns false on every path.
     */
    public boolean postToFacebook(String message, boolean isSupportDialog) {
        Log.d(TAG, "postToFacebook  : " + message + " frameLayout.isVideo():  " +
                frameLayout.isVideo() + "selectedBitmap : " + selectedBitmap + "  selectedVideoFile : " + selectedVideoFile);

        String facebookURl = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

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
                // The queued file is cleared, so each later post needs a new selection; the click
                // handlers set one before every call.
                selectedVideoFile = null;
            } else {
                Log.d("FinishFragment postToFacebook", "selectedVideoFile is null");
            }
        } else {
            if (selectedBitmap != null) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(selectedBitmap)
                        .build();

                SharePhotoContent imageContent = new SharePhotoContent.Builder().setRef(message + " " + facebookURl)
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
     * Reuses an existing player and sets music stream output. When playback completes, stopPlaying
     * runs.
     */
    private void setupMediaPlayer() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("TAG", "oncomoplete");
                stopPlaying();
            }
        });
    }

    /**
     * setDataSource needs a player in its idle state. stopPlaying resets it, which allows another
     * call later. Failures are logged and the method returns without playing.
     */
    private void startPlaying() {
        try {
            mediaPlayer.setDataSource(videoFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException  e) {
            Log.e("MEDIA", "prepare() failed");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("MEDIA", "prepare() failed 1");
        }

    }

    /**
     * reset returns the player to its idle state, so the next startPlaying can set the data source
     * again.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.stop();
        }
    }


    /**
     * Flips the view's selected state, then renders with code 3 when no video file exists, or
     * plays the file through the MediaPlayer.
     */
    private View.OnClickListener playPauseVideoClickListener = new View.OnClickListener() {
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
     * Only onProgressChanged does anything: it writes the reported progress back to the bar. Both
     * tracking callbacks are empty.
     */
    SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            seekBar.setProgress(progress);
        }
    };
}
