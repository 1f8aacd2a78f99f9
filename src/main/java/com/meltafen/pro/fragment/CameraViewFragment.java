/*
 * Shows a live camera preview in a CustomVideoView and records video from it with MediaRecorder
 * into a folder on external storage. It tells the host through CameraViewResponseManager action
 * codes when icons should change or when a recording starts, finishes or is reset. The lens
 * choice, flash mode and camera ids are static, so every instance shares them. initCameraPreview
 * finds the ids and opens the chosen lens, and startCameraPreview reopens it with size, flash and
 * focus applied. A recording goes through startRecording, initRecorder, prepareRecorder and start,
 * and stopRecording ends it and rebuilds the preview.
 */
package com.meltafen.pro.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meltafen.pro.R;
import com.meltafen.pro.view.CustomVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class CameraViewFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback, SensorEventListener {

	/**
	 * Takes one of the CAMERA_*_ACTION codes below. The flash and switch icons are hidden or shown
	 * through it. Recording start, finish (time limit reached) and reset (user stop) are also
	 * reported through it.
	 */
	public interface CameraViewResponseManager{
		public void response(int action);
	}
	
	public static final String TAG = CameraViewFragment.class.getName();
	/**
	 * Appended to the external storage root. createDirIfNotExists and initRecorder both build the
	 * same folder from it, and recordings are written there.
	 */
	public static final String CACHE_DIR = "/Meltafen";
	public static final int CAMERA_HIDE_CAMERA_ICON_ACTION = 0;
	public static final int CAMERA_HIDE_FLASH_ICON_ACTION = 1;
	public static final int CAMERA_RECORDING_FINISH_ACTION = 2;
	public static final int CAMERA_START_RECORDING_ACTION = 3;
	public static final int CAMERA_SHOW_FLASH_ICON_ACTION = 4;
	public static final int CAMERA_RESET_CAMERA_ACTION= 5;
	public static final int CAMERA_VIEW_ID = 132798;
	
	/**
	 * Static, so the chosen lens, flash mode and camera ids outlive this instance; -1 means no
	 * camera of that facing has been found. The front lens is the first choice until
	 * initCameraPreview finds fewer than two cameras.
	 */
	private static boolean isFrontOpened = true;
	private static boolean haveBothCamera = false;
	private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	private static int backCameraId = -1;
	private static int frontCameraId = -1;
	
	
	private SurfaceHolder holder = null;
	private Camera camera;
	private boolean isEndOfRecording = true;
	private MediaRecorder mediaRecorder;
	private boolean isRecording = false;
	/**
	 * Set by the host. changeCameraViewSize crops the preview from these, not from the camera's
	 * size.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Recording limit in seconds. initRecorder passes videoTime * 1000 to setMaxDuration, so 15
	 * gives 15000 ms; reaching it fires the info listener, and 0 leaves the recorder without a
	 * limit.
	 */
	private int videoTime = 0;
	/**
	 * Rewritten by initRecorder for each recording. stopRecording deletes this file when the user
	 * stops.
	 */
	private String videoPath;
	private CustomVideoView videoView;
	private CameraViewResponseManager cameraViewResponseManager;
	private SensorManager mSensorManager;
    private Sensor mRotationSensor;
	
	public CameraViewFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // The rotation listener is registered here and again in onResume, and removed in onPause.
	    // Failures are only printed.
	    try {
	        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera_view_layout, container, false);
		createDirIfNotExists();
		videoView = (CustomVideoView)view.findViewById(R.id.cameraViewFragmentCustomVideoView);
		// holder is still null at this point. onResume and surfaceCreated restart the preview once
		// the holder is set.
		initCameraPreview();
		holder = videoView.getSurfaceHolder();
		holder.addCallback(this);
		// One recorder per view: onDestroyView releases it, and startRecording builds a new one
		// after stopRecording has released it.
		mediaRecorder  = new MediaRecorder();	
		
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
		
		
		return view;
	}
	
	

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();	
	    if (mSensorManager != null && mRotationSensor != null) {
	        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
	    }
		Log.i(TAG, "onResume");
		// startCameraPreview releases any open camera and opens the chosen lens again, now
		// attached to the holder.
		startCameraPreview();
	}
	
	@Override
	public void onPause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		// A recording is stopped (and its file dropped, as a user stop does) before its camera goes.
		// The camera is released in onPause so another app can open it; onResume opens it again.
		stopRecording(true);
		stopCamera();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}
	
	
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		stopCamera();
		// onCreateView makes a new recorder for the next view.
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		super.onDestroyView();
	}

	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	} 
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Size and margins are set before the preview restarts on the new surface. With no camera
		// open, the size lookup rebuilds the preview itself and returns null, which
		// changeCameraViewSize ignores.
		Camera.Size size = getDeviceSpecificOptimalPreviewSize(getActivity(), camera);
		changeCameraViewSize(size);
		startCameraPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("surfaceChanged", "1");
		if(getView() != null) {
			getView().setBackgroundColor(Color.BLACK);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("surfaceDestroyed", "1");
		stopCamera();
		if(getView() != null) {
			getView().setBackgroundColor(Color.BLACK);
		}
	}
	
	
	public static String getFlashMode(){
		return flashMode;
	}
	
	public static void setFlashMode(String flashType){
		flashMode = flashType;
	}
	
	public CameraViewResponseManager getCameraViewResponseManager() {
		return cameraViewResponseManager;
	}

	public void setCameraViewResponseManager(
			CameraViewResponseManager cameraViewResponseManager) {
		this.cameraViewResponseManager = cameraViewResponseManager;
	}
	
	public int getVideoTime() {
		return videoTime;
	}
	
	public void setVideoTime(int videoTime) {
		this.videoTime = videoTime;
	}
	
	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setIsRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
	
	public int getViewWidth() {
		return viewWidth;
	}

	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	private void createDirIfNotExists() {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_DIR);
		if(!folder.exists()) {
			folder.mkdirs();
		}
	}
	
	/**
	 * If no camera is open, it opens the chosen lens, or with fewer than two cameras it uses
	 * Camera.open() and hides the switch icon. An open camera is released and reopened by the
	 * chosen id instead. It then applies size, flash and focus and starts the preview on holder.
	 * Any failure releases the camera and falls back to initCameraPreview, which sets none of
	 * these.
	 */
	private void startCameraPreview(){
		Log.d("CameraViewFragment", "startCameraPreview frontCameraId: " + frontCameraId + " backCameraId: " + backCameraId);
		try {
			if(camera == null){
				if(Camera.getNumberOfCameras() >= 2) {
					if(isFrontOpened)
						camera = Camera.open(frontCameraId);
					else
						camera = Camera.open(backCameraId);						
				}
				else {
					camera = Camera.open();
					hideCameraButton();
				}
				camera.setDisplayOrientation(90);
			}
			else {
				stopCamera();
				if(isFrontOpened)
					camera = Camera.open(frontCameraId);
				else
					camera = Camera.open(backCameraId);
				camera.setDisplayOrientation(90);
			}
			
			Camera.Size size = getDeviceSpecificOptimalPreviewSize(getActivity(), camera);
			
			changeCameraViewSize(size);
			
			Camera.Parameters p = camera.getParameters();
	        List<String> focusModes = p.getSupportedFocusModes();
	        // flashMode is the static choice toggled by changeOnOffFlash; this is where it reaches
	        // the camera.
	        p.setFlashMode(flashMode);
			p.setPreviewSize(size.width, size.height);
			
			// The first listed mode that is either auto or continuous-video wins, so order
			// matters: [continuous-video, auto] picks continuous-video. With neither mode listed,
			// the camera's default focus stays.
			for (int i = 0; i < focusModes.size(); i++) {
				Log.i("focusMode", ">>>>"+focusModes.get(i));
				if(focusModes.get(i).contains("auto")){
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					break;					
				}
				else if(focusModes.get(i).contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					break;					
				}
			}
			
			camera.setParameters(p);
			camera.setPreviewCallback(this);
			camera.lock();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}catch (Exception e) {
			stopCamera();
			initCameraPreview();
		}
	}
		
	/**
	 * Keeps supported sizes whose width/height is within 0.1 of the screen's height/width, since
	 * the preview is turned 90 degrees. Among those, the height nearest the screen height wins,
	 * and on a tie the first listed wins. Example: a 1080x1920 screen gives 1.778. 1920x1080
	 * (height diff 840) beats 1280x720 (diff 1200), and 640x480 (ratio 1.333) is skipped. If no
	 * size fits the ratio, the nearest height is taken regardless of ratio.
	 */
	public Camera.Size getDeviceSpecificOptimalPreviewSize(Context context, Camera camera) {
		if(camera != null) {
			List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
			if(supportedPreviewSizes == null) {
				return null;
			}
	        final double ASPECT_TOLERANCE = 0.1;
	        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	        int width = metrics.widthPixels;
	        int height = metrics.heightPixels;
	        
	        Log.i("getDeviceSpecificOptimalPreviewSize", "screen==> width: " + width + "   height: " + height);
			
	        double targetRatio = (double) height / width;

	        Camera.Size optimalSize = null;
	        double minDiff = Double.MAX_VALUE;

	        int targetHeight = height;

	        // Try to find an size match aspect ratio and size
	        for (Camera.Size size : supportedPreviewSizes) {
	            double ratio = (double) size.width / size.height;
	            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
	            if (Math.abs(size.height - targetHeight) < minDiff) {
	                optimalSize = size;
	                minDiff = Math.abs(size.height - targetHeight);
	            }
	        }

	        // Cannot find the one match the aspect ratio, ignore the requirement
	        if (optimalSize == null) {
	            minDiff = Double.MAX_VALUE;
	            for (Camera.Size size : supportedPreviewSizes) {
	                if (Math.abs(size.height - targetHeight) < minDiff) {
	                    optimalSize = size;
	                    minDiff = Math.abs(size.height - targetHeight);
	                }
	            }
	        }
	        
	        Log.i("getDeviceSpecificOptimalPreviewSize", "optimal size==>> width: " + optimalSize.width + "   height: " + optimalSize.height);
	        
	        return optimalSize;
		}
		else {
			stopCamera();
			initCameraPreview();
			startCameraPreview();
			return null;
		}
    }
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
	}
	
	/**
	 * Finds the back and front ids; when several cameras share a facing, the last index is kept.
	 * It then releases any open camera and opens the chosen lens. The flash icon is reported
	 * hidden for the front lens, and shown for the back lens if it has flash. With one camera it
	 * calls Camera.open(), hides the switch icon and sets isFrontOpened to false. No parameters
	 * are set here, so flash, preview size and focus stay at the camera's defaults until
	 * startCameraPreview runs.
	 */
	public void initCameraPreview() {
		
		
		try {
			
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
	            Camera.CameraInfo info = new Camera.CameraInfo();
	            Camera.getCameraInfo(i, info);
	            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	            	backCameraId = i;
	            }
	            else if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
	            	frontCameraId = i;
	            }
	        }
			
			Log.d("CameraViewFragment", "initCameraPreview frontCameraId: " + frontCameraId + " backCameraId: " + backCameraId + " front id: " + Camera.CameraInfo.CAMERA_FACING_FRONT + " back id: " + Camera.CameraInfo.CAMERA_FACING_BACK);
			
			if(backCameraId != -1 && frontCameraId != -1){
				haveBothCamera = true;
			}
			
			if(Camera.getNumberOfCameras() >= 2) {
				releaseCameraAndPreview();
				showCameraButton();
				if(isFrontOpened){
					camera = Camera.open(frontCameraId);
					Log.d("CameraViewFragment", "initCameraPreview hide flash");
					hideFlashButton();
				}
				else {
					camera = Camera.open(backCameraId);
					Log.d("CameraViewFragment", "initCameraPreview show flash");
					showFlashButton();
				}
				
			}
			else {
				releaseCameraAndPreview();
				camera = Camera.open();
				Log.d("CameraViewFragment", "initCameraPreview one camera show flash");
				showFlashButton();
				hideCameraButton();
				isFrontOpened = false;
			}
			
			Log.d("CameraViewFragment", "initCameraPreview is flash set");
			
			camera.setDisplayOrientation(90);
			
			camera.lock();	
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			
		} catch (Exception e) {
			Log.d("CameraViewFragment", "initCameraPreview error: " + e.toString());
			stopCamera();
		}
		

	}
	
	/**
	 * Detaches the camera from the recorder, then releases it. Unlike stopCamera, it neither stops
	 * the preview nor clears the callback.
	 */
	public void releaseCameraAndPreview() {
		if(mediaRecorder != null){
			mediaRecorder.setCamera(null);
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	private void stopCamera(){
		if(camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * hideFlashButton and hideCameraButton call the manager unconditionally, so it has to be set.
	 * showFlashButton reports only when the open camera has flash.
	 */
	private void hideFlashButton() {
		cameraViewResponseManager.response(CAMERA_HIDE_FLASH_ICON_ACTION);
	}

	private void showFlashButton() {
		if(hasCameraFlash()){
			cameraViewResponseManager.response(CAMERA_SHOW_FLASH_ICON_ACTION);
		}
	}

	private void showCameraButton() {
	}
	
	private void hideCameraButton() {
		cameraViewResponseManager.response(CAMERA_HIDE_CAMERA_ICON_ACTION);
	}
	
	/**
	 * The preview camera is released first, because initRecorder opens the lens again and hands
	 * it, unlocked, to the recorder. isRecording is set and the host told before start(), so if
	 * start throws, the catch can undo it through stopRecording.
	 */
	public void startRecording(){
		Log.d("CameraViewFragment", "startRecording isEndOfRecording: " + isEndOfRecording + " isRecording: " + isRecording);
		try {
			if(isEndOfRecording && !isRecording){
				if(haveBothCamera)
					showCameraButton();
				if(mediaRecorder == null)
					mediaRecorder  = new MediaRecorder();
				stopCamera();
				initRecorder();
				prepareRecorder();
				isRecording = true;
				cameraViewResponseManager.response(CAMERA_START_RECORDING_ACTION);
				mediaRecorder.start();
			}
		} catch (Exception ex) {
			Log.d("startRecording", "ex: " + ex.toString());
			// A recorder that failed to prepare throws on start: it is undone as a user stop, which
			// brings back the preview and reports the reset.
			if (isRecording)
				stopRecording(true);
		}
	}
	
	/**
	 * Reopens the lens for recording: the front by frontCameraId, the back by Camera.open(). Only
	 * the back lens on a device with flash gets flash, preview size and focus set here. The camera
	 * is unlocked before setCamera, and the sources are set before setProfile, the order
	 * MediaRecorder needs. The output file is video-<current time in ms>.3gp in the cache folder.
	 */
	private void initRecorder() {
		
		
		if(camera == null) {
			Log.i(">>>>>>", "camera null");
		}
		else{
			camera.stopPreview();
			camera.unlock();
		}
		
		if(isFrontOpened) {
			if(camera != null) {
				camera.release();
			}
			camera = Camera.open(frontCameraId);
		}
		else {
			if(camera != null) {
				camera.release();
			}
			camera = Camera.open();
		}
		
		Camera.Size size = getDeviceSpecificOptimalPreviewSize(getActivity(), camera);
		
		PackageManager packageManager = getActivity().getPackageManager();
		boolean hasCameraFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		
		if (hasCameraFlash && !isFrontOpened) {
			Camera.Parameters p = camera.getParameters();
	        p.setFlashMode(flashMode);
			p.setPreviewSize(size.width, size.height);
	        List<String> focusModes = p.getSupportedFocusModes();
	        
	        for (int i = 0; i < focusModes.size(); i++) {
	        	Log.i("focusMode", ">>>>"+focusModes.get(i));
				if(focusModes.get(i).contains("auto")){
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					break;					
				}
				else if(focusModes.get(i).contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					break;					
				}
	        }
	        
	        camera.setParameters(p);
		}
		
		changeCameraViewSize(size);
		
		camera.setDisplayOrientation(90);
		
		camera.setPreviewCallback(this);
		camera.unlock();
		
		mediaRecorder.setCamera(camera);
		
		/* Set input and output */
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);  
		
        CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
       
        // The profile is read for the open lens (Camera.open() and CamcorderProfile.get(quality)
        // both take the first back camera); setVideoSize after it overrides the profile's frame size.
        mediaRecorder.setProfile(isFrontOpened ? CamcorderProfile.get(frontCameraId, CamcorderProfile.QUALITY_HIGH)
                : CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));

		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_DIR);
		if(!file.exists()) {
			file.mkdir();
		}
		if(size != null)
			mediaRecorder.setVideoSize(size.width, size.height);
		videoPath = file.getAbsolutePath() + "/video-" +new Date().getTime() + ".3gp";
		mediaRecorder.setOutputFile(videoPath);
		
		mediaRecorder.setMaxDuration(videoTime * 1000);
		mediaRecorder.setOnInfoListener(mediaRecorderOnInfoListener);
		
	}
	
	/**
	 * Does nothing unless a recording is active, so onPause can call it when idle. stop() may
	 * throw a RuntimeException, for example when no data was captured, and this is caught so
	 * cleanup still runs. The recorder is released and nulled, then the preview is rebuilt. false
	 * sends the finish action and keeps the file; true sends the reset action and deletes it.
	 */
	public void stopRecording(boolean isStopedByTheUser){
		if(isRecording){
			try {
				mediaRecorder.stop();
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
			stopCamera();
			isRecording = false;
			isEndOfRecording = true;
			if(mediaRecorder != null){
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			initCameraPreview();
			startCameraPreview();
			if(!isStopedByTheUser){
				cameraViewResponseManager.response(CAMERA_RECORDING_FINISH_ACTION);
			}
			else {
				cameraViewResponseManager.response(CAMERA_RESET_CAMERA_ACTION);
				//deleting the file that created
				File file = new File(videoPath);
				try{
					boolean isDeleted = file.delete();
					Log.d("stopRecording", "isDeleted: " + isDeleted);
				}
				catch(Exception ex){
					Log.d("stopRecording", "ex: " + ex.toString());
				}
			}
		}
	}
	
	/**
	 * The orientation hint is 270 for the front lens and 90 for the back, and it is written into
	 * the file for players. prepare() failures are only printed, so they surface when
	 * startRecording calls start().
	 */
	private void prepareRecorder() {
		if(isFrontOpened){
			mediaRecorder.setOrientationHint(270);
		}
		else {
			mediaRecorder.setOrientationHint(90);
		}
		mediaRecorder.setPreviewDisplay(videoView.getSurfaceHolder().getSurface());
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MediaRecorderOnInfo Listener
	 */
	private MediaRecorder.OnInfoListener mediaRecorderOnInfoListener = new MediaRecorder.OnInfoListener() {
		
		private boolean canFinish = true;
		
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			stopRecording(false);
			Log.d("CameraViewFragment", "mediaRecorderOnInfoListener time: " + what + " canFinish: " + canFinish);
		}
	};
	
	/**
	 * True only when an open camera reports a current flash mode and at least one supported flash
	 * mode. False when no camera is open.
	 */
	private boolean hasCameraFlash() {
		if(camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getFlashMode() == null) {
				return false;
			}

			List<String> supportedFlashModes = parameters.getSupportedFlashModes();
			if(supportedFlashModes == null ||supportedFlashModes.isEmpty()){
			    return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Flips the static lens choice, then releases and reopens the camera. The flash icon is
	 * reported again after the reopen: hidden for the front lens, and shown for the back lens only
	 * if it has flash.
	 */
	public void switchCameraType(){
		isFrontOpened = !isFrontOpened;
		stopCamera();
		initCameraPreview();
		startCameraPreview();
		if(isFrontOpened) {
			hideFlashButton();
		}
		else {
			if(hasCameraFlash()){
				showFlashButton();
			}
			else {
				hideFlashButton();
			}
		}
	}

	/**
	 * Toggles off to torch, and any other mode to off. The static value reaches the camera when
	 * startCameraPreview reopens it.
	 */
	public void changeOnOffFlash(){
		if(Camera.Parameters.FLASH_MODE_OFF.equals(getFlashMode())) {
			setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		}
		else{
			setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		
		stopCamera();
		
		initCameraPreview();
		
		startCameraPreview();
	}



	@Override
	public void onSensorChanged(SensorEvent event) {
	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	
	/**
	 * Crops the preview with negative margins computed from viewWidth and viewHeight; size only
	 * gates the work. Wide or square: 1000x800 gives (1000*1.7 - 800)/2 = 450 cut from the top and
	 * bottom. Tall: 500x1000 gives (560 - 500)/2 = 30 cut from each side, while 600x1000 gives -20
	 * and keeps the existing margins. The cast needs a RelativeLayout parent.
	 */
	private void changeCameraViewSize(Camera.Size size) {
		if(size != null){	
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
			
			int sum = 0;
			
			Log.d("CameraViewFragment", "surfaceCreated updated layoutParams tm: " + layoutParams.topMargin + " bm: " + layoutParams.bottomMargin + " optw: " + size.width + " opth: " + size.height + " sum: " + sum);
			
			int cropMargin = 0;
			
			if(viewWidth > viewHeight || viewWidth == viewHeight){
				
				cropMargin = (int)(viewWidth * 1.7);
				
				cropMargin = (cropMargin - viewHeight) / 2;
				
				layoutParams.setMargins(0, -cropMargin, 0, -cropMargin);
				
			}
			else{
				
				cropMargin = (int)(viewHeight * 0.56);
				
				cropMargin = (cropMargin - viewWidth) / 2;
				
				Log.d("CameraViewFragment", "surfaceCreated height is bigger than w tmpSize: " + cropMargin);
				
				if(cropMargin > 0){
					layoutParams.setMargins(-cropMargin, 0, -cropMargin, 0);
				}
				
			}
			
			videoView.setLayoutParams(layoutParams);
			
			RelativeLayout.LayoutParams appliedLayoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
			
			Log.d("CameraViewFragment", "surfaceCreated " + (viewWidth / (float)viewHeight) + " updated layout w: " + viewWidth + " h: " + viewHeight + " optw: " + size.width + " opth: " + size.height + " sum: " + sum + " layoutParams new mt: " + appliedLayoutParams.topMargin + " mb: " + appliedLayoutParams.bottomMargin + " tmpH: " + cropMargin);
		}
	}
}
