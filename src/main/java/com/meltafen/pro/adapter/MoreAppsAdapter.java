/*
 * Feeds a list of rows from the App entries passed to setApps. getView reuses a recycled row when
 * one is given, fills in both texts, has the bitmap manager load the icon from the App's image
 * address, and sets a click listener that opens the App's url with an ACTION_VIEW intent. setApps
 * keeps the caller's list itself rather than a copy and does not refresh the list on its own.
 */
package com.meltafen.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.R;
import com.meltafen.pro.plistparser.App;
import com.meltafen.pro.utils.BitmapManagerMoreApps;

import java.util.ArrayList;

/**
 * Rows of other apps: icon, name and subtitle; a tap opens the app's store link.
 */
public class MoreAppsAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setApps is called.
     */
    private ArrayList<App> apps = new ArrayList<App>();
    private BitmapManagerMoreApps manager = new BitmapManagerMoreApps();

    public MoreAppsAdapter(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setApps(ArrayList<App> apps)
    {
        this.apps = apps;
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return apps.get(position);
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
        // Only a missing row is inflated; a recycled one gets its texts, icon and listener set
        // again below, so nothing from the App it showed before stays.
        if (view == null)
        {
            view = inflater.inflate(R.layout.more_apps_row, parent, false);
        }
        final App app = apps.get(position);
        ((TextView) view.findViewById(R.id.moreAppName)).setText(app.getName());
        ((TextView) view.findViewById(R.id.moreAppDesc)).setText(app.getDesc());
        manager.loadBitmap(app.getImage(), (ImageView) view.findViewById(R.id.moreAppIcon));
        // A new listener is set on every bind and holds the final app of this position, so a
        // recycled row opens the app it now shows.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Throwable is caught, so a link with no handling activity, or any other failure
                // to start it, is logged and shown as a long toast instead of ending the app.
                try
                {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, "No activity was find to handle this event!", Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
