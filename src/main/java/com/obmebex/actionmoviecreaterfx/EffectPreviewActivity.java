/*
 * Plays a preview clip of one effect on a SurfaceView and offers close, info and record-or-buy
 * buttons. onCreate reads the clip stem, display name and pack type from the launching intent.
 * onResume registers this activity as the surface callback and picks the record or buy image from
 * a preference keyed by the pack type. When the surface exists, surfaceCreated stages the clip as
 * a temp_ copy, and setupVideoSize either copies it back unchanged or re-encodes it with ffmpeg to
 * a size the back camera supports. A MediaPlayer then loops the result.
 */
package com.obmebex.actionmoviecreaterfx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class EffectPreviewActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	String previewName, effect_name, pack_type;
	SurfaceView effect_preview;
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	SharedPreferences pref;
	Uri uri;
	/**
	 * Target clip size. The clip is re-encoded unless the camera lists exactly 1280x720.
	 */
	int effectVideoWidth = 1280;
	int effectVideoHeight = 720;
	String packageName;
	String LOGTAG = "GREENSCREEN";
	Timer previewTimer;
	/**
	 * Set by setupVideoSize; surfaceCreated builds a player only when it is true.
	 */
	boolean isCameraAvailable = false;
	boolean startFlag = true;
	Button btn_effectPreview_close, btn_effectPreview_info,
			btn_effectPreview_recording;
	Bitmap bitmap = null;
	/**
	 * Re-read in every onResume from the preference stored under pack_type, and used with the
	 * "free" check to choose between recording and the pack screen.
	 */
	boolean effect_flag;
	RelativeLayout bannerlayout;
	/**
	 * Plays the click sound and does the clip copies, while the obmebex field handles the banner,
	 * background sound and file deletion.
	 */
	Obmebex bstgreenscreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effect_preview);
		pref = getSharedPreferences("ActionMovieFx",
				Context.MODE_PRIVATE);
		packageName = getPackageName();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this chain would throw.
		previewName = getIntent().getExtras().getString(
				ObmebexConstant.EFFECT_PREVIEW_NAME);
		effect_name = getIntent().getExtras().getString(
				ObmebexConstant.EFFECT_NAME);
		pack_type = getIntent().getExtras().getString(
				ObmebexConstant.PACK_TYPE);

		bannerlayout = (RelativeLayout) findViewById(R.id.banner_layout);

		effect_preview = (SurfaceView) findViewById(R.id.video_effect_preview);
		btn_effectPreview_close = (Button) findViewById(R.id.btn_effect_preview_close);
		btn_effectPreview_info = (Button) findViewById(R.id.btn_effect_preview_info);
		btn_effectPreview_recording = (Button) findViewById(R.id.btn_effect_preview_recording);

		btn_effectPreview_close.setOnClickListener(this);
		btn_effectPreview_info.setOnClickListener(this);
		btn_effectPreview_recording.setOnClickListener(this);

		bstgreenscreen = new Obmebex(this);
		obmebex=new Obmebex(this);
	}

	@Override
	public void onClick(View v) {
		// Every button click plays the click sound before it is dispatched.
		bstgreenscreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		switch (v.getId()) {
		case R.id.btn_effect_preview_close:
			// Files are cleared through Obmebex before finishing, the same step onBackPressed
			// takes.
			obmebex.deleteFiles("");
			finish();
			break;
		case R.id.btn_effect_preview_info:
			Intent intent = new Intent(EffectPreviewActivity.this,
					InfoActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_effect_preview_recording:
			
			// Free packs, or packs whose preference flag is true, go straight to recording. For
			// example, grid positions 0 to 5 in EffectsActivity send "free".
			if (pack_type.equals("free")
					|| effect_flag) {
				intent = new Intent(EffectPreviewActivity.this,
						VideoRecordingActivity.class);

			} else {
				intent = new Intent(EffectPreviewActivity.this,
						EffectPackActivity.class);
				// Only the pack screen gets the pack type. Both targets get the effect and preview
				// names below.
				intent.putExtra(ObmebexConstant.PACK_TYPE, pack_type);
			}
			intent.putExtra(ObmebexConstant.EFFECT_NAME, effect_name);
			intent.putExtra(ObmebexConstant.EFFECT_PREVIEW_NAME,
					previewName);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// mkdir creates only the last folder, so FILE_SAVE_PATH must already exist.
		File filePath1 = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
				+ ObmebexConstant.folderName);
		if (filePath1.exists() == false) {
			filePath1.mkdir();
		}

		// Stages the clip as temp_<name>.mp4. setupVideoSize later reads this copy and writes
		// <name>.mp4 from it.
		bstgreenscreen .copyFile(previewName+".mp4", ObmebexConstant.FILE_SAVE_PATH+"/"
				+ ObmebexConstant.folderName+"/"+"temp_"+previewName+".mp4");
		
		// Runs on the UI thread and may block for a whole ffmpeg run. If there is no back camera
		// it calls finish() and leaves isCameraAvailable false, so no player is built.
		setupVideoSize();
		if (isCameraAvailable) {

		mediaPlayer = new MediaPlayer();

		// Link MediaPlayer to the SurfaceHolder object that is already added
		// in the layout.
		mediaPlayer.setDisplay(surfaceHolder);
		try {
			// Plays the <name>.mp4 that setupVideoSize just wrote, not the temp_ copy.
			uri = Uri.parse(ObmebexConstant.FILE_SAVE_PATH + "/"
					+ ObmebexConstant.folderName + "/"
					+ previewName + ".mp4");
			mediaPlayer.setDataSource(getApplicationContext(), uri);
			// prepare() is synchronous, so the player is ready when the next lines run.
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(PreparedListener);

			// A player that did not prepare cannot start, so playback is skipped.
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (mediaPlayer.isPlaying())
			mediaPlayer.reset();
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
		
	}
	  }

	/**
	 * getSupportedVideoSizes needs API 11, which the SDK_INT check below guards.
	 */
	@SuppressLint("NewApi")
	public void setupVideoSize() {
		Camera cam;
		Camera.CameraInfo info = new Camera.CameraInfo();

		// discover the number of cameras available
		int numberOfCameras = Camera.getNumberOfCameras();

		// check for availability of the back camera
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				isCameraAvailable = true;
				break;
			}
		}

		// With no back camera the activity closes, and no sizes are computed or files written.
		if (isCameraAvailable == false) {
			Toast.makeText(getApplicationContext(),
					"Camera is not available!", Toast.LENGTH_SHORT).show();
			 Log.i("myLog","camera not available.................................::::");
			finish();
		} else {
			int[] videosize;
			// Camera.open() without an id opens the first back-facing camera, which the loop above
			// has shown to exist.
			cam = Camera.open();
			Camera.Parameters mParameters = cam.getParameters();
			if (Build.VERSION.SDK_INT >= 11) {
				List<android.hardware.Camera.Size> localSize_list;
				// Android returns null here when the camera does not distinguish video sizes from
				// preview sizes, so preview sizes are used instead.
				if (mParameters.getSupportedVideoSizes() == null) {
					localSize_list = mParameters.getSupportedPreviewSizes();
					videosize = selectVideoSize(localSize_list);
				} else {
					localSize_list = mParameters.getSupportedVideoSizes();
					videosize = selectVideoSize(localSize_list);
				}
			} else {
				List<android.hardware.Camera.Size> localSize_list;
				localSize_list = mParameters.getSupportedPreviewSizes();
				videosize = selectVideoSize(localSize_list);
			}
			Log.i("myLog", "selected size:" + videosize[0] + ":" + videosize[1]);
			// The camera is released before copying or encoding, so it is held only long enough to
			// read its sizes.
			cam.release();

			// An exact 1280x720 match skips re-encoding, and the temp copy is copied back as
			// <name>.mp4. Any other result, including {0,0} from selectVideoSize, goes to ffmpeg.
			if (videosize[0] == effectVideoWidth
					&& videosize[1] == effectVideoHeight)
			{

				try {
					bstgreenscreen .copy(ObmebexConstant.FILE_SAVE_PATH + "/"
							+ ObmebexConstant.folderName + "/"+"temp_"+previewName+ ".mp4",
							ObmebexConstant.FILE_SAVE_PATH + "/"
									+ ObmebexConstant.folderName + "/"
									+ previewName + ".mp4");

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			else {
				doffmpeg(videosize);

			}

		}

	}

	/**
	 * Runs ffmpeg on the calling thread and blocks until its output ends. surfaceCreated calls
	 * this chain, so the UI waits for the re-encode. The output overwrites <name>.mp4 at the
	 * chosen size using the mpeg4 codec; -y keeps ffmpeg from asking on stdin whether to
	 * overwrite one left by an earlier run.
	 */
	private void doffmpeg(int[] videosize) {
		String nativeLibrariesDir;
		// The ffmpeg executable must already be present in the app's private data directory under
		// this name.
		nativeLibrariesDir = "/data/data/" + packageName + "/ffmpeg";

		Log.i("myLog", "inside doffmpeg:" + videosize[0]);
		// For a selected 960x540 the arguments read: -i temp_<name>.mp4 -s 960x540 -vcodec mpeg4
		// -y <name>.mp4.
		String[] ffmpegCommand_original = {
				nativeLibrariesDir,
				"-i",
				ObmebexConstant.FILE_SAVE_PATH + "/"
						+ ObmebexConstant.folderName + "/"
						+"temp_"+previewName+ ".mp4", "-s", videosize[0]
						+ "x" + videosize[1], "-vcodec", "mpeg4", "-y",
				ObmebexConstant.FILE_SAVE_PATH + "/"
						+ ObmebexConstant.folderName + "/"
						+ previewName + ".mp4" };

		try {
			ProcessBuilder ffmpegProcessBuilder;
			ffmpegProcessBuilder = new ProcessBuilder(ffmpegCommand_original);

			// Merging stderr into stdout lets one reader drain all output, so ffmpeg cannot stall
			// on a full stderr pipe.
			ffmpegProcessBuilder.redirectErrorStream(true);
			Process ffmpegProcess;

			ffmpegProcess = ffmpegProcessBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ffmpegProcess.getInputStream()));

			Log.v(LOGTAG, "***Starting FFMPEG***");
			String line;
			// readLine returns null only once ffmpeg closes its output, so this loop is what waits
			// for the encode to finish.
			while (true) {
				line = reader.readLine();
				if (line != null) {
					Log.v(LOGTAG, "***" + line + "***");
				} else {
					break;
				}
			}
			Log.v(LOGTAG, "***Ending FFMPEG***");
			ffmpegProcess.destroy();
		} catch (Exception e) {
			Log.i("myLog",
					"effectPreview exception moving ffmpeg so files:"
							+ e.toString());
		}

	}

	/**
	 * Returns 1280x720 if it is listed. Otherwise it returns the widest entry narrower than 1280,
	 * ignoring the last entry unless it is an exact match. For [1920x1080, 960x540, 640x480,
	 * 320x240], 960x540 wins. A single non-matching entry yields {0,0}.
	 */
	private int[] selectVideoSize(List<Camera.Size> sizes) {
		int selectedWidth = 0;
		int selectedHeight = 0;
		Iterator<Camera.Size> iterator = sizes
				.iterator();
		while (iterator.hasNext()) {
			Camera.Size size = iterator
					.next();
			Log.i("myLog", "effectpreviewactivity:::" + size.height + ":"
					+ size.width);
			if ((size.width == effectVideoWidth)
					&& (size.height == effectVideoHeight)) {
				selectedWidth = effectVideoWidth;
				selectedHeight = effectVideoHeight;
				break;
			}

			// the last listed size is never taken as a fallback
			if (!iterator.hasNext())
				break;

			// Width alone decides the choice, and the height comes from the same entry. Among
			// equal widths the first one listed is kept.
			if ((size.width > selectedWidth) && (size.width < effectVideoWidth)) {
				selectedWidth = size.width;
				selectedHeight = size.height;
			}
		}
		return new int[] { selectedWidth, selectedHeight };

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null)
			mediaPlayer.release();

	}

	/**
	 * When it fires, it mutes the player and turns looping on.
	 */
	MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer m) {
			try {
				m.setVolume(0f, 0f);
				m.setLooping(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
Obmebex obmebex;
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("myLog", "effectpreview activity:onStart called..");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("myLog", "effectpreview activity:onStop called..");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("myLog", "on resume called:");

		// Read on each resume so that a flag set on the pack screen changes the button on return.
		effect_flag = pref.getBoolean(pack_type, false);
		obmebex.addBanner(this, bannerlayout);
		obmebex .start(ObmebexConstant.EFFECT_PREVIEW_BACKGROUND_SOUND,
				ObmebexConstant.SOUND_TYPE_EFFECT);
		if (pack_type.equals("free")
				|| effect_flag)
			btn_effectPreview_recording
					.setBackgroundResource(R.drawable.rec_big_button);

		else
			btn_effectPreview_recording
					.setBackgroundResource(R.drawable.buy_button);

		// The callback is added in onResume, so surfaceCreated runs only after the flag, banner
		// and sound are set up.
		surfaceHolder = effect_preview.getHolder();

		surfaceHolder.addCallback(this);

	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, then files are cleared and the player is released.
		super.onBackPressed();
		obmebex.deleteFiles("");
		if (mediaPlayer != null)
			mediaPlayer.release();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the background sound started in onResume.
		obmebex .stop();
	}
}
