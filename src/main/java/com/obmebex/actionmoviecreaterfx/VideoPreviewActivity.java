/*
 * Plays back a finished video on a SurfaceView and offers play or pause, share, delete and close
 * buttons. Loading starts from the surface callback that onResume registers: surfaceCreated builds
 * a MediaPlayer on the holder, a worker thread sets the data source and prepares it, and the UI
 * thread then either starts looping playback (coming from editing) or only seeks to the start
 * (coming from the gallery). The isLoading and isBackPressed flags are written and read by both
 * the UI thread and that worker. Close, back and a confirmed delete return to EffectsActivity when
 * VIEW_TYPE is the edit type.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

/**
 * The activity is itself the listener for all four buttons and the surface callback, so every
 * button goes through onClick.
 */
public class VideoPreviewActivity extends Activity implements View.OnClickListener,SurfaceHolder.Callback{

	Obmebex bstgreenscreen;
	Timer	previewTimer;
	MediaPlayer mediaPlayer;
	/**
	 * Set by onBackPressed; the loading worker checks it after prepare so playback does not start
	 * on a screen being left.
	 */
	boolean isBackPressed = false;
	boolean save_flag = true;
	boolean isLoading = false;
	Uri uri;
	String videoFilename;
	Button btn_videopreview_play,btn_videopreview_close, btn_videopreview_delete,btn_videopreview_share;

	SurfaceView video_preview ;
	SurfaceHolder surfaceHolder;
	ProgressBar videoProgress; 
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate overwrites it
	 * from VIEW_TYPE each time.
	 */
	static boolean isFromGallery = false;
	RelativeLayout bannerlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videopreview);
		// The launching intent must carry extras with VIDEO_FILENAME and VIEW_TYPE; getExtras() is
		// dereferenced here and in several handlers.
		videoFilename = getIntent().getExtras().getString(ObmebexConstant.VIDEO_FILENAME);
		video_preview = (SurfaceView)findViewById(R.id.video_videopreview);
		btn_videopreview_close = (Button)findViewById(R.id.btn_videopreview_close);
		btn_videopreview_share = (Button) findViewById(R.id.btn_videopreview_share);
		btn_videopreview_play = (Button)findViewById(R.id.btn_videopreview_play);
		btn_videopreview_delete = (Button)findViewById(R.id.btn_videopreview_delete);
		videoProgress = (ProgressBar)findViewById(R.id.videostart_progress);
		bannerlayout = (RelativeLayout)findViewById(R.id.banner_layout);
		// the leading character of the path is dropped before parsing
		uri = Uri.parse((ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder+"/"+videoFilename).substring(1));
		btn_videopreview_close.setOnClickListener(this);
		btn_videopreview_share.setOnClickListener(this);
		btn_videopreview_play.setOnClickListener(this);
		btn_videopreview_delete.setOnClickListener(this);
		
		bstgreenscreen = new Obmebex(this);
		// Gallery mode does not autoplay, so the button starts with the play icon instead of stop.
		isFromGallery = getIntent().getExtras().getString(ObmebexConstant.VIEW_TYPE).equals(ObmebexConstant.VIEW_TYPE_GALLERY);
		if(isFromGallery)
			btn_videopreview_play.setBackgroundResource(R.drawable.play_button);
	}

	@Override
	public void onClick(View v) 
	{
		// The click sound plays for every button before dispatch.
		bstgreenscreen.start(ObmebexConstant.CLICK_SOUND,ObmebexConstant.SOUND_TYPE_CLICK);
		switch(v.getId())
		{
		case R.id.btn_videopreview_play:
			// From the gallery, playback is handed to MediaPlayerActivity with the full file path
			// instead of using the preview surface.
			if(isFromGallery)
			{
				Intent intent = new Intent(VideoPreviewActivity.this, MediaPlayerActivity.class);
				intent.putExtra("videopath", ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder+"/"+videoFilename);
				startActivity(intent);
			}
			else if(!isLoading){
				if(mediaPlayer.isPlaying()){
					btn_videopreview_play.setBackgroundResource(R.drawable.play_button);
					mediaPlayer.pause();
				}else {
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
					btn_videopreview_play.setBackgroundResource(R.drawable.stop_button);
				}
			}
			break;

		case R.id.btn_videopreview_share:
			// Sharing pauses a playing preview first and swaps the button back to the play icon.
			if(!isLoading && mediaPlayer.isPlaying()){
				btn_videopreview_play.setBackgroundResource(R.drawable.play_button);
				mediaPlayer.pause();
			}
			boolean isConnected = new InternetConnection().isonline(this);
			if(isConnected)
			{
				// The file is inserted into MediaStore so the resulting content URI, held in a
				// local that hides the uri field, can be sent as EXTRA_STREAM.
				ContentValues content = new ContentValues(4);
				content.put(MediaStore.Video.VideoColumns.TITLE, "Action Movie Creator FX");
				content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				content.put(MediaStore.Video.Media.DATA, ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder+"/"+videoFilename);
				ContentResolver resolver = this.getContentResolver();
				Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
				Intent shareVideo = new Intent(Intent.ACTION_SEND);
				shareVideo.setType("video/mp4");
				shareVideo.putExtra(Intent.EXTRA_SUBJECT, "Action Movie Creator FX");
				shareVideo.putExtra(Intent.EXTRA_STREAM,uri);
				startActivity(Intent.createChooser(shareVideo, "Share Video using"));
			}else{
				Toast.makeText(this, "No internet connnection", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_videopreview_delete:
			deleteDialog();
			break;

		case R.id.btn_videopreview_close:	
			// The two cleanup calls run on a background thread, while the player is released here
			// on the UI thread before the activity finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					bstgreenscreen.deleteFolders();
					bstgreenscreen.deleteFiles("");
				}
			}).start();
			if(mediaPlayer !=null)
				mediaPlayer.release();
			mediaPlayer = null;
			// backToEffects already calls finish(); the finish() below covers the non-edit case.
			if(getIntent().getExtras().getString(ObmebexConstant.VIEW_TYPE).equals(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT))
				backToEffects();
			finish();
			break;
		}
	}

	/**
	 * Both dialog buttons share this listener and are told apart by which; only Yes acts.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which) 
			{
			case DialogInterface.BUTTON_POSITIVE:
				// Yes removes the file, then either returns to effects (edit mode) or passes the
				// filename to GalleryActivity.deleteVideo.
				File myfile = new File(ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder+"/"+videoFilename);
				myfile.delete();
				if(getIntent().getExtras().getString(ObmebexConstant.VIEW_TYPE).equals(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT))
					backToEffects();
				else
					GalleryActivity.deleteVideo(videoFilename);
				finish();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	/**
	 * Deletion waits for this confirmation; the actual work happens in dialogClickListener.
	 */
	private void deleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete this video?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registering the callback on each resume is what triggers surfaceCreated and thus
		// loading.
		surfaceHolder = video_preview.getHolder();
		surfaceHolder.addCallback(this);
		bstgreenscreen.addBanner(this, bannerlayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a player still held if the activity is destroyed without close or surface
		// teardown.
		if(mediaPlayer !=null)
			mediaPlayer.release();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set before the worker runs so an in-progress load sees it and skips starting playback.
		isBackPressed = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(mediaPlayer !=null)
					mediaPlayer.release();
				bstgreenscreen.deleteFolders();
				bstgreenscreen.deleteFiles("");
			}
		}).start();
		if(getIntent().getExtras().getString(ObmebexConstant.VIEW_TYPE).equals(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT))
			backToEffects();
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is made each time the surface is created, bound to the holder so frames
		// render on the preview.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		// Edit mode will autoplay, so the button shows stop.
		if(!isFromGallery)
			btn_videopreview_play.setBackgroundResource(R.drawable.stop_button);
		videoProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {				
			@Override
			public void run() {
				try 
				{
					// Set on the worker thread while the file loads. Play and share leave the
					// player alone while this is true, because prepare() has not returned yet; a
					// file that fails to load leaves it true, as that player cannot play.
					isLoading = true;
					mediaPlayer.setDataSource(getApplicationContext(), uri);
					mediaPlayer.prepare();	
				} 
				catch (IllegalArgumentException e) {e.printStackTrace(); return;} 
				catch (IllegalStateException e) {e.printStackTrace(); return;}
				catch (IOException e) {e.printStackTrace(); return;}
				// Reached only after a successful prepare, since each catch returns early.
				if(!isBackPressed)
				{
					if(mediaPlayer != null && mediaPlayer.isPlaying())
						mediaPlayer.reset();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Close or the surface's end released the player meanwhile.
							if(mediaPlayer == null)
								return;
							// Gallery mode shows the first frame without playing; edit mode starts
							// and loops.
							if(isFromGallery)
								mediaPlayer.seekTo(0);
							else{
								mediaPlayer.start();
								mediaPlayer.setLooping(true);
							}
							videoProgress.setVisibility(View.GONE);
						}
					});
				}
				// Cleared even when back was pressed, once prepare has returned.
				isLoading = false;
			}
		}).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Nulling after release lets the other handlers' null checks see that no player exists.
		if(mediaPlayer !=null)
			mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing EffectsActivity in the task to the front and
	 * clears activities above it; this activity then finishes.
	 */
	public void backToEffects()
	{
		Intent effectsActivity = new Intent(VideoPreviewActivity.this,EffectsActivity.class);
		effectsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(effectsActivity);
		finish();
	}
}
