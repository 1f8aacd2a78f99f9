/*
 * Drives a list of video-length choices, each drawn as a bordered circle with a label, a number
 * and a partial-circle indicator whose share comes from a percentage string array. Selection is
 * held in imagesSelectionList and selectedItemPosition, and the first row starts selected. getView
 * wires a click handler that moves the selection and rebinds. It also adds a one-shot layout
 * listener that sizes the indicator once the border's width is known, then draws it through
 * showFirstPrecentCircle. getSelectedVideoLength maps the selected index onto
 * videoLengthValueArray.
 */
package com.meltafen.pro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltafen.pro.R;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.PercentageCircle;
import com.meltafen.pro.view.PercentageCircleAnimation;

public class SelectVideoLengthAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private String[] videosLengthArray, videosLengthArrayNumber;
    private ImageView imgViewSelectedMark;
    /**
     * Inner fill colors are indexed by row position and read alongside percentageValuesArray for
     * the same row.
     */
    private Integer[] percentageCircleInnerColor = {R.color.circle_percentage_yellow, R.color.circle_percentage_green, R.color.circle_percentage_yellow, R.color.circle_percentage_yellow, android.R.color.transparent};
    private int paddingPrecent;
    private String[] percentageValuesArray;
    private Boolean[] imagesSelectionList;
    private int selectedItemPosition;
    /**
     * This stays true until the first click. While it is true, circles appear after a delay and
     * animate; afterwards they are drawn at once.
     */
    private boolean isPlayingAnimation = false;
    private int customTimePosition;
    private Integer[] videoLengthValueArray;

    {
        // These are the values returned by getSelectedVideoLength, matched to rows by index.
        videoLengthValueArray = new Integer[]{6, 15, 30, 60, -1};
    }

    private int sizeWidth;

    public SelectVideoLengthAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        videosLengthArray = context.getResources().getStringArray(R.array.video_length);
        videosLengthArrayNumber = context.getResources().getStringArray(R.array.video_length_number);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imagesSelectionList = new Boolean[videosLengthArray.length];

        for (int i = 0; i < videosLengthArray.length; i++) {
            imagesSelectionList[i] = false;
        }

        // The last row is treated as the custom-time choice, and clicking it opens a dialog.
        customTimePosition = imagesSelectionList.length - 1;

        // Row 0 starts selected, which agrees with selectedItemPosition defaulting to 0, so that
        // row shows the mark and the selected border on first bind.
        imagesSelectionList[0] = true;

        percentageValuesArray = context.getResources().getStringArray(R.array.percentage_values_array);

        isPlayingAnimation = true;
    }

    @Override
    public int getCount() {
        return videosLengthArray.length;
    }

    @Override
    public Object getItem(int index) {
        return videosLengthArray[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.video_length_item_layout, parent, false);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_circle_view);
        // The position is stored as a tag so the delayed runnable below can read which row this
        // layout belongs to.
        layout.setTag(position);

        GrotesqueRegularTextView txtVideoLengthNumber = (GrotesqueRegularTextView) view.findViewById(R.id.txt_view_video_length_number);
        GrotesqueRegularTextView txtVideoLength = (GrotesqueRegularTextView) view.findViewById(R.id.txt_view_video_length);

        txtVideoLength.setText(videosLengthArray[position]);
        txtVideoLengthNumber.setText(videosLengthArrayNumber[position]);

        final ImageView imgViewBorder = (ImageView) view.findViewById(R.id.img_view_border);
        imgViewSelectedMark = (ImageView) view.findViewById(R.id.img_view_selected);

        Drawable d = context.getResources().getDrawable(R.drawable.large_select_mark);
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();
        // The negative top margin pulls the mark up over the circle by about 70 percent of its
        // height. With h = 50 it is -(25 + 10) = -35 pixels, and integer division rounds each part
        // down.
        int marginTop = -1 * ((h / 2) + (h / 5));

        LinearLayout.LayoutParams selectedMarkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        selectedMarkParams.setMargins(0, marginTop, 0, 0);
        selectedMarkParams.gravity = Gravity.CENTER_HORIZONTAL;

        imgViewSelectedMark.setLayoutParams(selectedMarkParams);
        final PercentageCircle percentageCircle = (PercentageCircle) view.findViewById(R.id.img_view_percentage);

        // Only the row at selectedItemPosition shows the mark. The other rows stay INVISIBLE, so
        // they keep their layout space.
        if (position == selectedItemPosition) {
            imgViewSelectedMark.setVisibility(View.VISIBLE);
        } else {
            imgViewSelectedMark.setVisibility(View.INVISIBLE);
        }

        imgViewBorder.setSelected(imagesSelectionList[position]);

        imgViewBorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectedItemPosition = position;

                //set all to false
                for (int i = 0; i < imagesSelectionList.length; i++) {
                    imagesSelectionList[i] = false;
                }

                // Clearing every flag first keeps at most one row selected. notifyDataSetChanged
                // then re-inflates all rows, so marks, borders and circles are redrawn from the
                // updated state.
                imagesSelectionList[selectedItemPosition] = true;
                notifyDataSetChanged();

                // From here on, rebound rows skip the delay and draw their circles with zero
                // duration.
                isPlayingAnimation = false;

                if (selectedItemPosition == customTimePosition) {
                    Utils.showCustomTimeAlertDialog(context);
                }
            }
        });

        imgViewBorder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removing itself first makes the listener run once per view, after the border has
                // a measured width that the indicator is then sized to.
                imgViewBorder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Log.d("SlctVideoLenghtAdpt", "size of imgView w: " + imgViewBorder.getWidth() + " h: " + imgViewBorder.getHeight());

                percentageCircle.setSize(imgViewBorder.getWidth());

                if (!isPlayingAnimation) {

                    layout.setVisibility(View.VISIBLE);

                    showFirstPrecentCircle(Integer.parseInt(percentageValuesArray[position]), percentageCircleInnerColor[position], percentageCircle);
                } else {

                    // On the initial display, the circle layout is revealed after 800 ms (the
                    // ticks are ignored), and the fill then animates over 600 ms.
                    new CountDownTimer(800, 200) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {

                            layout.setVisibility(View.VISIBLE);

                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    int pos = (Integer) layout.getTag();
                                    Log.d("TAG", "show " + pos);
                                    showFirstPrecentCircle(Integer.parseInt(percentageValuesArray[pos]), percentageCircleInnerColor[pos], percentageCircle);
                                }
                            });
                        }
                    }.start();
                }
            }
        });

        return view;
    }

    private void showFirstPrecentCircle(int precent, int color, PercentageCircle percentageCircle) {

        // Converts a percentage to degrees using integer division; for example, 25 gives 90 and 33
        // gives 118.
        int sweepAngle = (precent * 360) / 100;

        percentageCircle.setInnerColor(color);
        percentageCircle.setStroke(15);
        percentageCircle.setBorderColor(android.R.color.white);
        percentageCircle.setInnerSize(R.dimen.percentage_inner_circle_size);

        PercentageCircleAnimation innerFirstAnimation = new PercentageCircleAnimation(percentageCircle, 0, 90, sweepAngle, false);
        innerFirstAnimation.setFillEnabled(true);
        innerFirstAnimation.setFillAfter(true);

        if (isPlayingAnimation) {

            innerFirstAnimation.setDuration(600);
        } else {

            innerFirstAnimation.setDuration(0);
        }

        percentageCircle.startAnimation(innerFirstAnimation);
    }

    private long getPercentAnimationDuration(int precent) {
        long defaultDuration = 2000;

        // Scales a 2000 ms base by the percentage; for example, 40 gives 800 ms.
        defaultDuration = (precent * defaultDuration) / 100;

        return defaultDuration;
    }

    public int getSelectedVideoLength() {

        // Returns the value at the first flagged index, or -1 when no flag is set.
        for (int i = 0; i < imagesSelectionList.length; i++) {

            if (imagesSelectionList[i]) {
                return videoLengthValueArray[i];
            }
        }

        return -1;
    }

    public int getSizeWidth() {
        return sizeWidth;
    }

    public void setSizeWidth(int sizeWidth) {
        this.sizeWidth = sizeWidth;
    }
};
