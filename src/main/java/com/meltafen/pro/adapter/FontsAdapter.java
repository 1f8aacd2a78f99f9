/*
 * Supplies font rows for a dropdown: the row count comes from the holder's font-name list, and
 * each dropdown row shows the holder's display name drawn in a typeface loaded from the app's
 * assets.
 */
package com.meltafen.pro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meltafen.pro.R;
import com.meltafen.pro.data.FontsHolder;

/**
 * This class is an adapter which is displayed in the fonts dialog in the video editing activity.*/
public class FontsAdapter extends ArrayAdapter<String> {

	private FontsHolder fonts;
	private Context context;

	/**
	 * constructor
	 * @param resource
	 * @param fonts
	 */
	public FontsAdapter(Context context, int resource, FontsHolder fonts) {
		super(context, resource, fonts.getRawData());
		this.fonts = fonts;

		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is taken from the font-name list, which is the same list getDropDownView
		// indexes by position.
		return fonts.getFontNames().size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_dialog_fonts, parent, false);
		}
		TextView font = (TextView) convertView.findViewById(R.id.tv_row_dialog_fonts_name);
		// A new Typeface is built from assets on every call, from the path fonts/font_list/
		// followed by the file name at this position.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/font_list/" + fonts.getFontNames(position));
		font.setText( fonts.getDisplayNames(position) );
		font.setTypeface(tf);
		return convertView;
	}

}
