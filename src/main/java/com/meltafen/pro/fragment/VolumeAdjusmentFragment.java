/*
 * Inflates the volume adjustment layout and hooks two controls that belong to the host activity's
 * layout, not to this fragment's view. The "next" text view opens the frame page for the current
 * project's frame id, read through Utils. The menu image goes back to
 * MainActivity.lastFrameSelected. Both handlers cast the activity to MainActivity and do nothing
 * once the fragment has no activity.
 */
package com.meltafen.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.utils.Utils;
import com.meltafen.pro.view.GrotesqueSemiBoldTextView;

/**
 *  For adjusting the volume.
 */

public class VolumeAdjusmentFragment extends Fragment {

    private ImageView imgViewBack;

    // global view
    private View inflaterView;

    // TextView
    private GrotesqueSemiBoldTextView txtViewDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        inflaterView = inflater.inflate(R.layout.fragment_volume_adjusment,
                container, false);

        // Runs before the view is returned and looks up views in the activity, so the activity
        // layout must already contain txt_view_next and img_view_menu.
        initializeItems();

        return inflaterView;
    }

    // initialize view items
    private void initializeItems() {

        // Text View
        txtViewDone = (GrotesqueSemiBoldTextView) getActivity().findViewById(R.id.txt_view_next);
        // Setting a listener replaces whatever listener another fragment put on this shared
        // activity view.
        txtViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null after detach, so a late click is ignored instead of
                // failing on the cast.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).selectedFramePage(Utils
                            .getCurrentProjectFrameId(getActivity()));
                }
            }
        });

        imgViewBack = (ImageView) getActivity().findViewById(R.id.img_view_menu);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (getActivity() != null) {
                                                       ((MainActivity) getActivity()).selectedFramePage(
                                                               MainActivity.lastFrameSelected);
                                                   }
                                               }
                                           }
        );
    }
}
