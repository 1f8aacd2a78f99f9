/*
 * Shows the metronome time choices from a string-array resource as a list in which at most one row
 * is marked selected. The selection lives in a Boolean array that runs parallel to the strings.
 * Tapping a row's border rewrites that array and calls notifyDataSetChanged, so getView rebinds
 * every row and each border's selected state follows the array.
 */
package com.meltafen.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltafen.pro.R;
import com.meltafen.pro.view.GrotesqueRegularTextView;
import com.meltafen.pro.view.PercentageCircle;

public class MetronomeOptionsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] metromnomeTimeArray;
    private int paddingPrecent;
    private PercentageCircle percentageCircle;
    private Boolean[] metronomeTimeSelectionList;

    public MetronomeOptionsAdapter(Context context) {
        this.context = context;
        metromnomeTimeArray = context.getResources().getStringArray(R.array.metronome_time_array);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // There is one flag per string, and all start false, so no row is selected until the first
        // tap.
        metronomeTimeSelectionList = new Boolean[metromnomeTimeArray.length];

        for (int i = 0; i < metromnomeTimeArray.length; i++) {
            metronomeTimeSelectionList[i] = false;
        }
    }

    @Override
    public int getCount() {
        return metromnomeTimeArray.length;
    }

    @Override
    public Object getItem(int index) {
        return metromnomeTimeArray[index];
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so no state carries over from a recycled view.
        View view = inflater.inflate(R.layout.metronome_time_item_layout, parent, false);

        GrotesqueRegularTextView txtVideoLengthNumber = (GrotesqueRegularTextView) view.findViewById(R.id.txt_view_video_length_number);
        GrotesqueRegularTextView txtVideoLength = (GrotesqueRegularTextView) view.findViewById(R.id.txt_view_video_length);

        txtVideoLengthNumber.setText(metromnomeTimeArray[ position]);
        txtVideoLength.setText("4");

        // The field holds only the circle of the most recently bound row.
        percentageCircle = (PercentageCircle) view.findViewById(R.id.img_view_percentage);

        ImageView imgViewBorder = (ImageView) view.findViewById(R.id.img_view_border);
        imgViewBorder.setSelected(metronomeTimeSelectionList[position]);

        imgViewBorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //set all to false
                for(int i = 0; i < metronomeTimeSelectionList.length; i++){
                    metronomeTimeSelectionList[i] = false;
                }

                metronomeTimeSelectionList[position] = true;
                // Triggers a rebind, so the previously selected border turns off and this one
                // turns on.
                notifyDataSetChanged();
            }
        });

        return view;
    }


};
