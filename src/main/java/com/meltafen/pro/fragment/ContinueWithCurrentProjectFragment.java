/*
 * Fills the continue-with-current-project screen. It reads the current project's frame id,
 * reshapes the host activity's top bar, and shows a no-frame message when that id is -1. Its
 * record-new-video text sends a MainActivity host back to its home page.
 */
package com.meltafen.pro.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.utils.Utils;

public class ContinueWithCurrentProjectFragment extends Fragment {
	
	private TextView txtViewRecordNewVideo;
	private RelativeLayout frameHolder;
	private View inflaterView;
	private int frameID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflaterView = inflater.inflate(R.layout.fragment_continue_with_current_project, container, false);
		// -1 stands for no frame chosen, the case handled in initializeItems.
		frameID = Utils.getCurrentProjectFrameId(getActivity());
		initializeItems();
		return inflaterView;
	}
	
	/**
	 * The top-bar views are looked up in the activity, not in the inflated view, so the activity's
	 * layout must already hold them when onCreateView runs. The next text is hidden, the title set
	 * and the right arrow shown.
	 */
	private void initializeItems() {
		TextView txtViewNext = (TextView)getActivity().findViewById(R.id.txt_view_next);
		txtViewNext.setVisibility(View.GONE);
		
		TextView txtViewCurrentPageTitle = (TextView)getActivity().findViewById(R.id.txt_view_current_page_title); 
		txtViewCurrentPageTitle.setText(getString(R.string.continue_with_current_project));
		ImageView imgViewRightArrow = (ImageView)getActivity().findViewById(R.id.img_view_top_bar);
		imgViewRightArrow.setVisibility(View.VISIBLE);
		imgViewRightArrow.setImageResource(R.drawable.sq_right_icon);
		imgViewRightArrow.setOnClickListener(imgViewRightArrowClickListener);
		
		frameHolder = (RelativeLayout)inflaterView.findViewById(R.id.frame_holder);
		
		txtViewRecordNewVideo = (TextView)inflaterView.findViewById(R.id.txt_view_record_new_video);
		txtViewRecordNewVideo.setOnClickListener(recordNewVideoClickListener);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		if(frameID == -1) {
			TextView text = new TextView(getActivity());
			text.setText(R.string.no_frame_selected);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			// Text size follows screen height: a screen 1920 px tall gives 38.4, in setTextSize's
			// default sp unit.
			text.setTextSize(dm.heightPixels * 0.02f);
			frameHolder.addView(text);
		}
		else {
			ViewTreeObserver observer = frameHolder.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
				}
				
			});
		}
		
		
	}
	
	private View.OnClickListener recordNewVideoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			// getActivity() is null once the fragment is detached, so a late click does nothing.
			// The cast needs a MainActivity host.
			if(getActivity() != null)
				((MainActivity)getActivity()).homePage();
		}
	};
	
	private View.OnClickListener imgViewRightArrowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			
		}
	};
}
