/*
 * Runs a three-page swipeable tutorial: a ViewPager whose adapter builds one full-size image per
 * page, a RadioGroup of page dots kept in step with it, and title, step and message texts that are
 * rewritten whenever a page is selected. Checking a dot moves the pager to that page, and
 * selecting a page checks the matching dot and records its position in the field page. On the last
 * page the animated get-started image appears and the title becomes a control that closes the
 * screen. The skip link asks for confirmation before finishing, and onStart and onStop open and
 * close analytics sessions.
 */
package com.meltafen.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meltafen.pro.view.GrotesqueLightTextView;
import com.meltafen.pro.view.GrotesqueMediumTextView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class IntroScreensActivity extends Activity {

    private GrotesqueLightTextView txtViewSkip;
    private ImageView imgViewGetStarted;
    private GrotesqueLightTextView txtViewMessage;
    private GrotesqueMediumTextView txtViewStep;
    private GrotesqueLightTextView txtViewTitle;

    private ViewPager viewPager;
    private RadioGroup pageIndexer;

    /**
     * page holds the position last passed to onPageSelected and starts at 0; the title's click
     * handler reads it to decide whether to finish.
     */
    private int page = 0, pos = 0;

    private AnimationDrawable animationMicrophone;
    /**
     * The intro, grid and share animations are started from onPageSelected on pages 1, 0 and 2,
     * each only when its field is non-null.
     */
    private AnimationDrawable ananimationMicrophoneIntro;
    private CountDownTimer countDownTimerMicrophoneAnimation;
    private int millisBetweenImages = 250;
    private AnimationDrawable gridFramesAnimation;
    private AnimationDrawable animationShareItems;

    private ArrayList<Integer> intro1Images;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);

        intro1Images = new ArrayList<Integer>();

        // Each item of the typed array is read as a resource ID; getResourceId gives the default 0
        // for an item that is not a resource reference.
        TypedArray intro1Array = getResources().obtainTypedArray(R.array.intro_screen_first_animation_array);

        intro1Images = new ArrayList<Integer>();
        for (int i = 0; i < intro1Array.length(); i++) {
            intro1Images.add(intro1Array.getResourceId(i, 0));
        }
        // recycle hands the TypedArray back to the resources system, so it must come after the
        // last getResourceId call.
        intro1Array.recycle();

        txtViewSkip = (GrotesqueLightTextView) findViewById(R.id.txt_view_skip);
        txtViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can be cancelled with back; only the positive button finishes the
                // activity, and the negative one just closes the dialog and leaves the tutorial
                // open.
                AlertDialog.Builder builder = new AlertDialog.Builder(IntroScreensActivity.this)
                        .setMessage("Are you sure you wish to skip the tutorial? You can always access this screen again by going to Settings -> Help.")
                        .setCancelable(true)
                        .setPositiveButton("     Yes I'll skip     ", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The dialog is dismissed before finish so it is not left attached
                                // to a window that is going away.
                                dialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton("No, I want to read it", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        });

        imgViewGetStarted = (ImageView) findViewById(R.id.img_view_get_started);

        txtViewMessage = (GrotesqueLightTextView) findViewById(R.id.txt_view_message);
        txtViewStep = (GrotesqueMediumTextView) findViewById(R.id.txt_view_step);

        txtViewTitle = (GrotesqueLightTextView) findViewById(R.id.txt_view_title);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagesPageAdapter());

        pageIndexer = (RadioGroup) findViewById(R.id.pageIndexer);
        // Every child of the group is cast to RadioButton, so the layout must hold only radio
        // buttons, one per page, in page order.
        for (int i = 0; i < pageIndexer.getChildCount(); i++) {
            Log.d("Page indexer", "" + pageIndexer);
            RadioButton pageButton = (RadioButton) pageIndexer.getChildAt(i);
            // A final copy of the loop index is captured because the anonymous listener cannot use
            // the changing i; button 2, for example, always moves the pager to page 2.
            final int page_nr = i;
            pageButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        viewPager.setCurrentItem(page_nr);
                    }
                }
            });
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // getChildAt returns null for a position with no matching dot, so the dot and
                // skip-link updates are skipped, but the texts below are still set.
                RadioButton pageButton = (RadioButton) pageIndexer.getChildAt(position);
                if (pageButton != null) {
                    pageButton.setChecked(true);
                    txtViewSkip.setVisibility(View.VISIBLE);
                }

                // page is updated before the switch so a title tap on the last page already sees
                // 2.
                page = position;

                // Only positions 0 to 2 arrive, because the adapter's getCount is 3.
                switch (position) {
                    case 0: {
                        txtViewStep.setText(getString(R.string.help_step_one));
                        txtViewMessage.setText(getString(R.string.help_message_one));
                        txtViewTitle.setText(getString(R.string.help_title_create));
                        // Pages 0 and 1 hide the get-started image that page 2 shows, so swiping
                        // back from the last page hides it again.
                        imgViewGetStarted.setVisibility(View.INVISIBLE);

                        // Only the last page's title is shown in capitals; the first two reset it
                        // because the same view is reused across pages.
                        txtViewTitle.setAllCaps(false);

                        Log.d("IntroScreensActivity", "case 0");

                        if (gridFramesAnimation != null)
                            gridFramesAnimation.start();

                        break;
                    }
                    case 1:
                        txtViewStep.setText(getString(R.string.help_step_two));
                        txtViewMessage.setText(getString(R.string.help_message_two));
                        txtViewTitle.setText(getString(R.string.help_title_create));
                        imgViewGetStarted.setVisibility(View.INVISIBLE);
                        txtViewTitle.setAllCaps(false);

                        if (ananimationMicrophoneIntro != null)
                            ananimationMicrophoneIntro.start();
                        break;
                    case 2:
                        txtViewStep.setText(getString(R.string.help_step_three));
                        txtViewMessage.setText(getString(R.string.help_message_three));
                        txtViewTitle.setText(getString(R.string.help_title_get_started));

                        // The listener is set again every time page 2 is selected. The current
                        // page makes the title finish the activity only from that page.
                        txtViewTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (page == 2)
                                    finish();
                            }
                        });

                        txtViewTitle.setAllCaps(true);

                        if (animationShareItems != null)
                            animationShareItems.start();

                        // showGetStartedButton makes the image visible and starts its background
                        // animation.
                        showGetStartedButton();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The skip link is prepared on every start, so returning to the tutorial repeats it.
        showSkipButton();
        // Sessions opened here are closed in onStop, so each visible period of the screen counts
        // as one session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        EasyTracker.getInstance(this).activityStart(this);

    }

    /**
     * Builds a 700 ms bounce that slides from 100 pixels to the right back to the view's place,
     * and clears any animation already on the skip link.
     */
    private void showSkipButton() {

        Animation anim = new TranslateAnimation(100, 0, 0, 0);
        anim.setDuration(700);
        anim.setInterpolator(new BounceInterpolator());

        txtViewSkip.clearAnimation();
    }

    /**
     * Mirror of showSkipButton: the slide goes from the view's place to 100 pixels right, and the
     * link's current animation is cleared.
     */
    private void hideSkipButton() {

        Animation anim = new TranslateAnimation(0, 100, 0, 0);
        anim.setDuration(700);
        anim.setInterpolator(new BounceInterpolator());

        txtViewSkip.clearAnimation();
    }

    private void showGetStartedButton() {

        imgViewGetStarted.setVisibility(View.VISIBLE);
        // The image's background is cast to AnimationDrawable, so the view needs that kind of
        // drawable as its background before page 2 is shown.
        AnimationDrawable animation = (AnimationDrawable) imgViewGetStarted.getBackground();
        animation.start();
    }

    private void hideGetStartedButton() {

        // Moves the image 200 pixels up over 700 ms; the view is set to GONE only in
        // onAnimationEnd so it stays visible while it slides.
        Animation anim = new TranslateAnimation(0, 0, 0, -200);

        anim.setDuration(700);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgViewGetStarted.setVisibility(View.GONE);
            }
        });

        // Any running animation is cleared first so a new slide starts from the view's resting
        // place.
        imgViewGetStarted.clearAnimation();
        imgViewGetStarted.startAnimation(anim);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics sessions opened in onStart, in the same order.
        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Supplies a fixed three pages, building a new ImageView for each position the pager asks for
     * and using that view itself as the page key.
     */
    private class ImagesPageAdapter extends PagerAdapter {
        private boolean isSwitcher;

        public ImagesPageAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Adds the new image to the pager and returns the same object, which isViewFromObject
         * later matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            Log.d("ImagesPageAdapter", " onCreate instantiateItem pos: " + position);

            ImageView image = new ImageView(getBaseContext());
            isSwitcher = false;
            // MATCH_PARENT in both directions with FIT_CENTER lets each image fill the page while
            // keeping its aspect ratio.
            image.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            image.destroyDrawingCache();

            switch (position) {
                case 0:
                    pos = 0;
                    image.setImageResource(R.drawable.intro_01_00002);

                    if (image != null) {
                        ((ViewPager) container).addView(image);
                    }

                    isSwitcher = false;
                    break;

                case 1:
                    image.setImageResource(R.drawable.intro_02_00124);

                    if (image != null) {
                        ((ViewPager) container).addView(image);
                    }

                    break;

                case 2:
                    image.setImageResource(R.drawable.intro_share);

                    if (image != null) {
                        ((ViewPager) container).addView(image);
                    }

                    break;
            }

            return image;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the view that instantiateItem returned; the ImageSwitcher branch runs only
            // when the key is not an ImageView.
            try {
                ((ViewPager) container).removeView((ImageView) object);
            } catch (ClassCastException e) {
                ((ViewPager) container).removeView((ImageSwitcher) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its own view object, compared by reference after the cast.
            try {
                return view == ((ImageView) object);
            } catch (ClassCastException e) {
                return view == ((ImageSwitcher) object);
            }
        }
    }
}
