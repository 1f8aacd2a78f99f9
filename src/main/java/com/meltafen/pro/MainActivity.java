/*
 * Hosts every screen of a frame-based video editor in one content area and switches among them by
 * replacing fragments, with the static current_page code recording which screen is shown. Each
 * page method returns at once when its page is already current. Otherwise most of them close any
 * audio cutter, pass the chosen frame as a frameID argument, swap the fragment, restyle the shared
 * top and bottom bars, and only then record the new page code. onBackPressed maps each page code
 * to the page it returns to. The music, metronome and recorder screens go on the fragment back
 * stack, so popping returns to what lay beneath them. A RecordFrameVideoEvent posted on the
 * EventBus opens the recorder, and the page code and frame survive recreation through the
 * saved-instance bundle.
 */
package com.meltafen.pro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltafen.pro.adapter.SettingsAdapter;
import com.meltafen.pro.data.RecordFrameVideoEvent;
import com.meltafen.pro.fragment.AudioCutterFragment;
import com.meltafen.pro.fragment.ContinueWithCurrentProjectFragment;
import com.meltafen.pro.fragment.FinishFragment;
import com.meltafen.pro.fragment.FrameFragment;
import com.meltafen.pro.fragment.GridFragment;
import com.meltafen.pro.fragment.HomeFragment;
import com.meltafen.pro.fragment.MetronomeOptionsFragment;
import com.meltafen.pro.fragment.MusicFragment;
import com.meltafen.pro.fragment.PreviewFragment;
import com.meltafen.pro.fragment.SelectLengthFragment;
import com.meltafen.pro.fragment.SettingsFragment;
import com.meltafen.pro.fragment.ShareYourVideoFragment;
import com.meltafen.pro.fragment.VideoRecordFragment;
import com.meltafen.pro.fragment.VolumeAdjusmentFragment;
import com.meltafen.pro.fragment.WatermarkFragment;
import com.meltafen.pro.utils.BitmapManager;
import com.meltafen.pro.utils.Constants;
import com.meltafen.pro.utils.MainMenuItems;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueLightTextView;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sbstrm.appirater.Appirater;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Page codes kept in current_page and in the saved bundle. GRID_PAGE has the value 2, the same
     * as SELECTED_FRAME_PAGE, so a code of 2 in the switches below always matches the
     * SELECTED_FRAME_PAGE case.
     */
    private static final int HOME_PAGE = 1, GRID_PAGE = 2, PREVIEW_PAGE = 3, SOUND_PAGE = 4, WATERMARK_PAGE = 5, FINISH_PAGE = 6, SETTINGS_PAGE = 7;
    private static final int SELECT_LENGTH_PAGE = 8;
    private static final int CONTINUE_WITH_CURRENT_PROJECT_PAGE = 10;
    private static final int VIDEO_RECORD_PAGE = 9, METRONOME_OPTIONS_PAGE = 11,
                                VOLUME_ADJUST_PAGE = 12, SHARE_YOUR_VIDEO_PAGE = 13, BORDERS_PAGE = 14;

    public static String GERGO = "a";

    /*fragment's instances*/
    private HomeFragment homeFragment;
    private GridFragment gridFragment;
    private FrameFragment frameFragment;
    private PreviewFragment previewFragment;
    private MusicFragment musicFragment;
    private WatermarkFragment watermarkFragment;
    private ContinueWithCurrentProjectFragment continueWithCurrentProjectFragment;
    private FinishFragment finishFragment;
    private SettingsFragment settingsFragment;
    private VideoRecordFragment videoRecordFragment;
    private SelectLengthFragment selectLengthFragment;
    private MetronomeOptionsFragment metronomeOptionsFragment;
    private VolumeAdjusmentFragment volumeAdjusmentFragment;
    private ShareYourVideoFragment shareYourVideoFragment;

    private GrotesqueSemiBoldTextView txtViewNext;

    private GrotesqueRegularTextView txtViewCurrentPageTitle;
    private GrotesqueLightTextView txtViewMainMenu;
    private ImageView imgViewMenu;

    private BitmapManager manager;

    private boolean isAudioCutterShown = false;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static, so it outlives an activity instance within the process and is shared by every
     * instance; 0 means no page. Page methods compare against it to skip a replacement when their
     * page is already shown.
     */
    public static int current_page = 0;

    public static final int SELECTED_FRAME_PAGE = 2;

    /**
     * Request code that onActivityResult requires before it accepts a cut-video result.
     */
    public static final int VIDEO_CUT_PAGE = 8357;

    /**
     * Frame index shared by all pages; -1 means no frame chosen yet. selectedFramePage and
     * selectVideoLengthPage replace it when given an id other than -1, and the other pages read it
     * for their frameID argument.
     */
    public static int lastFrameSelected = -1;

    private ListView mDrawerList;
    private MainMenuItems mainMenuItems;

    /**
     * Holds the last event received in onEvent.
     */
    private RecordFrameVideoEvent recordFrameVideoEvent;

    /**
     * Both stay null unless the ad block in onCreate runs, and each lifecycle callback and
     * loadInterstitialAd checks for null before touching them.
     */
    private AdView mAdView = null;
    private InterstitialAd interstitialAd = null;

    @Override
    @SuppressLint("Recycle")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The literal always contains "pro", so the banner and interstitial setup never runs, and
        // the else branch always hides the banner view; mAdView and interstitialAd stay null.
        if (!"com.meltafen.pro".contains("pro")) {
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // interstitialAd is checked again because this callback runs later, and the field may
                    // have changed by then.
                    if (interstitialAd != null)
                        interstitialAd.show();
                }

            });
        } else {
            ((AdView) findViewById(R.id.adView)).setVisibility(View.GONE);
        }
        // Logs, under the tag "hash key", the Base64 of the SHA-1 digest of each certificate the
        // package is signed with. The "SHA" algorithm name selects SHA-1. Any failure is only
        // logged, and startup goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.meltafen.pro",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e1) {
            Log.e("no such an algorithm", e1.toString());
        } catch (Exception e1) {
            Log.e("exception", e1.toString());
        }

        // The manager is built on the application context rather than the activity; other code
        // reaches it through getManager.
        setManager(new BitmapManager(getApplicationContext()));

        // The drawer item actions in the click listener below are delegated to this helper.
        mainMenuItems = new MainMenuItems(this, this);

        imgViewMenu = (ImageView) findViewById(R.id.img_view_menu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.settingsList);

        // Labels and icons come from two resource arrays matched by index, and onItemClick
        // receives positions in that same order.
        mDrawerList.setAdapter(new SettingsAdapter(this, getResources().getStringArray(R.array.menus), getResources().obtainTypedArray(R.array.menu_icons), true));

        // A transparent scrim leaves the content fully visible behind the open drawer.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        // The toggle's open and close callbacks are empty. It is kept for syncState, configuration
        // changes and options-item handling further down.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.nav_bar_drawer_normal, R.string.home_screen, R.string.home_screen) {

            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };
        // Locked closed, the drawer cannot be swiped open. It opens only through openDrawer, which
        // the menu icon listener and openMenu call.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // homePage sets this listener again, because BordersPage replaces it with its own.
        imgViewMenu.setOnClickListener(imgViewMenuOnClickListener);

        txtViewNext = (GrotesqueSemiBoldTextView) findViewById(R.id.txt_view_next);
        txtViewCurrentPageTitle = (GrotesqueRegularTextView) findViewById(R.id.txt_view_current_page_title);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ARG", position + " ");

                // Positions 0 to 6 follow the order of R.array.menus. Any other position runs no
                // action but still closes the drawer.
                switch (position) {
                    case 0:
                        mainMenuItems.likeUsOnFacebook();
                        break;
                    case 1:
                        mainMenuItems.followUsOnTwitter();
                        break;
                    case 2:
                        mainMenuItems.followUsOnInstagram();
                        break;
                    case 3:
                        mainMenuItems.rateOurApp();
                        break;
                    case 4:
                        mainMenuItems.sendFeedback();
                        break;
                    case 5:
                        mainMenuItems.moreApps();
                        break;
                    case 6:
                        mainMenuItems.share();
                        break;
                }
                mDrawerLayout.closeDrawers();
            }
        });


        // On recreation the saved page code is replayed through the matching page method.
        // lastFrameSelected is restored first, so those methods put the right frameID into their
        // arguments.
        if (savedInstanceState != null) {
            // This local shadows the static field; the page method called below is what sets the
            // field.
            int current_page = savedInstanceState.getInt("current_page");
            MainActivity.lastFrameSelected = savedInstanceState.getInt("frame_id");
            Log.d("current_page", " oncreateMainActivty current_page " + current_page);
            txtViewNext.setVisibility(View.VISIBLE);

            // Codes with no case here fall to default and reopen home: 0, the recorder (9), video
            // length (8), continue (10) and borders (14).
            switch (current_page) {

                case MainActivity.HOME_PAGE: {
                    Log.i("homeFragment", "savedInstanceStatenotnull");
                    homePage();
                    break;
                }

                // The frame editor is not rebuilt from the bundle; a recreated frame page opens
                // the home page instead.
                case MainActivity.SELECTED_FRAME_PAGE: {
                    homePage();
                    break;
                }

                case MainActivity.PREVIEW_PAGE: {
                    previewPage();
                    break;
                }

                case MainActivity.SOUND_PAGE: {
                    musicPage();
                    break;
                }


                // Restored with frame id 0 passed to setFrameId. Its frameID argument still comes
                // from the restored lastFrameSelected.
                case MainActivity.WATERMARK_PAGE: {
                    watermarkPage(0);
                    break;
                }

                case MainActivity.FINISH_PAGE: {
                    finishPage();
                    break;
                }

                case MainActivity.SETTINGS_PAGE: {
                    settingsPage();
                    break;
                }

                case MainActivity.METRONOME_OPTIONS_PAGE: {
                    metronomeOptionsPage();
                    break;
                }
                case MainActivity.VOLUME_ADJUST_PAGE: {
                    volumeAdjustPage();
                    break;
                }

                case SHARE_YOUR_VIDEO_PAGE: {
                    shareYourVideoPage();
                    break;
                }
                default:
                    homePage();
                    break;


            }

        } else {
            Log.i("homeFragment", "?>>>>>>>>>>>>>");
            // A fresh start always opens the home page.
            homePage();
        }

        Log.d(TAG, "=============Utils.isGetInstaLikesInstalled(this) : " + Utils.isGetInstaLikesInstalled(this));
        // When the app checked by isGetInstaLikesInstalled is present, a stored flag is set;
        // showRateMeDialogs checks Utils.getGetInstaLiked before offering its dialog.
        if (Utils.isGetInstaLikesInstalled(this)) {
            Utils.setGetInstaLiked(getBaseContext());
        }
    }

    /**
     * Requests an interstitial; the listener set in onCreate shows it as soon as it loads. With
     * interstitialAd null, as onCreate leaves it, nothing is requested.
     */
    public void loadInterstitialAd() {

        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Each page maps to the page it returns to. Pages with no case below, such as settings, share
     * and continue, only get the next button shown again and stay where they are.
     */
    @Override
    public void onBackPressed() {

        Log.d("CURRENT", "" + current_page);
        txtViewNext.setVisibility(View.VISIBLE);

        // The cutter is closed first, with -1 bounds, so it is gone before the page changes. On
        // the home page it is left alone and the default back handling runs.
        if (current_page != HOME_PAGE && isAudioCutterShown) {
            hideAudioCutterFragment(-1, -1);
        }

        switch (current_page) {
            case HOME_PAGE: {
                Log.d("MainActivity", "onbackpressed page: 1");
                // The reset to 0 before finishing matters because current_page is static. A new
                // instance in the same process calls homePage, which skips all its work while the
                // code still reads HOME_PAGE.
                current_page = 0;
                super.onBackPressed();
                break;
            }
            case SELECTED_FRAME_PAGE: {
                Log.d("MainActivity", "SELECTED_FRAME_PAGE");
                homePage();
                break;
            }
            // The recorder was added with addToBackStack, so popping shows whatever fragment was
            // in place before it. The bars and labels are restored by hand, and the code is set
            // directly, since selectedFramePage would replace the fragment once more.
            case VIDEO_RECORD_PAGE: {
                Log.d("MainActivity", "VIDEO_RECORD_PAGE");
                ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
                ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
                ((GrotesqueRegularTextView) findViewById(R.id.txt_view_current_page_title)).setText(getString(R.string.create_your_video));
                ((ImageView) findViewById(R.id.img_view_menu)).setImageResource(R.drawable.menu_button);
                ((GrotesqueSemiBoldTextView) findViewById(R.id.txt_view_next)).setText(getString(R.string.finish));
                getSupportFragmentManager().popBackStack();
                current_page = SELECTED_FRAME_PAGE;
                break;
            }
            // These pages return to the frame editor for lastFrameSelected. If that is still -1,
            // selectedFramePage passes -1 on as the frameID.
            case BORDERS_PAGE:
            case VOLUME_ADJUST_PAGE: {
                selectedFramePage(lastFrameSelected);
                break;
            }

            case PREVIEW_PAGE: {
                Log.d("MainActivity", "lastFrameSelected: " + lastFrameSelected);
                selectedFramePage(lastFrameSelected);
                break;
            }

            case WATERMARK_PAGE: {
                Log.d("MainActivity", "lastFrameSelected: " + lastFrameSelected);
                selectedFramePage(lastFrameSelected);
                break;
            }
            case FINISH_PAGE: {
                selectedFramePage(lastFrameSelected);
                break;
            }
            // Metronome and music were both added to the back stack, so going back pops them and
            // marks the recorder page as current.
            case METRONOME_OPTIONS_PAGE: {
                goBackToCameraViewFragment();
                break;
            }
            case SELECT_LENGTH_PAGE: {
                homePage();
                break;
            }
            case SOUND_PAGE: {
                Log.d("MainActivity", "SOUND_PAGE lastFrameSelected: " + lastFrameSelected);
                goBackToCameraViewFragment();
                break;

            }
        }
    }

    /**
     * Shared drawer opener, kept in a field so homePage can put it back after BordersPage swaps in
     * its own listener.
     */
    private View.OnClickListener imgViewMenuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("MainActivity", "imgViewMenu onclick");
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    };

    /**
     * Public entry that opens the drawer from code, which works even though swiping is locked.
     */
    public void openMenu() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // syncState after restoration aligns the toggle's indicator with the drawer's actual open
        // state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the selection when it applies; otherwise the default handling runs.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {

        // Clears stored data and deletes the JPG files when the activity is destroyed for good, so
        // each run starts without leftovers. A recreate (a configuration change or the recreate()
        // after rating) keeps the project it is in the middle of.
        if (!isChangingConfigurations()) {
            Utils.setDatas(getApplicationContext(), "");
            Utils.deleteAllJPGS(this);
        }
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
        // The banner, when it exists, is paused and resumed together with the activity.
        if (mAdView != null)
            mAdView.pause();

    }

    @Override
    protected void onResume() {

        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The offer dialog appears only while the stored liked flag is false, and the dialog-shown
     * flag is recorded right after it is shown. Appirater.appLaunched then runs on every call,
     * whatever the flag, and decides on its own whether to prompt for a rating.
     */
    public void showRateMeDialogs() {

        if (!Utils.getGetInstaLiked(getBaseContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.insta_snap_icon);
            builder.setMessage("Get Instasnap Instagram Downloader");
            builder.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The store URL prefix comes from Constants.store_url, indexed by
                        // Constants.STORE, with a package name appended. Any failure to open it,
                        // such as no app handling the view intent, ends in a toast.
                        String rateUrl = Constants.store_url[Constants.STORE] + "com.ChupaReskine.InstaSaver";
                        Intent iRate = new Intent(Intent.ACTION_VIEW);
                        iRate.setData(Uri.parse(rateUrl));
                        FlurryAgent.logEvent("Get Instasnap Instagram Downloader");
                        MainActivity.this.startActivity(iRate);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this.getBaseContext(), "No activity was find to handle this event!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("No Thanks", null);
            builder.create().show();
            Utils.setInstaDialog(getBaseContext(), true);
        }
        Appirater.appLaunched(this, Constants.store_url[Constants.STORE]);
    }

    /**
     * The flag is set at once, but the fragment is added only 300 ms later through the drawer
     * layout's handler, so for that interval there is no fragment tagged "audio". A hide within
     * that interval clears the flag, and the delayed add then does nothing.
     */
    public void showAudioCutterFragment(final String audioPath, final long start, final long end) {
        isAudioCutterShown = true;

        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAudioCutterShown) {
                    return;
                }
                // Replaces whatever is in the audio_cutter container and tags the cutter "audio",
                // so hideAudioCutterFragment can find it. Its arguments carry the path and the
                // start and end bounds.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                AudioCutterFragment fragment = new AudioCutterFragment();
                Bundle arg = new Bundle();
                arg.putString("audioPath", audioPath);
                arg.putLong("start", start);
                arg.putLong("end", end);
                fragment.setArguments(arg);
                transaction.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle);
                transaction.replace(R.id.audio_cutter, fragment, "audio").commit();
            }
        }, 300);

    }

    /**
     * Hands the chosen bounds to frameFragment before removing the cutter. Page switches call it
     * with -1 for both bounds.
     */
    public void hideAudioCutterFragment(long start, long end) {
        isAudioCutterShown = false;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Before the first frame page there is no frameFragment, and the bounds are dropped.
        if (frameFragment!=null) {
            frameFragment.setAudioSection(start, end);
        }

        transaction.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle);
        // Before the delayed add there is no cutter to remove.
        Fragment cutter = getSupportFragmentManager().findFragmentByTag("audio");
        if (cutter != null) {
            transaction.remove(cutter).commit();
        }
    }

    /**
     * Unlike the other page methods, this one always builds a new HomeFragment instead of reusing
     * the old one.
     */
    public void homePage() {
        Log.i("homeFragment", "homePage()   :1 = " + current_page);
        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.HOME_PAGE) {
            Log.i("homeFragment", "Selected");
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            homeFragment = new HomeFragment();
            if (homeFragment != null) {

                transaction.setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle);
            }
            transaction.replace(R.id.content_frame, homeFragment, "home").commit();
            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.select_frame));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            // Restores the drawer opener, since BordersPage sets its own listener on this icon.
            imgViewMenu.setOnClickListener(imgViewMenuOnClickListener);
            current_page = MainActivity.HOME_PAGE;
        }
    }


    /**
     * This method never closes the audio cutter.
     */
    public void selectedFramePage(int frameID) {


        if (current_page != MainActivity.SELECTED_FRAME_PAGE) {
            // The fragment is reused, and an instance still held by the recorder's back stack entry
            // stays active, where setArguments throws; its arguments are then updated in place.
            if (frameFragment == null) {
                frameFragment = new FrameFragment();
            }
            Bundle frameArguments = new Bundle();
            // A frameID of -1 means reuse lastFrameSelected, and any other id becomes the new
            // lastFrameSelected. For example, selectedFramePage(3) stores 3 and passes frameID 3,
            // and a later selectedFramePage(-1) passes 3 again.
            if (frameID != -1) {
                frameArguments.putInt("frameID", frameID);
                lastFrameSelected = frameID;
            } else {
                frameArguments.putInt("frameID", lastFrameSelected);
            }
            try {
                if (frameFragment.getArguments() == null) {
                    frameFragment.setArguments(frameArguments);
                } else {
                    frameFragment.getArguments().putAll(frameArguments);
                }
                // If anything in the try throws, the failure is only printed and current_page
                // keeps its old value, so a later call tries again.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, frameFragment, "frame").commit();
                ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
                ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
                txtViewCurrentPageTitle.setText(getString(R.string.create_your_video));
                imgViewMenu.setImageResource(R.drawable.menu_button);
                txtViewNext.setText(getString(R.string.finish));
                current_page = MainActivity.SELECTED_FRAME_PAGE;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes lastFrameSelected as frameID. Unlike most pages, it leaves the audio cutter, the menu
     * listener and the next label as they were.
     */
    public void shareYourVideoPage() {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.SHARE_YOUR_VIDEO_PAGE) {

            if (shareYourVideoFragment == null) {
                shareYourVideoFragment = new ShareYourVideoFragment();
            }
            Bundle shareYourVideoFragmentArgs = new Bundle();
            shareYourVideoFragmentArgs.putInt("frameID", lastFrameSelected);
            shareYourVideoFragment.setArguments(shareYourVideoFragmentArgs);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, shareYourVideoFragment, "finish").commit();
            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.share_your_video));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            current_page = MainActivity.SHARE_YOUR_VIDEO_PAGE;
        }
    }

    /**
     * Same frameID rule as selectedFramePage: -1 keeps lastFrameSelected, and any other id
     * replaces it.
     */
    public void selectVideoLengthPage(int frameId) {


        if (current_page != MainActivity.SELECT_LENGTH_PAGE) {


            if (selectLengthFragment == null) {
                selectLengthFragment = new SelectLengthFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle frameArguments = new Bundle();

            if (frameId != -1) {
                frameArguments.putInt("frameID", frameId);
                lastFrameSelected = frameId;

            } else {
                frameArguments.putInt("frameID", lastFrameSelected);
            }

            selectLengthFragment.setArguments(frameArguments);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, selectLengthFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.select_length));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            txtViewNext.setText(getString(R.string.next));
            current_page = MainActivity.SELECT_LENGTH_PAGE;
        }
    }

    /**
     * A new BorderFragment is built on each visit rather than kept in a field.
     */
    public void BordersPage() {
        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.BORDERS_PAGE) {
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            com.meltafen.pro.fragment.BorderFragment borderFragment = new com.meltafen.pro.fragment.BorderFragment();
            Bundle borderFragmentArgs = new Bundle();
            borderFragmentArgs.putInt("frameID", lastFrameSelected);
            borderFragment.setArguments(borderFragmentArgs);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, borderFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.border_settings));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            txtViewNext.setText(getString(R.string.done));
            // BorderFragment binds neither bar button, so both go back to the frame editor here.
            View.OnClickListener backToFrame = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFramePage(lastFrameSelected);
                }
            };
            imgViewMenu.setOnClickListener(backToFrame);
            txtViewNext.setOnClickListener(backToFrame);
            current_page = MainActivity.BORDERS_PAGE;
        }
    }

    /**
     * Shows the menu icon with the preview title, and the continue fragment gets frameID from
     * lastFrameSelected.
     */
    public void continueWithCurrentProjectPage() {
        txtViewNext.setVisibility(View.VISIBLE);
        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.CONTINUE_WITH_CURRENT_PROJECT_PAGE) {

            if (continueWithCurrentProjectFragment == null) {
                continueWithCurrentProjectFragment = new ContinueWithCurrentProjectFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle continueFragmentArgs = new Bundle();
            continueFragmentArgs.putInt("frameID", lastFrameSelected);
            continueWithCurrentProjectFragment.setArguments(continueFragmentArgs);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, continueWithCurrentProjectFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.video_preview));
            imgViewMenu.setImageResource(R.drawable.menu_button);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.CONTINUE_WITH_CURRENT_PROJECT_PAGE;
        }
    }

    /**
     * The preview fragment is reused across visits, and onActivityResult calls it when a cut
     * result arrives while this page is current.
     */
    public void previewPage() {
        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.PREVIEW_PAGE) {

            if (previewFragment == null) {
                previewFragment = new PreviewFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle previewFragmnetArgs = new Bundle();
            previewFragmnetArgs.putInt("frameID", lastFrameSelected);
            previewFragment.setArguments(previewFragmnetArgs);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, previewFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.video_preview));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.PREVIEW_PAGE;
        }
    }

    public void metronomeOptionsPage() {
        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.METRONOME_OPTIONS_PAGE) {

            if (metronomeOptionsFragment == null) {
                metronomeOptionsFragment = new MetronomeOptionsFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle metronomeOptionsFragmentArgs = new Bundle();
            metronomeOptionsFragmentArgs.putInt("frameID", lastFrameSelected);
            metronomeOptionsFragment.setArguments(metronomeOptionsFragmentArgs);

            // Added to the back stack with an empty tag, so onBackPressed pops it through
            // goBackToCameraViewFragment; the close icon replaces the back arrow.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, metronomeOptionsFragment, "").addToBackStack("").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.metronome_options));
            imgViewMenu.setImageResource(R.drawable.close_icon);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.METRONOME_OPTIONS_PAGE;
        }
    }

    /**
     * Not added to the back stack; back goes through selectedFramePage instead.
     */
    public void volumeAdjustPage() {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.VOLUME_ADJUST_PAGE) {

            if (volumeAdjusmentFragment == null) {
                volumeAdjusmentFragment = new VolumeAdjusmentFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle volumeAdjustFragmentArgs = new Bundle();
            volumeAdjustFragmentArgs.putInt("frameID", lastFrameSelected);
            volumeAdjusmentFragment.setArguments(volumeAdjustFragmentArgs);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, volumeAdjusmentFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.volume_adjustment));
            imgViewMenu.setImageResource(R.drawable.close_icon);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.VOLUME_ADJUST_PAGE;
        }
    }

    /**
     * Opens the recorder from the event's frame data; when the recorder page is already current,
     * it only logs the code.
     */
    public void startNewVideoPage(RecordFrameVideoEvent selectedFrameData) {
        if (current_page != MainActivity.VIDEO_RECORD_PAGE) {

            if (videoRecordFragment == null) {
                videoRecordFragment = new VideoRecordFragment();
            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }

            // A stored length of -1 means none was chosen, so the recorder gets 6; a stored 10,
            // for example, is passed on as 10.
            int selectedVideoTime = Utils.getVideoLength(this);


            if (selectedVideoTime != -1) {
                videoRecordFragment.setVideoTime(selectedVideoTime);
            } else {
                videoRecordFragment.setVideoTime(6);
            }
            Bundle videoRecordFragmentArgs = new Bundle();
            videoRecordFragmentArgs.putInt("frameID", lastFrameSelected);
            // The event supplies the selected frame, the child count and the video frame list. The
            // parent layout params are wrapped in a one-element ArrayList, which putSerializable
            // takes.
            videoRecordFragmentArgs.putInt("selectedFrame", selectedFrameData.getSelectedFrame());
            videoRecordFragmentArgs.putInt("framesChildNumber", selectedFrameData.getFrameChildsNumber());
            videoRecordFragmentArgs.putSerializable("videoFramesList", selectedFrameData.getVideoFramesList());

            ArrayList<RelativeLayout.LayoutParams> parentLayoutParamsList = new ArrayList<RelativeLayout.LayoutParams>();
            parentLayoutParamsList.add(selectedFrameData.getParentLayoutParams());
            videoRecordFragmentArgs.putSerializable("parentParams", parentLayoutParamsList);
            videoRecordFragment.setFrameArgumenst(videoRecordFragmentArgs);
            // Added to the back stack without a tag, so onBackPressed and
            // goBackToCameraViewFragment can pop back to and from it.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, videoRecordFragment).addToBackStack("").commit();
            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.video_preview));
            imgViewMenu.setImageResource(R.drawable.menu_button);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.VIDEO_RECORD_PAGE;
        } else {
            Log.d("ERROR", "" + current_page);
        }
    }

    public void musicPage() {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.SOUND_PAGE) {

            if (musicFragment == null) {
                musicFragment = new MusicFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle musicFragmentArgs = new Bundle();
            musicFragmentArgs.putInt("frameID", lastFrameSelected);

            // Arguments go through setFrameArgumenst rather than setArguments on this reused
            // fragment.
            musicFragment.setFrameArgumenst(musicFragmentArgs);
            // Added to the back stack with an empty tag; back pops it and marks the recorder page
            // as current.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, musicFragment, "").addToBackStack("").commit();
            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.music_options));
            imgViewMenu.setImageResource(R.drawable.close_icon);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.SOUND_PAGE;
        }
    }

    /**
     * The reused finish fragment is tagged "finish", the same tag the share, length, border,
     * continue, preview, volume and watermark pages use.
     */
    public void finishPage() {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.FINISH_PAGE) {

            if (finishFragment == null) {
                finishFragment = new FinishFragment();


            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle finishfragmnetArgs = new Bundle();
            finishfragmnetArgs.putInt("frameID", lastFrameSelected);
            finishFragment.setArguments(finishfragmnetArgs);

            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, finishFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.video_preview));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.FINISH_PAGE;
        }
    }

    public void watermarkPage(int frameId) {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.WATERMARK_PAGE) {

            if (watermarkFragment == null) {
                watermarkFragment = new WatermarkFragment();
            }
            // frameId reaches the fragment through setFrameId, separate from the frameID argument,
            // which still comes from lastFrameSelected.
            watermarkFragment.setFrameId(frameId);
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            Bundle watermarkFragmentArgs = new Bundle();
            watermarkFragmentArgs.putInt("frameID", lastFrameSelected);
            watermarkFragment.setFrameArgumenst(watermarkFragmentArgs);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, watermarkFragment, "finish").commit();

            ((LinearLayout) findViewById(R.id.layout_bottom_bar)).setVisibility(View.VISIBLE);
            ((android.widget.RelativeLayout) findViewById(R.id.layout_record_video_bar)).setVisibility(View.GONE);
            txtViewCurrentPageTitle.setText(getString(R.string.watermark_settings));
            imgViewMenu.setImageResource(R.drawable.back_arrow);
            txtViewNext.setText(getString(R.string.done));
            current_page = MainActivity.WATERMARK_PAGE;
        }
    }

    public void settingsPage() {

        txtViewNext.setVisibility(View.VISIBLE);
        if (current_page != MainActivity.SETTINGS_PAGE) {
            if (settingsFragment == null) {
                settingsFragment = new SettingsFragment();
            }
            if (isAudioCutterShown) {
                hideAudioCutterFragment(-1, -1);
            }
            // Only swaps the fragment and records the code; the bars, title and icons keep
            // whatever the previous page set.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.grow_from_middle, R.anim.shrink_to_middle).replace(R.id.content_frame, settingsFragment, "settings").commit();
            current_page = MainActivity.SETTINGS_PAGE;
        }
    }

    public static void saveAndCalculateWatermark(Context context, int width) {
    }

    /**
     * Returns the BitmapManager that onCreate set.
     */
    public BitmapManager getManager() {
        return manager;
    }

    public void setManager(BitmapManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("onActivityResult", "activity");
        super.onActivityResult(requestCode, resultCode, data);
        // The cut-video result with data reaches the page that started the cut: previewFragment or
        // finishFragment. getDataString() may be null, in which case nothing is shared.
        if (resultCode == RESULT_OK && requestCode == VIDEO_CUT_PAGE && (finishFragment != null || current_page == PREVIEW_PAGE)) {
            final String path = data.getDataString();
            if (path != null) {
                if (current_page == PREVIEW_PAGE)
                    previewFragment.shareVideoOnVine(path);
                else
                    finishFragment.shareVideoOnVine(path);
            }
        }
        // 12: back from rating the app, 13: back from the get-insta-likes offer
        switch (requestCode) {
            case 12:

                // Records the rating and shows a thanks dialog before recreate() rebuilds the
                // activity; the saved bundle carries the page and frame across.
                Utils.setRate(getBaseContext());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Thank you! Your 5 stars and support helps us bring you the best!");
                builder.setPositiveButton("OK", null);
                builder.create().show();
                recreate();

                break;
            case 13:
                // Checks the install again and records the flag before recreating.
                if (Utils.isGetInstaLikesInstalled(this)) {
                    Utils.setGetInstaLiked(getBaseContext());
                }
                recreate();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Both values are read back in onCreate to replay the page and its frame.
        outState.putInt("current_page", current_page);
        outState.putInt("frame_id", lastFrameSelected);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so onEvent receives events only while the
        // activity is started. The analytics sessions open and close on the same pair of
        // callbacks.
        EventBus.getDefault().register(this);

        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();

        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * The EventBus calls this for each posted RecordFrameVideoEvent. It keeps the event and opens
     * the recorder page with it.
     */
    public void onEvent(RecordFrameVideoEvent event) {
        recordFrameVideoEvent = event;
        startNewVideoPage(event);
    }

    /**
     * Instance setter for the static page code, so the change is seen by every instance.
     */
    public void setCurrent_page(int current_page) {
        MainActivity.current_page = current_page;
    }

    /**
     * Used when leaving the metronome or music page: the recorder's initialiseActionBar runs, then
     * the top back-stack entry is popped. popBackStack runs asynchronously, so the code becomes
     * VIDEO_RECORD_PAGE before the recorder is shown again.
     */
    public void goBackToCameraViewFragment() {
        if (videoRecordFragment != null) {
            Log.d("goBackToCmrViewFragment", "videorecordfragment is not null");
            videoRecordFragment.initialiseActionBar();
        }
        getSupportFragmentManager().popBackStack();
        current_page = VIDEO_RECORD_PAGE;
    }

}
