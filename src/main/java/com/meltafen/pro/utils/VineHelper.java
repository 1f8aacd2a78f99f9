/*
 * Posts a local video to Vine through the vine4j VineService. postVideoToVine checks for a session
 * key stored in SharedPreferences. Without one, it shows a login dialog whose background
 * authentication saves the key and then opens the share dialog; with one, it loads the key into
 * the service and opens the share dialog directly. Post in the share dialog runs a background task
 * that writes a JPEG thumbnail, uploads the video and the thumbnail, and posts them with the
 * edited text. A failed upload clears the stored key, so the next post asks for login again.
 */
package com.meltafen.pro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltafen.pro.MainActivity;
import com.meltafen.pro.R;
import com.meltafen.pro.VideoCutActivity;
import com.ikimuhendis.vine4j.VineService;
import com.ikimuhendis.vine4j.util.FileProgressEntity;

import java.io.File;
import java.util.Calendar;

import org.apache.http.entity.FileEntity;

public class VineHelper {

	/**
	 * Must be an Activity, because startVideoCut and showVineShareDialog cast it; it is also used
	 * for dialogs, preferences and string resources.
	 */
	private Context context;
	/**
	 * One service per helper holds the credentials and session key that login, upload and post
	 * share.
	 */
	private VineService vine;
	
	public VineHelper(Context context) {
		this.context = context;
		vine = new VineService();
	}

	/**
	 * Starts VideoCutActivity for the given path using request code MainActivity.VIDEO_CUT_PAGE.
	 * The caller's onActivityResult must match that same code.
	 */
	public void startVideoCut(String path) {
		
		Intent intent = new Intent(context, VideoCutActivity.class);
		intent.setData(Uri.parse(path));
		((Activity) context).startActivityForResult(intent, MainActivity.VIDEO_CUT_PAGE);
	}
	
	/**
	 * Shows a login dialog; on success the dialog closes and callback.onComplete runs, and on
	 * failure a toast shows the error while the dialog stays open for another try.
	 */
	public void login(final Callback callback) {
		
		final Dialog d = new Dialog(this.context, R.style.DialogTheme);
		d.setContentView(R.layout.dialog_vine_login);
		
		final EditText email = (EditText) d.findViewById(R.id.email);
		final EditText password = (EditText) d.findViewById(R.id.password);
		Button sign_in = (Button) d.findViewById(R.id.login);
		
		sign_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If either field is empty, the click does nothing and shows no message.
				if(email.getText().length() > 0 && password.getText().length() > 0) {
					vine.setUserName(email.getText().toString());
					vine.setPassword(password.getText().toString());
					AsyncTask<Void, Void, String> loginTask = new AsyncTask<Void, Void, String>() {

						private ProgressDialog progress;
						
						@Override
						protected void onPreExecute() {

							// Shown for the whole authentication and dismissed in onPostExecute on
							// both success and failure.
							this.progress = ProgressDialog.show(context, "", "Signing in...");
							super.onPreExecute();
						}
						@Override
						protected String doInBackground(Void... params) {

							try {
								String session_key = vine.authenticate();
								// The key is persisted before "ok" is returned, so the next
								// getSessionKey check in postVideoToVine finds it.
								VineHelper.setSessionKey(context, session_key);
							} catch (Throwable e) {
								// Any failure is turned into its message string, or its name when
								// it has no message, so onPostExecute always gets a text to show.
								return e.getMessage() != null ? e.getMessage() : e.toString();
							}
							return "ok";
						}

						@Override
						protected void onPostExecute(String result) {

							this.progress.dismiss();
							
							if(result.equals("ok")) {
								
								d.dismiss();

								// Runs on the UI thread after the login dialog has closed, so the
								// callback can open the next dialog.
								callback.onComplete();
							} else {
								
								Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
							}
							
							super.onPostExecute(result);
						}
						
					};
					
					loginTask.execute();
				}
			}
		});
		
		d.show();
	}
	
	public void postVideoToVine(final String videoPath) {

		// A null key means the user has not logged in, or the key was cleared after a failed
		// upload.
		if(VineHelper.getSessionKey(context) == null) 
			login(new Callback() {
				@Override
				public void onComplete() {

					showVineShareDialog(context, videoPath);
				}
			});
		else {
			// The stored key goes to the service before the dialog opens, so a later upload uses
			// it without a fresh login.
			vine.setKey(VineHelper.getSessionKey(context));
			showVineShareDialog(context, videoPath);
		}
	}
	
	/**
	 * The share dialog is passed in so that it closes only after a successful upload; on failure
	 * it stays open.
	 */
	public void uploadVideoToVine(final String videoPath, final Dialog shareDialog, final String text) {

		AsyncTask<Void, Integer, String> uploadTask = new AsyncTask<Void, Integer, String>() {

			private ProgressDialog progress;
			
			@Override
			protected void onPreExecute() {

				this.progress = new ProgressDialog(context);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMessage("Uploading...");
                // Not cancelable, so the user cannot dismiss the progress bar in the middle of an
                // upload.
                progress.setCancelable(false);
                progress.show();
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {

				try {
					uploadVideo(videoPath);
				} catch (Throwable e) {
					
					return e.getMessage() != null ? e.getMessage() : e.toString();
				}
				return "ok";
			}

			@Override
			protected void onPostExecute(String result) {

				this.progress.dismiss();
				
				if(result.equals("ok")) {
					Toast.makeText(context, "Uploaded!", Toast.LENGTH_SHORT).show();
					shareDialog.dismiss();
				}
				else {
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					// Any failure clears the stored key, including ones that are not about
					// authentication, such as writing the thumbnail, so the next postVideoToVine
					// asks for login.
					VineHelper.setSessionKey(context, null);
				}
				
				super.onPostExecute(result);
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				// values[0] is the 0 to 100 percentage computed in transferred().
				this.progress.setProgress(values[0]);
			}
			
			public void uploadVideo(String path) throws Exception {
				// Seconds since the epoch; it names the thumbnail file and is passed to both
				// upload calls, so the video and the thumbnail share it.
				long timestamp = Calendar.getInstance().getTimeInMillis() / 1000;
				String thumbPath = Environment.getExternalStorageDirectory().toString() + File.separator + "data" + File.separator + context.getString(R.string.text_video_to_vine_path) + File.separator + timestamp + ".jpg";
				// The same frame position as the preview in showVineShareDialog, so the posted
				// thumbnail matches what the user saw.
				Bitmap b = BitmapUtil.videoFrame(path, 1000);
				BitmapUtil.writeFileJPG(b, new File(thumbPath));

				// combined size of video and thumbnail, used for the progress percentage
				final long totalSize = new FileEntity(new File(path), "video/mp4").getContentLength()
						+ new FileEntity(new File(thumbPath), "image/jpeg").getContentLength();
				
				FileProgressEntity.ProgressListener progressListener = new FileProgressEntity.ProgressListener() {
					// One listener is passed to both uploads, so this count keeps growing from the
					// video into the thumbnail against their combined size.
					private long transfered;
					
					@Override
					public void transferred(long num) {

						this.transfered += num;
						Log.d("tarnsfered - num - totalsize", this.transfered + " " + num + " " + totalSize);
						// For example, a 9,000,000-byte video and a 1,000,000-byte thumbnail read
						// 90 when the video finishes and 100 at the end; the division is in float
						// and the result is truncated.
						publishProgress((int) ((((float) this.transfered/totalSize) * 100)));
					}
				};
				
		    	// Order matters: post needs both keys, and an exception at any step skips the rest
		    	// and reaches the catch in doInBackground.
		    	String videoKey = vine.uploadVideo(path, timestamp, progressListener);
		    	Log.e("!!!! VIDEO KEY !!!!", videoKey);
		    	String thumbKey = vine.uploadThumbnail(thumbPath, timestamp, progressListener);
		    	// The hashtag resource is appended after a single space to whatever the user
		    	// typed.
		    	vine.post(videoKey, thumbKey, text + " " + context.getString(R.string.text_vine_post_hashtag));
		    	
		    }

			
		};
		uploadTask.execute();
	}
	
	/**
	 * The context parameter shadows the field and must be an Activity for the display metrics
	 * lookup.
	 */
	public void showVineShareDialog(final Context context, final String path) {	

		final Dialog shareDialog = new Dialog(context, R.style.DialogTheme);
		shareDialog.setContentView(R.layout.facebook_dialog);
		final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		Window window = shareDialog.getWindow();
		wmlp.copyFrom(window.getAttributes());
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division comes first: a 1080-pixel-wide screen gives 1080/8*6 = 810 wide and
		// 810*0.8 = 648 high, so height follows screen width, not screen height.
		wmlp.width = metrics.widthPixels / 8 * 6;
		wmlp.height = (int) (metrics.widthPixels / 8 * 6 * 0.8); 
		window.setAttributes(wmlp);
		shareDialog.getWindow().setGravity(Gravity.CENTER);
		Button cancel = (Button) shareDialog.findViewById(R.id.buttonCancel);
		cancel.setText("Cancel");
		cancel.setTextColor(Color.BLACK);
		cancel.setBackgroundResource(R.drawable.cancel_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		
		// Default text that the user can edit before posting.
		final String text = "Check out my video!";
		
		final EditText shareText = (EditText) shareDialog.findViewById(R.id.shareText);
		shareText.setText(text);
		Button post = (Button) shareDialog.findViewById(R.id.buttonPost);
		post.setText("Post");
		post.setTextColor(Color.WHITE);
		post.setBackgroundResource(R.drawable.vine_btn);

		
		post.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so edits made in the dialog are posted.
				uploadVideoToVine(path, shareDialog, shareText.getText().toString());
			}
		});
		
		
		// The shared layout is restyled here: a transparent top bar, and a logo as the title
		// background with empty title text.
		shareDialog.findViewById(R.id.topbar).setBackgroundColor(Color.TRANSPARENT);
		((TextView) shareDialog.findViewById(R.id.textTitle)).setText("");
		((TextView) shareDialog.findViewById(R.id.textTitle)).setTextColor(Color.BLACK);
		((TextView) shareDialog.findViewById(R.id.textTitle)).setBackgroundResource(R.drawable.trademark_logo);
		
		final ImageView shareImage = (ImageView) shareDialog.findViewById(R.id.shareImage);
		Bitmap b = BitmapUtil.videoFrame(path, 1000);
		shareImage.setImageBitmap(b);
		
		shareDialog.show();
	}

	/**
	 * Returns null when no key is stored.
	 */
	public static String getSessionKey(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
    	return settings.getString("vine-session-key", null);
    }
    /**
     * Passing null removes the entry, so getSessionKey then returns null; commit writes
     * synchronously before returning.
     */
    public static void setSessionKey(Context context, String session_key) {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.PREFS), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("vine-session-key", session_key);
    	editor.commit();
    }
	
	/**
	 * Lets login report success to its caller; postVideoToVine uses it to open the share dialog.
	 */
	private interface Callback {
		public void onComplete();
	}
}
