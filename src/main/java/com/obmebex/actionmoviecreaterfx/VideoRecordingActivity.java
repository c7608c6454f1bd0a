/*
 * Android screen that records a camera clip to go with a chosen effect video. onCreate copies the
 * effect's alpha, rgb and audio files into the working folder, stores the rgb clip's duration in
 * VideoData, and turns the chronometer green once that length is reached. surfaceCreated opens the
 * first back camera and stores a video size in VideoData, and surfaceChanged starts the preview.
 * The first record tap starts MediaRecorder and, on a background thread, marks the ffmpeg and sox
 * binaries executable and starts a RenderingProcess. A later tap past the effect length plus one
 * second, or a recorder limit, stops recording and hands that process to VideoeditActivity.
 */
package com.obmebex.actionmoviecreaterfx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public class VideoRecordingActivity extends Activity implements OnClickListener, SurfaceHolder.Callback,
OnInfoListener
{	
	/**
	 * Its base is set when recording starts, so now minus base is the recording length that gates
	 * stopping and picks the text colour.
	 */
	private Chronometer chronometer;
	SurfaceView cameraView,surfaceView;

	MediaRecorder recorder;
	TextView txt_videorecording_effectname;
	FileOutputStream fos;
	File file1,jpegFile;

	Button btn_recording_record,btn_recording_close;
	Camera.Parameters p;
	private Camera camera;
	byte[] previewCallbackBuffer;	
	/**
	 * Set true only after surfaceChanged starts the preview and false in surfaceDestroyed;
	 * onResume uses it to tell that the surface survived a pause.
	 */
	boolean previewRunning;
	@SuppressWarnings("deprecation")
	private SurfaceHolder holder;
	/**
	 * Helper used here to copy, create and delete working files and to play the click sound.
	 */
	Obmebex bstgreenscreen;
	Process ffmpegProcess = null;
	String packageName="",formattedFileCount,previewName,path;
	boolean isProcessing=true;
	int frame_rate=24;
	/**
	 * Upper bounds that selectVideoSize applies to each candidate camera size.
	 */
	int frameMaxWidth=ObmebexConstant.default_frame_width;	
	int frameMaxHeight=ObmebexConstant.default_frame_height;
	int mFrameWidth = 0,mFrameHeight = 0;
	int progressTime = 0;
	long elapsedMillis;
	/**
	 * Copied from VideoData when recording starts; a stop tap is refused until the recording is
	 * one second longer than this.
	 */
	long effectVideoDuration=0;
	int fileCount = 1;
	/**
	 * isRecorded allows one recording per instance, and isPageActive turns false on back so later
	 * record taps are ignored.
	 */
	boolean recording,isRecorded=false,isPageActive=true;

	
	BufferedOutputStream bos;
	NumberFormat fileCountFormatter = new DecimalFormat("0");
	/**
	 * Assigned by moveFiles on a background thread, so it stays null until that thread reaches the
	 * assignment.
	 */
	RenderingProcess renderProcess=null;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		path=Environment.getExternalStorageDirectory().getPath();
		packageName=getPackageName();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_videorecording);

		txt_videorecording_effectname=(TextView)findViewById(R.id.txt_videorecording_effect_name);
		chronometer=(Chronometer)findViewById(R.id.chronometer1);
		btn_recording_record=(Button)findViewById(R.id.btn_videorecording_record);
		btn_recording_close=(Button)findViewById(R.id.btn_videorecording_close);
		btn_recording_record.setOnClickListener(this);
		btn_recording_close.setOnClickListener(this);
		bstgreenscreen=new Obmebex(VideoRecordingActivity.this);
		
		// Throws if the intent carries no extras; the effect name and preview name both come from
		// them.
		txt_videorecording_effectname.setText(getIntent().getExtras().getString(ObmebexConstant.EFFECT_NAME));
		previewName=getIntent().getExtras().getString(ObmebexConstant.EFFECT_PREVIEW_NAME);
		 // Cleanup of earlier working folders and render files runs on its own thread and is not
		 // waited for.
		 new Thread(new Runnable()
		 {
		        @Override
		        public void run() 
		        {
		        	   if(bstgreenscreen!=null)
		        	   {
		        		   bstgreenscreen.deleteFolders();
		        		   bstgreenscreen.deleteRenderFiles();
		        	   }
		        }
		  }).start();    
		// File names are built from previewName; for "fire" the copies are fire_alpha.mp4,
		// fire_rgb.mp4 and fire.MP3 in the working folder.
		bstgreenscreen.copyFile(previewName+"_alpha"+".mp4", ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+"_alpha"+".mp4");
		bstgreenscreen.copyFile(previewName+"_rgb"+".mp4", ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+"_rgb"+".mp4");
		bstgreenscreen.copyFile(previewName+".MP3", ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+".MP3");	
        File file1=new File(ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+"_rgb.mp4");
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(file1.getAbsolutePath());
		// Duration comes back as a string of milliseconds; Long.parseLong below throws if the
		// metadata is missing.
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final long timeInmillisec = Long.parseLong( time );
		   Log.i("myLog", "RGB timeinmilisec:"+ timeInmillisec);
		   // Stored in VideoData so startRecording can read it back as effectVideoDuration.
		   VideoData.setEffectVideoLength(timeInmillisec);
		   VideoData.setEffect(previewName);
		   
		   chronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
			   
			   @Override
			   public void onChronometerTick(Chronometer chronometer) {
			           	    {
			           	    // With an 8000 ms effect, a tick at 7999 ms shows red and one at 8000
			           	    // ms shows green.
			           	    long myElapsedMillis = SystemClock.elapsedRealtime() -  chronometer.getBase();
			           	
			           	    // Red until the recording is at least as long as the effect video
			           	    if(myElapsedMillis<timeInmillisec)
			           	    	chronometer.setTextColor(Color.RED);
			           	    else
			           	    	chronometer.setTextColor(Color.GREEN);
			           	    }
			           	   }
			           	});

	}
	private boolean startRecording()
	{
		// Any exception in setup turns the result false, so onClick leaves the screen not
		// recording.
		boolean ret = true;
		effectVideoDuration = VideoData.getEffectVideoLength();
		Log.i("myLog","effect video duration:"+effectVideoDuration);
		// The preview is stopped before the camera is handed to the recorder.
		camera.stopPreview();
		try
		{
			// A recording left from an earlier run is deleted so the recorder writes a new file.
			File videofile1=new File(ObmebexConstant.FILE_SAVE_PATH+"/"+
					ObmebexConstant.folderName+"/"+
					ObmebexConstant.inputVideoName_full);
			if(videofile1.exists())
				videofile1.delete();
			// unlock lets MediaRecorder use the camera and must come before setCamera.
			camera.lock();
			camera.unlock();
			recorder.setCamera(camera);
			// MediaRecorder requires sources before the output format and encoders after it;
			// another order throws IllegalStateException, which makes this method return false.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

			File file=new File(ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName);
			if(!file.exists()){
				file.mkdir();
			}
			File recordedFile=new File(ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+ObmebexConstant.inputVideoName_full);
			recorder.setOutputFile(recordedFile.getPath());
			// Uses the size picked in surfaceCreated, so the surface must have been created before
			// recording.
			recorder.setVideoSize(VideoData.getFrameWidth(),VideoData.getFrameHeight());
			recorder.setPreviewDisplay(holder.getSurface());
			// Caps are 15000 ms and 25,000,000 bytes; reaching either reports through onInfo,
			// which stops recording.
			recorder.setMaxDuration(15000);
			recorder.setOnInfoListener(this);
			recorder.setVideoEncodingBitRate(ObmebexConstant.input_video_bitrate);
			recorder.setAudioEncodingBitRate(64000);
			recorder.setAudioSamplingRate(44100);


			recorder.setMaxFileSize(25000000L);
			// prepare must succeed before start.
			recorder.prepare();
			recorder.start();

			// The chmod waits and render start run off the UI thread, so the tap returns while
			// recording begins.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					moveFiles();
				}
			});
			t.start();
		}catch(Exception e)
		{
			ret = false;
		}
		return ret;
	}
	private void stopRecording()
	{

		// The guard makes a second call do nothing, for example when a recorder limit and a tap
		// both arrive.
		if(recording){ 	
			recording=false;
			isRecorded=true;
			recorder.stop();

			recorder.reset();
			// Length is read before the chronometer stops; it is measured against the base set at
			// record start.
			elapsedMillis=(SystemClock.elapsedRealtime() -  chronometer.getBase());
			chronometer.stop();
			try {
				// reconnect takes the camera back from the recorder so the preview can restart.
				camera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
			btn_recording_record.setBackgroundResource(R.drawable.rec_button);
			// Passes whatever moveFiles has assigned by now, through a static setter read by the
			// next screen.
			VideoeditActivity.setRenderingProcess(renderProcess);
			Intent i=new Intent(VideoRecordingActivity.this,VideoeditActivity.class);

			// CLEAR_TOP and finish keep this screen out of the back stack after the handoff.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

	}
	@Override
	protected void onResume() {

		super.onResume();
		cameraView = (SurfaceView) findViewById(R.id.CameraView);
		holder = cameraView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// A fresh recorder is made on each resume because onPause releases the old one.
		recorder = new MediaRecorder();
		// A pause that leaves the surface up brings no surfaceCreated, so the camera that onPause
		// released is opened again here.
		if(previewRunning && camera == null)
		{
			surfaceCreated(holder);
			surfaceChanged(holder, 0, 0, 0);
		}
	}

	protected void onPause() {
		super.onPause();
		// stopCapture releases the recorder and camera; onResume builds a new recorder and, when
		// needed, reopens the camera.
		stopCapture();
	}
	protected void onStart()
	{
		super.onStart();
	}

	@SuppressLint("NewApi") @Override
	public void surfaceCreated(SurfaceHolder holder) {
		boolean isCamera=false;
		int backCamera=0;
		// The loop keeps the index of the first back-facing camera and stops there.
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		// Look for a back-facing camera
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				isCamera=true;
				backCamera=i;
				break;
			}
		}
		// With no back camera the camera stays null, so surfaceChanged returns without a preview.
		if(isCamera==false){
			Toast.makeText(getApplicationContext(), "Camera is not available!", Toast.LENGTH_SHORT).show();
			Log.i("myLog","camera not available.................................::::");
			finish();
		}
		else{
			camera = Camera.open(backCamera);
			Camera.Parameters mParameters = camera.getParameters();
			mParameters.set("cam_mode", 1);
			int[] videoSize;
			// getSupportedVideoSizes exists from API 11 and returns null when video sizes match
			// preview sizes, so preview sizes are used then.
			if(Build.VERSION.SDK_INT>=11)
			{
				if(mParameters.getSupportedVideoSizes()==null)
					videoSize = selectVideoSize(mParameters.getSupportedPreviewSizes());
				else
					videoSize = selectVideoSize(mParameters.getSupportedVideoSizes());
			}
			else
				videoSize = selectVideoSize(mParameters.getSupportedPreviewSizes());

			if(videoSize!=null)
			{
				VideoData.setFrameHeight(videoSize[1]);
				VideoData.setFrameWidth(videoSize[0]);
			}
			// selectVideoSize returns a two-element array or throws, so both values are always set
			// here.
			Log.i("myLog", "final height:" + videoSize[1] +":"+videoSize[0]);

		}

	}


	// Picks the largest size within the frame limits, falling back to the first listed size
	@SuppressLint("InlinedApi") private int[] selectVideoSize(List<Size> sizes) {

		Iterator<Size> iterator;
		int width = 0;
		int height = 0;
		int[] desiredSize = new int[2];

		iterator = sizes.iterator();

		while (iterator.hasNext()) {

			Size size = iterator.next();
			Log.i("myLog", "size:"+size.width +"size.height:"+size.height);

			// With limits 640 by 480 and sizes 1280x720, 640x360, 640x480, 320x240, the first is
			// skipped, 640x360 is taken, 640x480 raises the height, and 320x240 is narrower,
			// giving 640x480.
			if (size.width <= frameMaxWidth && size.height <= frameMaxHeight) {

				if (size.width > width) {
					width = size.width;
					height = size.height;
				} else {

					if (size.width == width && size.height > height)
						height = size.height;

				}
			}

		}
		// When no size fits the limits, the first listed size is used; an empty list throws here.
		if (width == 0 || height == 0) {

			width = sizes.get(0).width;
			height = sizes.get(0).height;
		}
		Log.i("myLog", "width:"+width+"::"+height);
		desiredSize[0] = width;
		desiredSize[1] = height;

		return desiredSize;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Without a back camera surfaceCreated opened none and finishes the screen.
		if(camera == null)
			return;

		// The parameters are read and written back unchanged before the preview starts.
		Parameters params = camera.getParameters();

		camera.setParameters(params);
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Only a successful start marks the preview running.
			previewRunning = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		previewRunning = false;
		// While recording, the camera is kept because the recorder is still using it.
		if(!recording && camera != null)
		{
			camera.release();
			camera = null;
		}
	}

	public void onPreviewFrame(byte[] data, Camera camera1) {
		Log.v("myLog", "onPreviewFrame");
	}
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
	}
	public void onClick(View v)
	{    		
		// The click sound plays for every tap, including ones ignored below.
		bstgreenscreen.start(ObmebexConstant.CLICK_SOUND,ObmebexConstant.SOUND_TYPE_CLICK);
		switch(v.getId()){
		case R.id.btn_videorecording_close:
			onBackPressed();
			break;
		case R.id.btn_videorecording_record:
			if (isPageActive) {
				if(recording)
				{
					// With an 8000 ms effect, stopping is allowed from 9000 ms of recording.
					if(SystemClock.elapsedRealtime() -  chronometer.getBase()>=(effectVideoDuration+1000))
						stopRecording();
					else
						Toast.makeText(getApplicationContext(), "Video too short", 0).show();
				}
				else{
					// isRecorded allows only one recording per activity instance; after a stop
					// this screen finishes. A recorder that fails to start leaves it not recording.
					if(isRecorded==false && startRecording()){
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						Log.v("myLog", "Recording Started");
						recording = true;
						btn_recording_record.setBackgroundResource(R.drawable.done_button);
					}
				}
			}
			break;
		}
	}
	public void showMsg(String msg)
	{
			// The dialog cannot be cancelled; its only button just closes it.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(msg);
			alertbox.setCancelable(false);
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});
			alertbox.show();
	}
	public void stopCapture()
	{
		// Releases the recorder and camera, and stops the recording when one is in progress.
		if(recording)
		{
				if(recorder != null)
				{
					
				}
				try{
					// Reset comes before release; any exception here is ignored so the camera
					// release below still runs.
					recorder.reset();
					recorder.release();
					recorder = null;
					// lock takes the camera back from the recorder before it is released.
					camera.lock();
				}catch(Exception ex){}
				
				if(camera != null)
				{
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				recording = false;
				chronometer.stop();
				
				// The chronometer and button go back to their idle state so the screen shows no
				// recording.
				chronometer.setBase(SystemClock.elapsedRealtime());
				btn_recording_record.setBackgroundResource(R.drawable.rec_button);
			
		}
		else
		{
			// The recorder is released but the field keeps the object; onResume replaces it.
			if(recorder != null)
				recorder.release();
			if(camera != null)
			{
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; isPageActive then blocks further record taps.
		super.onBackPressed();
		isPageActive=false;
		// Rendering is stopped and working folders and files deleted on a background thread.
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				if(renderProcess != null){
					renderProcess.stopProcessing();
				}
				bstgreenscreen.deleteFolders();
				bstgreenscreen.deleteFiles("");
			}
		}).start();
		
		
		// Same release as stopCapture while recording, without resetting the chronometer or
		// button.
		if(recording)
		{
				if(recorder != null)
				{
					
				}
				try{
					recorder.reset();
					recorder.release();
					recorder = null;
					camera.lock();
				}catch(Exception ex){}
				
				if(camera != null)
				{
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				recording = false;
			
		}
		else
		{
			if(camera != null)
			{
				camera.release();
				camera = null;
			}
		}

	}
	
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) 
	{
        // Both recorder limits end the recording and move on to VideoeditActivity.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ) 
        {      	
                Log.v("VIDEOCAPTURE","Maximum Duration Reached");
                stopRecording();
        }

        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED ) 
        {       	
                Log.v("VIDEOCAPTURE","Maximum Duration Reached");
                stopRecording();
        }
	}
	public void moveFiles()
	{
		// Runs on the thread started by startRecording, so the working folders are created after
		// recording has begun.
		bstgreenscreen.createFolders();
		try {
		    Log.i("myLog","moving:");
			// Each chmod is awaited; a failure is only logged and the next step still runs.
			String[] args = {"/system/bin/chmod", "755", "/data/data/"+packageName+"/ffmpeg" };
			
			Process process = new ProcessBuilder(args).start();
			try {
				process.waitFor();
				 Log.i("myLog","moving1:");

			} catch (InterruptedException e) {
				Log.i("myLog","ffm,perg exception0:"+e.toString());
				e.printStackTrace();
			}
		} catch (IOException e) {
			Log.i("myLog","ffmpeg exception1:"+e.toString());
			e.printStackTrace();
		}
		try {

			String[] args = {"/system/bin/chmod", "755", "/data/data/"+packageName+"/sox" };
			Process process = new ProcessBuilder(args).start();
			try {
				 Log.i("myLog","moving:2");

				process.waitFor();
			} catch (InterruptedException e) {
				Log.i("myLog","sox exception0:"+e.toString());
				e.printStackTrace();
			}
		} catch (IOException e) {
			Log.i("myLog","sox exception:"+e.toString());
			e.printStackTrace();
		}
		
	Log.i("myLog","renderprocess calling:::");
		// Rendering starts only after both chmod steps finish, and renderProcess is assigned here.
		renderProcess = new RenderingProcess();
		renderProcess.startEffectToFrame();
	}
}
