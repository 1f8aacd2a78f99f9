/*
 * Lists settings entries, each row pairing a string with an icon resource id taken from a
 * TypedArray at the same index. The icon ids are copied into an int array in the constructor, and
 * the TypedArray is recycled afterwards, so callers must not use it after this call.
 */
package com.meltafen.pro.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltafen.pro.R;
import com.meltafen.pro.utils.BitmapManagerMoreApps;
import com.meltafen.pro.view.GrotesqueLightTextView;

import org.json.JSONArray;

public class SettingsAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private String[] settings;
    private BitmapManagerMoreApps manager;
    private JSONArray moreApps;
    private int[] icons;
    private boolean showGetInsta;

    public SettingsAdapter(Context context, String[] settings, TypedArray icons, boolean showGetInsta)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.settings = settings;
        this.icons = new int[icons.length()];

        for (int i = 0; i < icons.length(); i++)
        {
            // An entry that is not a resource yields 0.
            this.icons[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();
        this.context = context;
        this.showGetInsta = showGetInsta;
    }

    @Override
    public int getCount()
    {
        return settings.length;
    }

    @Override
    public Object getItem(int position)
    {
        return settings[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        // Positions inside the settings array get a freshly inflated row, and any other position
        // returns convertView unchanged.
        if (position < settings.length)
        {
            view = inflater.inflate(R.layout.setting_item, parent, false);
            GrotesqueLightTextView settingText = (GrotesqueLightTextView) view.findViewById(R.id.textSetting);
            ImageView icon = (ImageView) view.findViewById(R.id.imageSetting);
            // icons is indexed by the same position as settings, so the TypedArray needs at least
            // as many entries as the string array.
            icon.setImageResource(icons[position]);
            settingText.setText(settings[position]);
        }

        return view;
    }
}
