/*
 * Lists the settings rows from the settings string array and the settings_icons typed array, and
 * runs an action for each tapped row by its position. The adapter is attached in onCreateView and
 * the click listener in onActivityCreated, which depends on the settings list already being set by
 * onCreateView. Rows 0 to 6 go to MainMenuItems; row 7 reopens the intro screens.
 */
package com.meltafen.pro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltafen.pro.IntroScreensActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.adapter.SettingsAdapter;
import com.meltafen.pro.utils.MainMenuItems;

public class SettingsFragment extends Fragment { 

	private ListView settings; 

	@SuppressLint("Recycle") 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.settings_fragment, container, false); 
		settings = (ListView) view.findViewById(R.id.settings); 
		// Row positions in the switch below follow the order of these two arrays, so adding or
		// moving an entry means updating the cases.
		settings.setAdapter(new SettingsAdapter( 
				getActivity().getBaseContext(), 
				getResources().getStringArray(R.array.settings), 
				getResources().obtainTypedArray(R.array.settings_icons), 
				false)); 
		return view; 
	} 

	public void onActivityCreated(Bundle savedInstanceState) { 
		// Rows 0 to 6 are the side menu's actions.
		final MainMenuItems mainMenuItems = new MainMenuItems(getActivity(), getActivity());
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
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

				// Starts IntroScreensActivity as a new activity on top of this one.
				case 7: 
					startActivity(new Intent(getActivity().getBaseContext(), IntroScreensActivity.class)); 
					break; 
				// Any other position, such as rows past 7, is ignored.
				default: 
				} 
			}
		}); 
		super.onActivityCreated(savedInstanceState); 
	} 

}
