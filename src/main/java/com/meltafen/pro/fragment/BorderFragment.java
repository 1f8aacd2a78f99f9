/*
 * A fragment for editing the border width and border color of one frame, chosen by the "frameID"
 * argument, where -1 means no frame. onCreateView waits for the holder's first layout pass, then
 * builds a square FramesLayout preview; the seek bar and color dialog write their changes straight
 * into that preview. onActivityCreated restores the seek bar from JSON read through
 * Utils.getDatas, and onStop writes the preview's state back in the same shape through
 * Utils.setDatas. frameLayout is assigned only inside the layout callback, so it stays null until
 * that pass runs.
 */
package com.meltafen.pro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.frames.Frame;
import com.meltafen.pro.frames.Frames;
import com.meltafen.pro.frames.FramesLayout;
import com.meltafen.pro.utils.Utils;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorderFragment extends Fragment
{
	private int frameID;
	private ImageView colorPicker;
	private SeekBar bordersWidth;
	private FramesLayout frameLayout;
	private int width;
	private Frame frame;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The fragment needs an arguments Bundle; a missing "frameID" key gives 0 from getInt, not
		// -1.
		frameID = getArguments().getInt("frameID");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.borders_fragment, null);

		// frame is looked up only for a real id and stays null for -1.
		if (frameID > -1)
		{
			Frames frames = Frames.getInstance(getActivity());
			frame = frames.getFrameWithId(frameID);
		}
		
		final LinearLayout frameHolder = (LinearLayout)v.findViewById(R.id.frameHolder);
		
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Default preview side is 85% of the screen width, e.g. 1080 px gives 918.
		width = (int)(dm.widthPixels*0.85);
		
		if (frameID == -1)
		{
			TextView text = new TextView(getActivity());
			text.setText(R.string.no_frame_selected);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			// Text size follows the screen height: 1920 px gives 38.4.
			text.setTextSize(dm.heightPixels*0.02f);
			frameHolder.addView(text);
		}
		else
		{

			// The holder's height is only known after layout, so the preview is built in a global
			// layout callback.
			ViewTreeObserver observer = frameHolder.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Remove the listener before proceeding
					frameHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					
					// The preview must be square and fit the holder. If the holder is shorter than
					// the default side, its height is used, e.g. 700 against 918 gives 700.
					// Otherwise the field width is kept. In both cases a stored frame width
					// replaces it unless getFrameWidth returns -1. Only the else branch writes the
					// field; the first branch uses a local that shadows it.
					if (frameHolder.getHeight() < width)
					{
						int width = frameHolder.getHeight();
						int frameWidth = Utils.getFrameWidth(getActivity().getBaseContext());
						if (frameWidth != -1)
						{
							width = frameWidth;
						}

						frameLayout = new FramesLayout(getActivity(), frame, false, frameID, true, width, width, ((MainActivity)getActivity()).getManager(), true, null, 0, false);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						// Clears anything already in the holder, so only the new preview remains.
						frameHolder.removeAllViews();
						frameHolder.addView(frameLayout, params);
					}
					else
					{
						int frameWidth = Utils.getFrameWidth(getActivity().getBaseContext());
						if (frameWidth != -1)
						{
							width = frameWidth;
						}

						frameLayout = new FramesLayout(getActivity(), frame, false, frameID, true, width, width, ((MainActivity)getActivity()).getManager(), true, null, 0, false);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						frameHolder.removeAllViews();
						frameHolder.addView(frameLayout, params);
					}
				}
			});
			
		}
		
		bordersWidth = (SeekBar)v.findViewById(R.id.seekBarWidth);
		// Border widths therefore range from 0 to 15.
		bordersWidth.setMax(15);
		
		bordersWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Only drags are forwarded, so the setProgress calls in onActivityCreated do not
				// change the preview.
				if (fromUser)
				{
					frameLayout.setBorderWidth(progress);
				}

			}
		});
		
		colorPicker = (ImageView)v.findViewById(R.id.colorPicker);
		colorPicker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showColorPickerDialog();
				
			}
		});
		
		// Without a frame both controls are disabled, so their listeners never reach the null
		// frameLayout.
		if (frameID == -1)
		{
			bordersWidth.setEnabled(false);
			colorPicker.setEnabled(false);
		}
		else
		{
			bordersWidth.setEnabled(true);
			colorPicker.setEnabled(true);
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Saved state is restored only when its "frameID" matches this fragment's. Each "datas"
		// entry sets the progress in turn, so the last entry decides. An entry with an empty
		// "bitmap_uri" gives 2, as does an empty saved string. A JSON error is only logged and
		// leaves the progress unchanged.
		String savedDatas = Utils.getDatas(getActivity().getApplicationContext());
		
		if (!savedDatas.equals(""))
		{
			try 
			{
				JSONObject obj = new JSONObject(savedDatas);

				int id = obj.getInt("frameID");
				
				if (id == frameID)
				{
					JSONArray photoArray = obj.getJSONArray("datas");

					for (int i=0; i<photoArray.length(); i++)
					{
						obj = photoArray.getJSONObject(i);

						if (!obj.getString("bitmap_uri").equals(""))
						{
							bordersWidth.setProgress(obj.getInt("border_width"));
						}
						else
						{
							bordersWidth.setProgress(2);
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			bordersWidth.setProgress(2);
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStop() 
	{
		// frameLayout is null when no frame is selected or the layout pass never ran; nothing is
		// saved then. The keys match those read in onActivityCreated.
		if (frameLayout != null)
		{
			JSONObject obj;
			try 
			{
				obj = new JSONObject();
				obj.put("frameID", frameID);
				obj.put("audioPath", frameLayout.getAudioPath());
				obj.put("isSequentially", frameLayout.isSequentially());
				obj.put("datas", frameLayout.saveDatas());
				
				Utils.setDatas(getActivity().getApplicationContext(), obj.toString());
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		super.onStop();
	}
	
	private void showColorPickerDialog() 
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.color_picker_dialog, null);
		
		final ColorPicker picker = (ColorPicker) dialogLayout.findViewById(R.id.picker);
		SVBar svBar = (SVBar) dialogLayout.findViewById(R.id.svbar);
		SaturationBar saturationBar = (SaturationBar) dialogLayout.findViewById(R.id.saturationbar);
		
		picker.addSVBar(svBar);
		picker.addSaturationBar(saturationBar);
		// The picker's old center shows the current border color beside the new choice.
		picker.setOldCenterColor(frameLayout.getBorderColor());
		
		// The wrapper gives the dialog the Holo Light dialog theme whatever the activity theme is.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle(R.string.color_picker)
	           .setPositiveButton("Use", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {              	   
	            	// The color is applied only on "Use"; "Cancel" leaves the border as it was.
	            	frameLayout.setBorderColor(picker.getColor());
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {}
	        });
		
		builder.setView(dialogLayout);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
