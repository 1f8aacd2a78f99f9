package com.meltafen.pro.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meltafen.pro.IntroScreensActivity;
import com.meltafen.pro.MoreAppsActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.adapter.SettingsAdapter;
import com.meltafen.pro.utils.Constants;

/**
 * Settings list whose rows map by position to fixed actions, so row order in R.array.settings must
 * match the switch below.
 */
public class SettingsFragment extends Fragment { 

	private ListView settings; 

	@SuppressLint("Recycle") 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.settings_fragment, container, false); 
		settings = (ListView) view.findViewById(R.id.settings); 
		settings.setAdapter(new SettingsAdapter( 
				getActivity().getBaseContext(), 
				getResources().getStringArray(R.array.settings), 
				getResources().obtainTypedArray(R.array.settings_icons), 
				false)); 
		return view; 
	} 

	/**
	 * The click listener is attached here, after onCreateView has assigned the list, so settings
	 * is never null at this point.
	 */
	public void onActivityCreated(Bundle savedInstanceState) { 
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// Positions 0 to 7 follow the order of the settings array; any other position does
				// nothing.
				switch (position) { 
				case 0: 
					String facebook = "https://www.facebook.com/ExampleStudio"; 
					Intent iFacebook = new Intent(Intent.ACTION_VIEW); 
					iFacebook.setData(Uri.parse(facebook)); 
					startActivity(iFacebook); 
					break; 
				case 1: 
					String twitter = "https://twitter.com/ExampleStudio"; 
					Intent iTwitter = new Intent(Intent.ACTION_VIEW); 
					iTwitter.setData(Uri.parse(twitter)); 
					startActivity(iTwitter); 
					break; 
				case 2: 
					String instagram = "https://instagram.com/examplestudio"; 
					Intent iInstagram = new Intent(Intent.ACTION_VIEW); 
					iInstagram.setData(Uri.parse(instagram)); 
					startActivity(iInstagram); 
					break; 
				case 3: 
					// Throwable is caught so that a device with no handler for the store link
					// shows a message rather than crashing.
					try { 
						// Constants.STORE picks which store prefix is used, and the package name
						// is appended to it, so the same link format is used when sharing at
						// position 6.
						String rateUrl = Constants.store_url[Constants.STORE] + getActivity().getPackageName(); 
						Intent iRate = new Intent(Intent.ACTION_VIEW); 
						iRate.setData(Uri.parse(rateUrl)); 
						startActivity(iRate); 
					} 
					catch (Throwable e) { 
						Toast.makeText(getActivity().getBaseContext(), "No activity was find to handle this event!", 1).show(); 
					} 
					break;
					
				case 4:
					// If the package lookup fails, pinfo stays null and reading versionName below
					// throws.
					PackageInfo pinfo = null;

					try {
					       pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					       } catch (PackageManager.NameNotFoundException e1) {
					               e1.printStackTrace();
					       }
					final Intent intentt = new Intent(android.content.Intent.ACTION_SEND);
					intentt.setType("plain/text");
					intentt.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_support));
					intentt.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
				       // The device and version details are prefilled so that support mail arrives
				       // with them already filled in.
				       intentt.putExtra(android.content.Intent.EXTRA_TEXT, "App Name: "+getResources().getString(R.string.app_name)+"\n" + "App Version: "+pinfo.versionName+"\n" + "Device Model: "+android.os.Build.MODEL+" "+android.os.Build.MANUFACTURER+"\n" + "OS Version: "+"Android "+android.os.Build.VERSION.RELEASE);
					startActivity(Intent.createChooser(intentt, "Select application."));
					break;
					
				case 5: 
					startActivity(new Intent(getActivity().getBaseContext(), MoreAppsActivity.class));
					break; 

				case 6: 
					Intent intentShare = new Intent(Intent.ACTION_SEND); 
					intentShare.setType("text/html"); 
					String rate = Constants.store_url[Constants.STORE]+getActivity().getPackageName();
					intentShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_mail_extra_subject)); 
					// The HTML is converted to styled text so that clients which render it show a
					// link to the store page.
					intentShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Check out  <a href=\""+rate+"\"> "+getResources().getString(R.string.text_meltafen)+" </a>"+"app, it's great for making video and photo collages!")); 
					startActivity(Intent.createChooser(intentShare, "Select application.")); 
					break; 

				case 7: 
					startActivity(new Intent(getActivity().getBaseContext(), IntroScreensActivity.class)); 
					break; 
				default: 
				} 
			}
		}); 
		super.onActivityCreated(savedInstanceState); 
	} 

}
