/*
 * Startup screen that first writes a text file of animation-list entries under the external
 * storage download folder. It then runs a background task that copies the ffmpeg binary for the
 * device's ABI and a font from assets into the app data directory, and fetches the more-apps list.
 * If the copy succeeds, it waits two seconds and opens the main screen, with the intro screens
 * stacked on top on first use. Otherwise it shows an error dialog and closes. The task and the
 * delayed runnable share the activity's handler and appId, and analytics sessions follow the
 * activity's start and stop.
 */
package com.meltafen.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.meltafen.pro.plistparser.Array;
import com.meltafen.pro.plistparser.Dict;
import com.meltafen.pro.plistparser.PList;
import com.meltafen.pro.plistparser.PListObjectType;
import com.meltafen.pro.plistparser.PListXMLHandler;
import com.meltafen.pro.plistparser.PListXMLParser;
import com.meltafen.pro.utils.Constants;
import com.meltafen.pro.utils.FileMover;
import com.meltafen.pro.utils.Utils;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	/**
	 * Created on the main thread, so runnables posted here run on the UI thread and may start
	 * activities.
	 */
	Handler handler = new Handler();
	/**
	 * Builds the /data/data paths the assets are copied to; the ffmpeg path in VideoCutActivity is
	 * built the same way.
	 */
	String appId = "com.meltafen.pro";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		File extStore = Environment.getExternalStorageDirectory();

	   String path = extStore.getAbsolutePath() + "/download"; 
	   // Creates the download folder if needed so the file below can be opened for writing.
	   new File(path).mkdirs();
	   File myFile = new File(path, "myData.txt");

	   // write the animation-list items for the intro frames
	   try {
		   FileOutputStream myOutWriter 
	                           = new FileOutputStream(myFile);
	                   PrintWriter fout = new PrintWriter(myOutWriter);
	                   String s;
	        // Each of the 749 frames gets two lines: an item naming its drawable, and a 300 ms
	        // duration. The padding keeps frame numbers at five digits, so 7 gives intro_02_00007,
	        // 42 gives intro_02_00042 and 123 gives intro_02_00123.
	        for (int i = 0; i < 749; i++) 
	        {
	        	if(i < 10)
	        	{
	        		s = "<item android:drawable = \"@drawable/intro_02_0000"+i+"\"";
	                fout.println(s);
	                s = "android:duration = \"300\"/>";
	                fout.println(s);
	        	}
	        	else if(i < 100)
	        	{
	        		s = "<item android:drawable = \"@drawable/intro_02_000"+i+"\"";
	                fout.println(s);
	                s = "android:duration = \"300\"/>";
	                fout.println(s);
	        	}
	        	else
	        	{
	               s = "<item android:drawable = \"@drawable/intro_02_00"+i+"\"";
	               fout.println(s);
	               s = "android:duration = \"300\"/>";
	               fout.println(s);
	        	}
	           }
        // Flushes the writer before closing it and then the underlying stream.
        fout.flush();
            fout.close();
        myOutWriter.close();
        
           } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("TAG", 
                  "******* File not found. Did you" +
                  " add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
         } catch (IOException e) {
              e.printStackTrace();
         } 
		
		// Runs whether or not the frame list was written, since a write failure is only logged.
		new Splash().execute();
	}
	
	/**
	 * Copies the bundled assets into the app data directory, then loads the more-apps list. It
	 * returns 0 on success, 1 on an I/O failure while copying, and 2 when an asset cannot be
	 * opened; on 1 and 2 the splash shows an error and closes.
	 */
	private class Splash extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... arg0) {
			
			String cpu = Build.CPU_ABI;
			// Any other ABI falls back to armeabi-v7a, so an arm64-v8a device, for example, gets
			// the armeabi-v7a build of ffmpeg.
			if(!(cpu.equals("armeabi-v7a") || cpu.equals("armeabi-v7a-neon") || cpu.equals("x86")))
				cpu = "armeabi-v7a";
			
			// Assets are copied in order, and the first failure returns at once, so the font is
			// not copied when ffmpeg fails.
			String[] libraryAssets = { cpu + "/ffmpeg" , "Cicle Fina.ttf" };
			for (int index = 0; index < libraryAssets.length; index++) {
				InputStream assetStream;
				try {
					Log.d("cpu", libraryAssets[index]);
					assetStream = getAssets().open(libraryAssets[index]);
					// The text after the first slash is the file name, so "x86/ffmpeg" lands as
					// /data/data/com.meltafen.pro/ffmpeg. A name with no slash gets indexOf -1
					// plus 1, which is 0, and stays whole.
					Log.d("file", "/data/data/"+appId+"/"+libraryAssets[index].substring(libraryAssets[index].indexOf("/") + 1));
					FileMover fm = new FileMover(assetStream, "/data/data/"+appId+"/"+libraryAssets[index].substring(libraryAssets[index].indexOf("/") + 1));
					fm.moveIt();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A missing asset is missing from the installed app, so neither wiping the app
					// data nor starting again brings it back.
					return 2;
				} catch (IOException e) {
					e.printStackTrace();
					return 1;
				}
			}
			
			// Runs on this background thread, so the network read does not block the UI; its
			// failures never change the returned code.
			readMoreApps();
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// Only code 0 continues into the app; 1 and 2 both lead to the dialog below.
			if(result == 0)
				handler.postDelayed( new Runnable(){

		               @Override
		               public void run() {
		            	   
		            	   if(Utils.getFirstUse(getBaseContext()))
		            	   {
		            		   try {
		            			   // The intro screen starts on top of the main screen, so leaving
		            			   // it returns to main. If this throws, only the main screen is
		            			   // started.
		            			   startActivities(new Intent[]{ new Intent(getBaseContext(),MainActivity.class), new Intent(getBaseContext(),IntroScreensActivity.class) });
		            		   } catch (Throwable e) {
		   						e.printStackTrace();
		   						startActivity(new Intent(getBaseContext(),MainActivity.class));
		   					}
		            		   // The first-use flag is cleared after either launch path, so the
		            		   // intro is offered only once.
		            		   Utils.setFirstUse(getApplicationContext(), false);
		            		   finish();
		            	   }
		            	   else
		            	   {
		            		   startActivity(new Intent(getBaseContext(),MainActivity.class));
		            		   finish();
		            	   }
		               }
		           }, 2000 );
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
				// Code 1 shows the free-space message and any other error code shows the
				// missing-files message; OK closes the splash.
				builder.setTitle("ERROR!")
						.setMessage(result == 1 ? "You don't have enough free space on your device!"
								: "Some of the app's files are missing, please install it again!")
						.setCancelable(true)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                           }
                       });
		
				AlertDialog alert = builder.create();
				alert.show();
			}

			super.onPostExecute(result);
		}
	}
	
	private void readMoreApps()
	{
		// The handler collects the parsed plist, which is read back from the parser after parse.
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler plistHandler = new PListXMLHandler();
        parser.setHandler(plistHandler);
        
        String s = "";
        JSONArray apps = new JSONArray();
        
        // STORE picks which list is fetched; any other value leaves s empty, so nothing is stored.
        if(Constants.STORE == 0)
        	s = readFile("https://apps.example/config/MoreAppsList_Android.plist");
        else if(Constants.STORE == 1)
        	s = readFile("https://apps.example/config/MoreAppsList_Amazon.plist");
        
        // An empty string, from a failed read or no matching store, leaves the saved more-apps
        // data unchanged.
        if(!s.equals(""))
        {
        	try{
	            parser.parse(s);
	            PList actualPList = parser.getHandler().getPlist();
	            Array apps_array = ((Dict)actualPList.getRootElement()).getConfigurationArray("apps"); 
	            // Only entries whose menu key is boolean true are kept, each as a JSON object with
	            // name, url, icon and subtitle.
	            for (int i = 0; i < apps_array.size(); i++) {
	            	if(((Dict)apps_array.get(i)).getConfigurationObject("menu").getType() == PListObjectType.TRUE)
					{
		            	JSONObject app = new JSONObject();
		        		app.put("name", ((Dict)apps_array.get(i)).getConfiguration("name").getValue());
		        		app.put("url", ((Dict)apps_array.get(i)).getConfiguration("url").getValue());
		        		app.put("icon", ((Dict)apps_array.get(i)).getConfiguration("icon").getValue());
		        		app.put("subtitle", ((Dict)apps_array.get(i)).getConfiguration("subtitle").getValue());
		
		        		apps.put(app);
					}
				}
        	}
        	catch(Throwable t)
        	{
        		t.printStackTrace();
        	}
    		
    		// Saved even after a parse error, so entries gathered before the failure are kept, or
    		// an empty array if none were.
    		Utils.setMoreAppsData(getBaseContext(), apps);
        }
	}
	
	/**
	 * Lines are joined with no separator. If the read fails partway, the text read so far is
	 * returned; if it fails at once, the result is empty.
	 */
	private String readFile(String path)
	{
		URL textUrl;
        String stringText = "";
		BufferedReader bufferReader = null;
		try {
			textUrl = new URL(path);
			bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));

			String line;
			while((line=bufferReader.readLine())!=null){
			    stringText+=line;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Closed on a failed read too, which releases the connection's stream.
			try {
				if (bufferReader != null)
					bufferReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return stringText;
	}
	
	/**
	 * Deletes every entry in the app's data directory, the parent of the cache directory, except
	 * lib.
	 */
	public void clearApplicationData() {
	    File cache = getCacheDir();
	    File appDir = new File(cache.getParent());
	    if(appDir.exists()){
	        String[] children = appDir.list();
	        for(String s : children){
	            if(!s.equals("lib")){
	                deleteDir(new File(appDir, s));
	            }
	        }
	    }
	}

	/**
	 * Depth first: children go before their directory, and the first child that cannot be deleted
	 * stops the walk with false. A plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	//configure analytics
	@Override
	protected void onStart()
	{
	    super.onStart();
	    // Paired with the end calls in onStop, so each visible period of the splash is one
	    // session.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	    EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	protected void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    EasyTracker.getInstance(this).activityStop(this);
	}
}
