/*
 * Shows a list of other apps filled by a background task. onCreate attaches an empty adapter and
 * starts GetMoreApps, whose doInBackground picks a property-list URL by Constants.STORE, downloads
 * it with readFile and parses its apps array into App entries. When the download comes back empty
 * or parsing throws, a single fixed entry is shown instead, and a store value other than 0 or 1
 * gets a fixed entry with no download at all. onPostExecute passes the list to the adapter on the
 * UI thread, and onDestroy closes the task's progress dialog if the screen goes away first.
 */
package com.meltafen.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.meltafen.pro.adapter.MoreAppsAdapter;
import com.meltafen.pro.plistparser.App;
import com.meltafen.pro.plistparser.Array;
import com.meltafen.pro.plistparser.Dict;
import com.meltafen.pro.plistparser.PList;
import com.meltafen.pro.plistparser.PListXMLHandler;
import com.meltafen.pro.plistparser.PListXMLParser;
import com.meltafen.pro.utils.Constants;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class MoreAppsActivity extends Activity
{

	private MoreAppsAdapter adapter;
	/**
	 * The task appends to this list and returns it, so the adapter receives this same object.
	 */
	private ArrayList<App> apps = new ArrayList<App> ();
	private ListView moreAppsList;
	private GetMoreApps getMoreApps;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);

		setContentView (R.layout.more_apps_layout);
		String s = MainActivity.GERGO;
		moreAppsList = (ListView) findViewById (R.id.moreAppsList);

		adapter = new MoreAppsAdapter (this);
		moreAppsList.setAdapter (adapter);

		// An error while starting the task is only logged, leaving the list empty.
		try
		{
			getMoreApps = new GetMoreApps ();
			getMoreApps.execute ();
		}
		catch (Throwable e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * An inner class so that it can reach the activity's adapter and apps list.
	 */
	public class GetMoreApps extends AsyncTask<Void, Void, ArrayList<App>>
	{

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute ()
		{
			// Runs on the UI thread before doInBackground, so the dialog is up before the download
			// starts.
			dialog = new ProgressDialog (MoreAppsActivity.this);
			dialog.setIndeterminate (true);
			dialog.setMessage ("Please wait...");
			dialog.show ();
			super.onPreExecute ();
		}

		@Override
		protected ArrayList<App> doInBackground (Void... arg0)
		{
			PListXMLParser parser = new PListXMLParser ();
			PListXMLHandler handler = new PListXMLHandler ();
			parser.setHandler (handler);
			String s = "";

			// Network reading happens here on the background thread; the store value picks which
			// list file is fetched.
			if (Constants.STORE == 0)
			{
				s = readFile ("https://apps.example/config/MoreAppsList_Android.plist");
			}
			else if (Constants.STORE == 1)
			{
				s = readFile ("https://apps.example/config/MoreAppsList_Amazon.plist");
			}
			else
			{
				App app = new App ();
				app.setName ("Vidstich PRO");
				app.setUrl ("samsungapps://ProductDetail/com.meltafen.pro");
				app.setImage ("http://apps.example/config/VS_Icon_Pro_114.png");
				app.setDesc ("Video & Picture Frame Collages");
				apps.add (app);
				return apps;

			}

			// readFile returns an empty string when nothing could be read, so an empty s means no
			// list to parse.
			if (!s.equals (""))
			{
				// A malformed list, or one without the apps array or one of the keys, shows the
				// fallback entry below instead.
				try
				{
				parser.parse (s);

				PList actualPList = parser.getHandler ().getPlist ();

				Dict dict = (Dict) actualPList.getRootElement ();

				Array a = dict.getConfigurationArray ("apps");

				for (int i = 0; i < a.size (); i++)
				{
					App app = new App ();
					app.setName (((Dict) a.get (i)).getConfiguration ("name").getValue ());
					app.setUrl (((Dict) a.get (i)).getConfiguration ("url").getValue ());
					app.setImage (((Dict) a.get (i)).getConfiguration ("icon").getValue ());
					app.setDesc (((Dict) a.get (i)).getConfiguration ("subtitle").getValue ());
					apps.add (app);
				}
				}
				catch (Throwable e)
				{
					e.printStackTrace ();
					// Entries added before the failing one are dropped so a half-read list is
					// never shown next to the fallback entry.
					apps.clear ();
					// Resetting s sends control into the fallback block below.
					s = "";
				}
			}
			if (s.equals (""))
			{
				// Download failed, was empty or could not be read: show a single fallback entry
				App app = new App ();
				app.setName ("Vidstich Free");

				if (Constants.STORE == 0)
				{
					// The fallback entry's link follows the same store choice: 0 and 1 get their
					// own links, any other value the third.
					app.setUrl ("market://details?id=com.meltafen.pro");
				}
				else if (Constants.STORE == 1)
				{
					app.setUrl ("http://www.amazon.com/gp/mas/dl/android?p=com.meltafen.pro");
				}
				else
				{
					app.setUrl ("samsungapps://ProductDetail/com.meltafen.pro");
				}
				app.setImage ("http://apps.example/config/VS_Icon_Free_128.png");
				app.setDesc ("Video & Picture Frame Collages");
				apps.add (app);
			}

			return apps;
		}

		@Override
		protected void onPostExecute (ArrayList<App> result)
		{
			// The dialog may already have been closed by onDestroy, so it is dismissed only while
			// still showing.
			if (dialog.isShowing ())
			{
				dialog.dismiss ();
			}
			adapter.setApps (result);
			adapter.notifyDataSetChanged ();
			super.onPostExecute (result);
		}

		// Returns the text at the given URL, or an empty string on failure
		private String readFile (String path)
		{
			String stringText = "";
			URL textUrl;
			BufferedReader bufferReader = null;
			try
			{
				textUrl = new URL (path);
				bufferReader = new BufferedReader (new InputStreamReader (textUrl.openStream ()));

				String line;
				while ((line = bufferReader.readLine ()) != null)
				{
					// Lines are joined without line breaks, so the lines "<a>" and "</a>" become
					// "<a></a>".
					stringText += line;
				}
			}
			catch (Throwable e)
			{
				// The text gathered so far is still returned.
				e.printStackTrace ();
			}
			finally
			{
				// Closed on failure too, which releases the connection's stream.
				try
				{
					if (bufferReader != null)
						bufferReader.close ();
				}
				catch (IOException e)
				{
					e.printStackTrace ();
				}
			}
			return stringText;
		}

	}

	@Override
	protected void onDestroy ()
	{
		// The list is not wanted once the screen is gone, so neither is its progress dialog, whose
		// window would leak; onPostExecute then finds it closed.
		if (getMoreApps != null && getMoreApps.dialog != null && getMoreApps.dialog.isShowing ())
		{
			getMoreApps.dialog.dismiss ();
		}
		super.onDestroy ();
	}

	@Override
	protected void onStart ()
	{
		super.onStart ();
		// Opened here and closed in onStop, so each visible period of the screen is one analytics
		// session.
		FlurryAgent.onStartSession (this, "FLURRY_API_KEY");
		EasyTracker.getInstance (this).activityStart (this);
	}

	@Override
	protected void onStop ()
	{
		super.onStop ();
		FlurryAgent.onEndSession (this);
		EasyTracker.getInstance (this).activityStop (this);
	}
}
