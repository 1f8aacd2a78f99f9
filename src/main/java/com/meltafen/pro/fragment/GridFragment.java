/*
 * Shows one page of a paged grid of frames. onCreate reads the page number, first image position,
 * image count and item size from the arguments, and onCreateView builds a FramesAdapter over that
 * slice using the Frames object given earlier through setFrames. onActivityCreated attaches the
 * click handler. A tap on an item that needs a rating opens one of two unlock dialogs, chosen by
 * its rate type; any other tap sends the item's absolute position to MainActivity. setFrames has
 * to be called before onCreateView, because the adapter takes the frames field at that moment.
 */
package com.meltafen.pro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.adapter.FramesAdapter;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Constants;

public class GridFragment extends Fragment {

    /**
     * Request codes are passed to the host activity's startActivityForResult, so the activity's
     * onActivityResult receives them, not this fragment.
     */
    public static final int RATE_UNLOCK = 12;
    public static final int GET_INSTA_UNLOCK = 13;


    private GridView gridView;
    private int pageNr;
    private int firstImagePos;
    private Frames frames;

    private int imageCount, itemSize;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle, or args is null here; a key that
        // is missing reads as 0.
        pageNr = args.getInt("number");
        firstImagePos = args.getInt("firstImage");
        imageCount = args.getInt("imageCount");
        itemSize = args.getInt("itemSize");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_view, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridFrames);
        gridView.setAdapter(new FramesAdapter(getActivity(), imageCount, firstImagePos, itemSize, frames));
        // Tagging the grid with its page number lets code that holds only the view tell which page
        // it shows.
        gridView.setTag(pageNr);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast assumes FramesAdapter returns a FramesLayout as every item view.
                FramesLayout framesLayout = (FramesLayout) view;
                // Unlocked items map a grid index to an absolute position: on a page whose
                // firstImagePos is 12, tapping index 3 selects position 15.
                if (framesLayout.isWithRate()) {
                    // Rate type 0 opens the rating dialog and 1 opens the install dialog; any
                    // other value does nothing.
                    switch (framesLayout.getRateType()) {
                        case 0:
                            rateUnlock();
                            break;
                        case 1:
                            getInstaUnlock();
                            break;
                    }
                } else {
                    ((MainActivity) getActivity()).selectVideoLengthPage(firstImagePos + i);
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    public Frames getFrames() {
        return frames;
    }

    public void setFrames(Frames frames) {
        this.frames = frames;
    }

    private void rateUnlock() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("★★★★★");
        alertDialog.setMessage("Please rate us to unlock these extra frames for free! Every bit helps us bring you more free updates.");
        alertDialog.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The link is the store URL prefix picked by Constants.STORE with this app's
                    // package id appended.
                    String strApplicationLink = Constants.store_url[Constants.STORE] + "com.meltafen.pro";
                    Intent iRate = new Intent(Intent.ACTION_VIEW);
                    iRate.setData(Uri.parse(strApplicationLink));
                    getActivity().startActivityForResult(iRate, RATE_UNLOCK);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // A null listener makes the negative button just dismiss the dialog.
        alertDialog.setNegativeButton("No Thanks", null);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void getInstaUnlock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.insta_snap_icon);
        builder.setMessage("Get Instasnap Instagram Downloader");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                try {
                    // Same pattern as rateUnlock, but it points at another app's package id and
                    // uses its own request code.
                    String strApplicationLink = Constants.store_url[Constants.STORE] + "com.ChupaReskine.InstaSaver";
                    Intent iRate = new Intent(Intent.ACTION_VIEW);
                    iRate.setData(Uri.parse(strApplicationLink));
                    getActivity().startActivityForResult(iRate, GET_INSTA_UNLOCK);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("No Thanks", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

}
