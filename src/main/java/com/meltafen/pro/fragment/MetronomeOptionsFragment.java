/*
 * Metronome settings screen. onCreateView inflates the layout and initalizeItems wires every
 * control to a single Metronome instance. Four time-signature tiles, each an upper value from
 * metronome_time_array over a fixed 4, behave as a single choice: setMetronomeItemsSelection
 * clears the flag array, marks one index, passes it to Metronome.setType and redraws every border.
 * The minus and plus buttons and the seek bar all change the tempo; the value text always follows,
 * while the buttons and user drags also write it through setBpm. Close and done buttons in the
 * activity's layout return to the camera view, and onDetach stops and releases the metronome.
 */
package com.meltafen.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.data.Metronome;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;

public class MetronomeOptionsFragment extends Fragment {

    private View inflaterView;
    private String[] metromnomeTimeArray;
    /**
     * This array runs parallel to metromnomeTimeArray; after setMetronomeItemsSelection at most
     * one entry is true.
     */
    private Boolean[] metronomeTimeSelectionList;

    //variables for holder layout
    private RelativeLayout layoutTimeOne, layoutTimeTwo, layoutTimeThree, layoutTimeFour;
    private GrotesqueRegularTextView txtViewMetronomeUpperValue, txtViewMetronomeLoverValue;
    private ImageView imgViewTempoValue;

    //variables for metronome options
    private GrotesqueRegularTextView txtViewTimeValue, txtViewSeekBarLeftValue, txtViewSeekBarRightValue;
    private SeekBar seekBarTime;
    private ImageView imgViewDecrement, imgViewIncrement, imgViewPlayPause;
    private GrotesqueSemiBoldTextView txtViewDone;
    private Metronome metronome = null;

    private int metronomeType = 0;
    private int metonomeBpm = 60;

    private ImageView imgViewClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflaterView = inflater.inflate(R.layout.fragment_metronome_options, container, false);

        initalizeItems();

        return inflaterView;
    }

    private void initalizeItems() {

        // txtViewTimeValue and seekBarTime are only assigned further down in this method, so this
        // callback depends on arriving after initalizeItems has finished.
        metronome = new Metronome(getActivity(), new Metronome.OnSourceLoaded() {
            @Override
            public void onSourceLoaded(int index, int bpm) {
                metronomeType = bpm;
                txtViewTimeValue.setText(""+bpm);
                metonomeBpm = index;
                seekBarTime.setProgress(bpm);
                setMetronomeItemsSelection(index);
            }
        });

        metromnomeTimeArray = getActivity().getResources().getStringArray(R.array.metronome_time_array);
        // The elements of a new Boolean array start as null and would throw when unboxed in
        // setSelected, so each one is set to false explicitly.
        metronomeTimeSelectionList = new Boolean[metromnomeTimeArray.length];
        for (int i = 0; i < metromnomeTimeArray.length; i++){
            metronomeTimeSelectionList[i] = false;
        }

        layoutTimeOne = (RelativeLayout)inflaterView.findViewById(R.id.layout_one);
        layoutTimeTwo = (RelativeLayout)inflaterView.findViewById(R.id.layout_two);
        layoutTimeThree = (RelativeLayout)inflaterView.findViewById(R.id.layout_three);
        layoutTimeFour = (RelativeLayout)inflaterView.findViewById(R.id.layout_four);

        // Tiles map to array indices 0 to 3, so metronome_time_array needs at least four strings;
        // the selection code also reads indices 0 to 3.
        setMetronomeTimeValues(layoutTimeOne, 0);
        setMetronomeTimeValues(layoutTimeTwo, 1);
        setMetronomeTimeValues(layoutTimeThree, 2);
        setMetronomeTimeValues(layoutTimeFour, 3);

        layoutTimeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgViewBorder = (ImageView)layoutTimeOne.findViewById(R.id.img_view_border);
                // This toggle is overwritten at once, because setMetronomeItemsSelection redraws
                // all four borders from the flag array, so a tap always leaves this tile selected.
                imgViewBorder.setSelected(!imgViewBorder.isSelected());
                setMetronomeItemsSelection(0);
            }
        });

        layoutTimeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgViewBorder = (ImageView)layoutTimeTwo.findViewById(R.id.img_view_border);
                imgViewBorder.setSelected(!imgViewBorder.isSelected());
                setMetronomeItemsSelection(1);
            }
        });

        layoutTimeThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgViewBorder = (ImageView)layoutTimeThree.findViewById(R.id.img_view_border);
                imgViewBorder.setSelected(!imgViewBorder.isSelected());
                setMetronomeItemsSelection(2);
            }
        });

        layoutTimeFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imgViewBorder = (ImageView)layoutTimeFour.findViewById(R.id.img_view_border);
                imgViewBorder.setSelected(!imgViewBorder.isSelected());
                setMetronomeItemsSelection(3);
            }
        });

        imgViewTempoValue = (ImageView)inflaterView.findViewById(R.id.img_view_tempo_value);
        // The toggle starts from the stored enable flag, not from the view's default state.
        imgViewTempoValue.setSelected(Metronome.isEnableMetronom(getActivity()));
        imgViewTempoValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("metronome onclick listener", ""+imgViewTempoValue.isSelected());
                // The flag is saved as the negation of the current state before the view flips, so
                // the saved flag and the view stay in step.
                Metronome.enableMetronom(getActivity(), !imgViewTempoValue.isSelected());
                imgViewTempoValue.setSelected(!imgViewTempoValue.isSelected());
            }
        });

        imgViewDecrement = (ImageView)inflaterView.findViewById(R.id.img_view_decrement_time);
        imgViewDecrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is 1: at 1 BPM, bpm becomes 0, the check fails and nothing
                // changes.
                double bpm = metronome.getBpm() - 1;
                if (bpm > 0) {
                    metronome.setBpm(getActivity(), bpm);
                    txtViewTimeValue.setText(""+(int)bpm);
                    seekBarTime.setProgress((int) bpm);
                }
            }
        });

        imgViewIncrement = (ImageView)inflaterView.findViewById(R.id.img_view_increment_time);
        imgViewIncrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double bpm = metronome.getBpm() + 1;
                // The upper bound is 181: from 180 the step to 181 is accepted, while from 181 the
                // step to 182 is rejected.
                if (bpm <= 181) {
                    metronome.setBpm(getActivity(), bpm);
                    txtViewTimeValue.setText(""+(int)bpm);
                    seekBarTime.setProgress((int) bpm);
                }
            }
        });

        imgViewPlayPause = (ImageView)inflaterView.findViewById(R.id.img_view_play_pause);
        imgViewPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the button mirrors whether the metronome is playing, so it
                // shows play or pause.
                if (metronome.isPlaying()) {
                    metronome.stopTimer();
                    imgViewPlayPause.setSelected(false);
                } else {
                    metronome.startTimer();
                    imgViewPlayPause.setSelected(true);
                }
            }
        });

        //close button
        imgViewClose = (ImageView) getActivity().findViewById(R.id.img_view_menu);
        // This view belongs to the activity's layout, not the fragment's, and setting a listener
        // replaces any earlier one; the null check covers a tap arriving after the fragment has
        // been detached.
        imgViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).goBackToCameraViewFragment();
                }
            }
        });

        //set time value
        txtViewTimeValue = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.txt_view_time_value);
        txtViewSeekBarLeftValue = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.txt_view_seekbar_left_value);
        txtViewSeekBarLeftValue.setText("0");
        txtViewSeekBarRightValue = (GrotesqueRegularTextView)inflaterView.findViewById(R.id.txt_view_seekbar_right_value);
        // These labels are text only; nothing here sets the seek bar's range.
        txtViewSeekBarRightValue.setText("160");
        seekBarTime = (SeekBar)inflaterView.findViewById(R.id.seekbar_time);
        seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user write to the metronome, because the setProgress calls
                // from the buttons and from onSourceLoaded have already set the tempo or come from
                // it; the text updates in every case.
                if (metronome != null && fromUser) {
                    metronome.setBpm(getActivity(), progress);
                }
                txtViewTimeValue.setText(""+progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While playing, startTimer runs once when the drag ends rather than on every
                // progress step.
                if (metronome.isPlaying()) {
                    metronome.startTimer();
                }
            }
        });

        //go back to camera view fragment
        txtViewDone = (GrotesqueSemiBoldTextView)getActivity().findViewById(R.id.txt_view_next);
        txtViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).goBackToCameraViewFragment();
            }
        });

    }

    /*
    put values over metronome item layouts
     */
    private void setMetronomeTimeValues(RelativeLayout layout, int pos) {
        // These fields are reused for each tile, so after the four calls they point at the fourth
        // tile's views.
        txtViewMetronomeUpperValue = (GrotesqueRegularTextView)layout.findViewById(R.id.txt_view_metronome_upper_value);
        txtViewMetronomeLoverValue = (GrotesqueRegularTextView)layout.findViewById(R.id.txt_view_metronome_lower_value);
        txtViewMetronomeUpperValue.setText(metromnomeTimeArray[pos]);
        txtViewMetronomeLoverValue.setText("4");
    }

    private void setMetronomeItemsSelection(int pos) {
        for (int i = 0; i < metronomeTimeSelectionList.length; i++) {
            metronomeTimeSelectionList[i] = false;
        }

        // An out-of-range pos clears every tile without marking one, yet it is still passed to
        // setType below.
        if (pos >= 0 && pos < metronomeTimeSelectionList.length) {
            metronomeTimeSelectionList[pos] = true;
        }

        // The guard matters because metronome is null until initalizeItems creates it.
        if (metronome != null) {
            metronome.setType(getActivity(), pos);
        }

        ((ImageView)layoutTimeOne.findViewById(R.id.img_view_border)).setSelected(metronomeTimeSelectionList[0]);
        ((ImageView)layoutTimeTwo.findViewById(R.id.img_view_border)).setSelected(metronomeTimeSelectionList[1]);
        ((ImageView)layoutTimeThree.findViewById(R.id.img_view_border)).setSelected(metronomeTimeSelectionList[2]);
        ((ImageView)layoutTimeFour.findViewById(R.id.img_view_border)).setSelected(metronomeTimeSelectionList[3]);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Playback stops before release; both steps check for null because the metronome exists
        // only once onCreateView has run.
        if(metronome != null && metronome.isPlaying()) {
            metronome.stopTimer();
        }
        // The next view makes a new metronome, so this one's sound pool is freed.
        if (metronome != null)
            metronome.release();
    }
}
