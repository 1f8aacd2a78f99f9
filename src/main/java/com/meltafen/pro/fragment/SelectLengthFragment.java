/*
 * Shows a grid of video lengths and lets the user confirm one or go back, using the host
 * activity's top-bar views as buttons. onCreateView shows the activity's Next label, hides the
 * top-bar title image and fills the grid from SelectVideoLengthAdapter. Tapping Next saves the
 * adapter's chosen length with Utils.setVideoLength and asks MainActivity to open the frame page
 * for the frameID passed in the arguments. If nothing is chosen, a toast asks for a length.
 */
package com.meltafen.pro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.adapter.SelectVideoLengthAdapter;
import com.meltafen.pro.utils.Utils;

public class SelectLengthFragment extends Fragment{
	
	private GridView gridView;
	private SelectVideoLengthAdapter selectVideoLengthAdapter;
	private TextView txtViewNext;
	private ImageView imgViewBack;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_length, container, false);
		// The fragment's arguments must carry an int under "frameID"; a missing key reads as 0.
		final int frameID = getArguments().getInt("frameID");
		TextView txtViewTopNext = (TextView)getActivity().findViewById(R.id.txt_view_next);
		txtViewTopNext.setVisibility(View.VISIBLE);
		ImageView imgViewImageTitle = (ImageView)getActivity().findViewById(R.id.img_view_top_bar);
		imgViewImageTitle.setVisibility(View.GONE);
		selectVideoLengthAdapter = new SelectVideoLengthAdapter(getActivity(), getActivity());
		gridView = (GridView)view.findViewById(R.id.grid_view_video_length);
		gridView.setAdapter(selectVideoLengthAdapter);
		// Same activity view as txtViewTopNext; setting a listener here replaces any listener
		// another fragment put on it.
		txtViewNext = (TextView)getActivity().findViewById(R.id.txt_view_next);
		
		txtViewNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter reports -1 while no length is chosen.
				if(getActivity()!=null && selectVideoLengthAdapter.getSelectedVideoLength()!=-1){
					Utils.setVideoLength(getActivity(), selectVideoLengthAdapter.getSelectedVideoLength());
					((MainActivity)getActivity()).selectedFramePage(frameID);
				}else if(getActivity()!=null){
					// No length is chosen. After detach (getActivity() is null) the tap does nothing.
					Toast.makeText(getActivity(), getString(R.string.please_select_a_length), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The activity's menu image serves as this screen's back button; this listener replaces
		// whatever was on it before.
		imgViewBack = (ImageView)getActivity().findViewById(R.id.img_view_menu);
		imgViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity()!=null){
					((MainActivity)getActivity()).homePage();
				}
			}
		});
		
		return view;
	}
	
	

}
