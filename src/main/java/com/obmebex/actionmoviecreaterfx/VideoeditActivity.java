/*
 * Lets the user place an effect clip on a video timeline and renders the result into a new MP4.
 * Dragging the thumb in onTouch sets progressTime, the effect start in milliseconds, and previews
 * the frame at that time. The play button copies the effect files into the work folder and runs
 * ProcessVideo, which drives a chain of ffmpeg and sox child processes and posts percent progress
 * to pro_handler on the UI thread. The static renderProcess must be stored through
 * setRenderingProcess before a render starts, because the task polls it for the alpha and RGB
 * frame progress. isRendering blocks the play, save, touch and back actions while a render runs,
 * and the save button copies the finished file to the gallery.
 */
package com.obmebex.actionmoviecreaterfx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity handles clicks on the three buttons and touches on the timeline thumb. It also
 * takes the prepare, seek and error callbacks from the video view's player, which is used only
 * below API 10.
 */
@SuppressWarnings("deprecation")
public class VideoeditActivity extends Activity implements OnClickListener,
		OnTouchListener, OnSeekCompleteListener, OnPreparedListener, OnErrorListener {
	Button btn_videoedit_play, btn_videoedit_save, btn_videoedit_close;
	TextView txt_videoedit_seconds;
	ImageView image_thumb;
	LinearLayout timeLineStrip;
	/**
	 * Width in pixels of the scaled thumb, set in the pre-draw pass. It is the effect length's
	 * share of the strip width.
	 */
	int barWidth = 0;
	/**
	 * Measured strip width in pixels, set in the pre-draw pass. The pixel-to-millisecond
	 * conversions in onTouch and in the restore path divide by it.
	 */
	int stripWidth = 0;

	private LinearLayout.LayoutParams params;
	/**
	 * Thumb margin at touch-down. Each move adds the finger's travel to it.
	 */
	private int oldMargin;
	/**
	 * X of the touch-down inside the thumb. It is subtracted from later X values to get the
	 * travel.
	 */
	private float offset = 0f;
	MediaMetadataRetriever retriever;
	/**
	 * Input video length in milliseconds, read once in onCreate.
	 */
	long duration = 0;
	boolean isSaved = false, isRGBFrameDone = false, isAlphaFrameDone = false,
			isVideoFrameDone = false;
	NumberFormat fileCountFormatter = new DecimalFormat("0");
	String packageName = "", formattedFileCount;
	int fileCount = 1;
	/**
	 * Frames per second for both frame export and re-encoding. Keeping the two equal keeps the
	 * frame count and the clip length in step.
	 */
	int frame_rate = 24;
	/**
	 * The child process that is running now. Each pipeline step replaces it, and the cancel paths
	 * destroy it.
	 */
	Process ffmpegProcess = null;
	ProcessVideo processVideo;
	ProgressDialog pro_dialog;
	String LOGTAG = "GREENSCREEN";
	boolean isProcessing = true;
	/**
	 * Effect start in milliseconds. Dragging the thumb sets it, and saved state restores it.
	 */
	int progressTime = 0;
	int effect_start_time = 4;
	String effectName = "";
	/**
	 * The cut length, in seconds for the ffmpeg -t argument and in milliseconds for the later
	 * arithmetic.
	 */
	float video_cut_time = 0, video_cut_timemilis;
	File jpegFile, file;
	FileOutputStream fos;
	BufferedOutputStream bos;
	boolean isProcessCancelled = false;
	Pattern durPattern, timePattern;
	ImageView videoFrame;
	MediaController mediaControler;
	protected VideoView m_oVideoView;
	String outputFileName = "";
	RelativeLayout bannerlayout;
	/**
	 * Frame size passed to ffmpeg with -s for both frame export and encoding.
	 */
	int mFrameWidth = 0, mFrameHeight = 0;
	FrameLayout imgFrameLayout, videoFrameLayout;
	boolean saveState = false;
	Obmebex bstgreenscreen;
	int frame_position = 0, f_no;
	protected File m_fileSource;
	protected boolean m_fFirstSeek = true, m_fMediaPlayerPrepared = false,
			m_fMediaPlayerSeeking = false, m_fPreparedEditingCompletion = false;
	/**
	 * A negative value means no reserved time and no seek waiting for the player to be prepared.
	 */
	protected int m_iReservedTimeMs = -1, m_iPendingSeekToMs = -1;
	protected int m_iVideoPositionMs = 0;
	protected MediaPlayer m_oMediaPlayer;
	protected MediaPlayerSeekTo m_oMediaPlayerSeekTo;
	protected boolean m_fSeeking = false;
	/**
	 * Percent shares of the progress bar for the alpha frames, RGB frames, frame export, overlay
	 * and encoding. doInBackground recomputes them so they add up to 100.
	 */
	int totalAlphaP = 20, totalRGBP = 20, totalVideoP = 20, totalRenderP = 20,
			totalOthersP = 20;
	/**
	 * Static, so every instance of this activity shares it. doInBackground calls it as soon as it
	 * starts, so it must be stored through setRenderingProcess before play is pressed.
	 */
	static RenderingProcess renderProcess = null;
	/**
	 * Volatile because the overlay helper thread writes isMaskedCompleted and isOverlayCancelled
	 * and the task thread reads them. isRendering guards the buttons, the touch handler and the
	 * back key while a render runs.
	 */
	volatile boolean isMaskedCompleted = false, isOverlayCancelled = false,
			isRendering = false;
	/**
	 * Each holds the part of the percent bar earned so far by one step. The handler shows their
	 * sum.
	 */
	int progressVideo, progressRGB, progressAlpha, progressRender,
			progressRender1, progressOthers;
	/**
	 * Frame counters for the two overlay loops in doInBackground; the worked example there traces
	 * their values.
	 */
	int frame_index, start, firstPass, start1, pValue;
	Bitmap original, original1, originalfile, originalfile1, mask, mask1;
	Canvas mCanvas, mCanvas1;
	Paint paint, paint1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes full screen and keeps the display on while the user waits for a render.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_videoedit);
		// The frame size comes from VideoData and later sizes the exported and the encoded frames.
		mFrameWidth = VideoData.getFrameWidth();
		mFrameHeight = VideoData.getFrameHeight();
		Log.i("width", mFrameWidth + "");
		Log.i("height", mFrameHeight + "");
		packageName = getPackageName();
		btn_videoedit_close = (Button) findViewById(R.id.btn_videoedit_close);
		// A log line such as "Duration: 00:00:17.00, start" yields 00:00:17.00. A line with
		// "time=8.50" yields 8.50.
		durPattern = Pattern.compile("(?<=Duration: )[^,]*");
		timePattern = Pattern.compile("(?<=time=)[\\d.]*");
		btn_videoedit_save = (Button) findViewById(R.id.btn_videoedit_save);
		imgFrameLayout = (FrameLayout) findViewById(R.id.frame_videoedit_img);
		videoFrameLayout = (FrameLayout) findViewById(R.id.frame_videoedit_video);
		btn_videoedit_play = (Button) findViewById(R.id.btn_videoedit_play);
		videoFrame = (ImageView) findViewById(R.id.img_videoedit_frame);
		m_oVideoView = (VideoView) findViewById(R.id.img_videoedit_videoView);
		image_thumb = (ImageView) findViewById(R.id.img_videoedit_thumb);
		timeLineStrip = (LinearLayout) findViewById(R.id.seek_videoedit_effectset);
		txt_videoedit_seconds = (TextView) findViewById(R.id.txt_videoedit_seconds);
		bannerlayout = (RelativeLayout) findViewById(R.id.banner_layout);
		renderProgressBar = (ProgressBar) findViewById(R.id.videoedit_progressbar);
		progressLayout = (RelativeLayout) findViewById(R.id.videoedit_progresslayout);
		progressingText = (TextView) findViewById(R.id.videoedit_progress_text);
		btn_videoedit_close.setOnClickListener(VideoeditActivity.this);
		btn_videoedit_save.setOnClickListener(VideoeditActivity.this);
		btn_videoedit_play.setOnClickListener(this);
		bstgreenscreen = new Obmebex(VideoeditActivity.this);
		effectName = VideoData.getEffect();

		// From API 10 on, previews are bitmaps from MediaMetadataRetriever shown in the image
		// layout. Below that, the VideoView layout shows the video and previews are made by
		// seeking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			videoFrameLayout.setVisibility(View.GONE);
		else
			imgFrameLayout.setVisibility(View.GONE);
		// On recreation this restores the chosen start, the output name and whether a render
		// finished. saveState makes the pre-draw pass put the thumb back in place.
		if (savedInstanceState != null) {
			saveState = savedInstanceState.getBoolean("saveSate");
			progressTime = frame_position = savedInstanceState.getInt("frame_position");
			outputFileName = savedInstanceState.getString("filename");
			isSaved = savedInstanceState.getBoolean("isSaved");
		}

		// Both File objects point at the same input video. The first is used to read the duration,
		// and the second feeds the VideoView on old devices.
		File file = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
				+ ObmebexConstant.folderName + "/"
				+ ObmebexConstant.inputVideoName_full);
		m_fileSource = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
				+ ObmebexConstant.folderName + "/"
				+ ObmebexConstant.inputVideoName_full);
		long timeInmillisec = 0;
		// The retriever reads the duration from this API level on; below it a player reads it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(file.getAbsolutePath());
			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The retriever gives the duration as a string of milliseconds.
			timeInmillisec = Long.parseLong(time);
			duration = timeInmillisec;
		} else {
			MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
			timeInmillisec = player.getDuration();
			duration = timeInmillisec;
			player.release();
		}
		long effectLength = VideoData.getEffectVideoLength();
		// share of the timeline covered by the effect
		final float thumbWidth = (float) effectLength / timeInmillisec;

		ViewTreeObserver vto = timeLineStrip.getViewTreeObserver();
		// The strip has no size until it is measured, so the thumb is built in the first pre-draw
		// pass. The listener then removes itself, so this runs only once.
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			public boolean onPreDraw() {
				Resources res = VideoeditActivity.this.getResources();
				Drawable thumb = res.getDrawable(R.drawable.drager);

				int h = timeLineStrip.getMeasuredHeight();
				stripWidth = timeLineStrip.getMeasuredWidth();
				// Example: a 4000 ms effect in a 30000 ms video gives a share of about 0.133. On a
				// 600 px strip that makes the drager image 80 px wide, at the strip's full height.
				int w = (int) (timeLineStrip.getMeasuredWidth() * thumbWidth);
				Bitmap bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				barWidth = w;
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				Drawable newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
						newThumb.getIntrinsicHeight());
				image_thumb.setImageDrawable(newThumb);
				timeLineStrip.getViewTreeObserver().removeOnPreDrawListener(
						this);
				// On a restore the thumb margin is recomputed from the saved start. Example: 13000
				// ms × 600 px / 30000 ms gives a margin of 260 px.
				if (saveState) {
					if (isSaved) {
						btn_videoedit_save.setEnabled(true);
						btn_videoedit_save
								.setBackgroundResource(R.drawable.save_button);
					}
					params = (LinearLayout.LayoutParams) image_thumb
							.getLayoutParams();
					params.leftMargin = (int) ((frame_position) * stripWidth / duration);
					image_thumb.setLayoutParams(params);
					displayFrame(frame_position);
				}
				return true;
			}
		});

		image_thumb.setOnTouchListener(this);
		// Only devices below API 10 use the VideoView, so only they prepare its player.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			startEditor();
		}
		// Shows the frame at the start position, which is 0 on a fresh start.
		displayFrame(frame_position);
		// The label shows whole seconds padded to two digits, so 7000 ms gives "00:07". A start of
		// 100 s or more would put three digits after "00:".
		String times = Integer.toString(frame_position / 1000);
		if (times.length() == 1) {
			times = "0" + times;
		}
		txt_videoedit_seconds.setText("00:" + times);
		// The handler is created on the main thread. Progress messages sent from the task thread
		// and from the overlay helper therefore update the bar and the percent text on the UI
		// thread.
		pro_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				renderProgressBar.setProgress(msg.arg1);
				progressingText.setText(msg.arg1 + " %");
			}
		};
	}

	Handler pro_handler;
	ProgressBar renderProgressBar;
	RelativeLayout progressLayout;
	TextView progressingText;

	public static void setRenderingProcess(RenderingProcess r) {
		renderProcess = r;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		bstgreenscreen.addBanner(VideoeditActivity.this, bannerlayout);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		bstgreenscreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		switch (v.getId()) {
		case R.id.btn_videoedit_play:
			// A new render starts only when none is running. isRendering is cleared again in
			// onPostExecute or by the close button.
			if (!isRendering) {
				isRendering = true;
				// Stops and releases the preview player first, so no playback runs during the
				// render.
				releaseMediaPlayer();
				progressOthers = 0;
				progressRender = 0;
				progressVideo = 0;
				progressRGB = 0;
				progressAlpha = 0;
				String previewName = VideoData.getEffect();
				// Through copyFile, this brings the effect's "_alpha.mp4", "_rgb.mp4" and ".MP3"
				// files into the work folder when isFileExists reports them missing.
				if (!bstgreenscreen.isFileExists(ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ previewName
						+ "_alpha" + ".mp4")) {
					bstgreenscreen
							.copyFile(
									previewName + "_alpha" + ".mp4",
									ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/" + previewName + "_alpha"
											+ ".mp4");
				}
				if (!bstgreenscreen.isFileExists(ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ previewName
						+ "_alpha" + ".mp4")) {
					bstgreenscreen
							.copyFile(
									previewName + "_alpha" + ".mp4",
									ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/" + previewName + "_alpha"
											+ ".mp4");
				}
				if (!bstgreenscreen.isFileExists(ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ previewName
						+ "_rgb" + ".mp4")) {
					bstgreenscreen
							.copyFile(
									previewName + "_rgb" + ".mp4",
									ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/" + previewName + "_rgb"
											+ ".mp4");
				}
				if (!bstgreenscreen.isFileExists(ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ previewName + ".MP3")) {
					bstgreenscreen
							.copyFile(
									previewName + ".MP3",
									ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/" + previewName + ".MP3");
				}
				// The cut ends at the start plus the effect length. Example: start 13000, effect
				// 4000, duration 30000 gives 17000. A start of 28000 gives 32000, which is not
				// below 30000, so the whole 30000 is kept. The first test catches a start below
				// zero.
				long t = progressTime + VideoData.getEffectVideoLength();
				if (t < VideoData.getEffectVideoLength()
						|| t >= duration) {
					t = duration;
				}
				video_cut_timemilis = t;
				// Whole seconds plus a fraction. Example: 17500 ms gives 17 + 0.5 = 17.5, later
				// passed to ffmpeg as "00:00:17.5".
				int t1 = (int) (video_cut_timemilis / 1000.0f);
				float t2 = (video_cut_timemilis % 1000.0f) / 1000.0f;
				video_cut_time = t1 + t2;
				// Cleared before the new task, so a cancel from an earlier render does not stop
				// this one.
				isProcessCancelled = false;
				StatFs stat = new StatFs(Environment
						.getExternalStorageDirectory().getPath());
				double sdAvailSize = (double) stat.getAvailableBlocks()
						* (double) stat.getBlockSize()
				// One binary gigabyte equals 1,073,741,824 bytes.
						/ 1073741824;
				// A new task is created each time because an AsyncTask can be executed only once.
				processVideo = new ProcessVideo();
				processVideo.execute();
			} else {
				Toast.makeText(VideoeditActivity.this,
						"Rendering is already started.", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.btn_videoedit_save:
			// Save runs only when no render is active. It creates the gallery folder and its
			// subfolder if they are missing.
			if (!isRendering) {
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + ObmebexConstant.galleryPath);
				if (!f.exists()) {
					f.mkdir();
				}
				File f1 = new File(Environment.getExternalStorageDirectory()
						+ "/" + ObmebexConstant.galleryPath + "/"
						+ ObmebexConstant.galleryFolder);
				if (!f1.exists()) {
					f1.mkdir();
				}
				// Copies the rendered file from the work folder to the gallery under the same
				// name. getOutputFile sets that name during the render, or saved state restores
				// it.
				bstgreenscreen
						.copyVideoFile(
								ObmebexConstant.FILE_SAVE_PATH + "/"
										+ ObmebexConstant.folderName
										+ "/" + outputFileName, ""
										+ ObmebexConstant.EXTERNAL_PATH
										+ "/"
										+ ObmebexConstant.galleryPath
										+ "/"
										+ ObmebexConstant.galleryFolder
										+ "/" + outputFileName);
				// Opens the preview with the file name and the view type. FLAG_ACTIVITY_CLEAR_TOP
				// closes any activities above an existing preview in the task, and finish removes
				// this screen.
				Intent videoPreviewActivity = new Intent(
						VideoeditActivity.this, VideoPreviewActivity.class);
				videoPreviewActivity.putExtra(
						ObmebexConstant.VIDEO_FILENAME, outputFileName);
				videoPreviewActivity
						.putExtra(
								ObmebexConstant.VIEW_TYPE,
								ObmebexConstant.VIEW_TYPE_VIDEO_EDIT);
				videoPreviewActivity
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(videoPreviewActivity);
				finish();
				// Deletes the work folders and files on a separate thread after leaving, so the
				// deletion does not block the UI.
				new Thread(new Runnable() {
					public void run() {
						bstgreenscreen.deleteFolders();
						bstgreenscreen.deleteFiles("");
					}
				}).start();
			} else {
				Toast.makeText(VideoeditActivity.this,
						"Rendering is running.", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_videoedit_close:
			// When idle, close returns to the effects screen. During a render it cancels the task,
			// kills the current child process and stops renderProcess.
			if (!isRendering) {
				backToEffects();
			} else {
				try {
					if (processVideo != null
							&& !processVideo.isCancelled()) {
						// isProcessCancelled stops both overlay loops and the encoding read loop.
						// Destroying the process ends whichever ffmpeg or sox step is running.
						processVideo.cancel(true);
						isProcessCancelled = true;
						if (ffmpegProcess != null) {
							ffmpegProcess.destroy();
						}
						if (renderProcess != null) {
							renderProcess.stopProcessing();
						}
					}
				} catch (Exception e) {
					Log.i("myLog", "videoeditactivity:thread stops:exeption:"
							+ e.toString());
				} finally {
					// Runs even if cancelling throws, so the bar is always hidden, the buttons
					// unlock and the render files are deleted.
					isRendering = false;
					progressLayout.setVisibility(View.GONE);
					if (bstgreenscreen != null)
						bstgreenscreen.deleteRenderFiles();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds "action_FX_" plus a minute-resolution timestamp plus ".mp4" and stores it in
	 * outputFileName. The mux step, onPostExecute and save all read that field afterward. Two
	 * renders in the same minute get the same name, and ffmpeg's -y overwrites the file.
	 */
	private String getOutputFile() {
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

		outputFileName = "action_FX_" + dateFormat.format(calendar.getTime())
				+ ".mp4";

		return outputFileName;
	}

	/**
	 * getFrameAtTime takes microseconds, so the milliseconds are multiplied by 1000.
	 * OPTION_CLOSEST_SYNC returns the nearest sync frame, which can lie some distance from the
	 * exact time. Below API 10 the VideoView seeks instead.
	 */
	public void displayFrame(long val) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
			videoFrame
					.setImageBitmap(retriever.getFrameAtTime(
							val * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
		else
			seekTo((int) val);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isRendering) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				params = (LinearLayout.LayoutParams) image_thumb
						.getLayoutParams();
				oldMargin = params.leftMargin;
				offset = event.getX();
				// The margin is clamped between 0 and the strip width minus the thumb width, so
				// the effect's end never passes the video's end. At touch-down the travel is zero,
				// so only the clamp applies.
				params.leftMargin = Math.min(
						stripWidth - image_thumb.getWidth(),
						Math.max(0, oldMargin + (int) (event.getX() - offset)));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				params.leftMargin = Math.min(
						stripWidth - image_thumb.getWidth(),
						Math.max(0, oldMargin + (int) (event.getX() - offset)));
				// Converts the margin to milliseconds. leftMargin × duration is computed as a
				// long, cast to int, then divided by stripWidth. Example: 260 × 30000 / 600 gives
				// 13000. Because of the right clamp, the largest start is about the duration minus
				// the effect length.
				progressTime = (int) (params.leftMargin * duration)
						/ stripWidth;
				image_thumb.setLayoutParams(params);
				displayFrame(progressTime);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				progressTime = (int) (params.leftMargin * duration)
						/ stripWidth;
				image_thumb.setLayoutParams(params);
				displayFrame(progressTime);
			}
			// Same two-digit seconds label as in onCreate.
			String time = Integer.toString(progressTime / 1000);
			if (time.length() == 1) {
				time = "0" + time;
			}
			txt_videoedit_seconds.setText("00:" + time);
		}
		// Returns true to receive the rest of the gesture. During a render, events are consumed
		// and the thumb stays where it is.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Ignored during a render. Otherwise the activity finishes, a separate thread stops
		// renderProcess and deletes the work files, and the effects screen reopens.
		if (!isRendering) {
			super.onBackPressed();
			new Thread(new Runnable() {
				public void run() {
					if (renderProcess != null) {
						renderProcess.stopProcessing();
					}
					if (bstgreenscreen != null) {
						bstgreenscreen.deleteFolders();
						bstgreenscreen.deleteFiles("");
					}
				}
			}).start();
			backToEffects();
		}
	}

	public void backToEffects() {
		Intent effectsActivity = new Intent(VideoeditActivity.this,
				EffectsActivity.class);
		// CLEAR_TOP closes any activities above an existing effects screen, and finish removes
		// this one.
		effectsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(effectsActivity);
		finish();
	}

	/**
	 * The render pipeline, run as a series of ffmpeg or sox child processes, each read until it
	 * closes its output. It cuts the input, exports the frames, converts the sounds, overlays the
	 * effect frames, re-encodes, mixes and trims the audio, and muxes. It returns "success",
	 * "memoryException" or "fileNotFound". Any other exception is logged and the result is
	 * "exception", which opens no player.
	 */
	public class ProcessVideo extends AsyncTask<String, Integer, String> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			// Shows the inline progress layout at 0 % before the background work starts.
			progressLayout.setVisibility(View.VISIBLE);
			renderProgressBar.setProgress(0);
			progressingText.setText("0 %");
			pro_dialog = new ProgressDialog(VideoeditActivity.this);
			pro_dialog.setTitle("Rendering...");
			pro_dialog.setIcon(0);
			pro_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pro_dialog.setMax(100);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				pro_dialog.setProgressNumberFormat(null);
			}
			pro_dialog.setCancelable(false);
			pro_dialog.setProgress(0);
			pro_dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								if (!isCancelled()) {
									cancel(true);
									isProcessCancelled = true;
									if (ffmpegProcess != null) {
										ffmpegProcess.destroy();
									}
								}
							} catch (Exception e) {
								Log.i("myLog",
										"videoeditactivity:thread stops:exeption:"
												+ e.toString());
							} finally {
								if (bstgreenscreen != null)
									bstgreenscreen.deleteRenderFiles();
							}
						}
					});
		}

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(String... params) {
			try {
				isProcessing = false;
				int tempRGBProcess = renderProcess.getRGBProgress();
				int tempAlphaProcess = renderProcess.getAlphaProgress();
				totalAlphaP = 20 - tempAlphaProcess;
				totalRGBP = 20 - tempRGBProcess;
				// Alpha and RGB work may already be partly done, so their shares cover only the
				// rest. Example: alpha progress 15 and RGB progress 20 give shares of 5 and 0. The
				// other three get 95 / 3 = 31 each, the total is 98, and the render share rises by
				// 2 to 33, making 100.
				totalRenderP = totalOthersP = totalVideoP = (100
						- totalAlphaP - totalRGBP) / 3;
				int totalProgress = totalRenderP + totalVideoP
						+ totalOthersP + totalAlphaP + totalRGBP;

				// the rounding remainder goes to the render step
				if (totalProgress <= 98) {
					totalRenderP = totalRenderP + (100 - totalProgress);
				} else if (totalProgress == 99) {
					totalRenderP = totalRenderP + 1;
				}

				// Create the string array
				String[] ffmpeg_cutvideo = new String[15];
				ffmpeg_cutvideo[0] = "/data/data/" + packageName + "/ffmpeg";
				ffmpeg_cutvideo[1] = "-i";
				ffmpeg_cutvideo[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ ObmebexConstant.inputVideoName_full;
				ffmpeg_cutvideo[3] = "-vcodec";
				ffmpeg_cutvideo[4] = "copy";
				ffmpeg_cutvideo[5] = "-acodec";
				ffmpeg_cutvideo[6] = "copy";
				ffmpeg_cutvideo[7] = "-ss";
				ffmpeg_cutvideo[8] = "00:00:" + "00";
				ffmpeg_cutvideo[9] = "-t";
				ffmpeg_cutvideo[10] = "00:00:" + video_cut_time;
				ffmpeg_cutvideo[11] = "-b";
				ffmpeg_cutvideo[12] = ""
						+ ObmebexConstant.video_bitrate;
				ffmpeg_cutvideo[13] = "-y";
				ffmpeg_cutvideo[14] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ ObmebexConstant.inputVideoName;

				// Step one copies both streams without re-encoding and keeps the first
				// video_cut_time seconds, so later steps work on the shorter clip. stderr is
				// merged into stdout, where ffmpeg writes its log. Reading to the end waits for
				// the process and keeps its pipe from filling.
				ffmpegProcess = new ProcessBuilder(ffmpeg_cutvideo)
						.redirectErrorStream(true).start();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ffmpegProcess.getInputStream()));

				String line;
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
					// This equals the current alpha progress minus its value at the start.
					// Example: a start value of 15 and a current value of 18 give 5 − 2 = 3, and
					// reaching 20 gives the full share of 5.
					progressAlpha = totalAlphaP
							- (20 - renderProcess.getAlphaProgress());
					progressRGB = totalRGBP
							- (20 - renderProcess.getRGBProgress());
					Message msg = Message.obtain();
					msg.arg1 = progressAlpha + progressRGB;
					pro_handler.sendMessage(msg);
				}

				reader.close();

				isProcessing = true;

				// export the video frames as images
				String[] ffmpegCommand_original = new String[13];
				ffmpegCommand_original[0] = "/data/data/" + packageName
						+ "/ffmpeg";
				ffmpegCommand_original[1] = "-i";
				ffmpegCommand_original[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ ObmebexConstant.inputVideoName;
				// Resamples to frame_rate and writes JPEG frames at the best quality scale. The
				// image2 muxer writes input1.jpg, input2.jpg and so on, numbered from 1, and the
				// overlay loops build these names.
				ffmpegCommand_original[3] = "-r";
				ffmpegCommand_original[4] = ""
						+ frame_rate;
				ffmpegCommand_original[5] = "-s";
				ffmpegCommand_original[6] = mFrameWidth + "x"
						+ mFrameHeight;
				ffmpegCommand_original[7] = "-f";
				ffmpegCommand_original[8] = "image2";
				ffmpegCommand_original[9] = "-qscale";
				ffmpegCommand_original[10] = "1";
				ffmpegCommand_original[11] = "-y";
				ffmpegCommand_original[12] = ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ "input" + "%01d" + ".jpg";

				ffmpegProcess = new ProcessBuilder(ffmpegCommand_original)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				// Despite its name, totalVideoSec holds milliseconds. It is set from the Duration
				// line, which ffmpeg prints before any time= line.
				double totalVideoSec = 0, tt;
				while ((line = reader.readLine()) != null) {
					try {
						Matcher durMatch = durPattern.matcher(line);
						Matcher timeMatch = timePattern.matcher(line);
						if (timeMatch.find()) {

							double d = Double.parseDouble(timeMatch
									.group(0));
							// Example: "Duration: 00:00:17.00" gives 17000. "time=8.50" with a
							// share of 31 then gives 31 × 8500 / 17000 = 15.
							progressVideo = (int) (totalVideoP
									* (1000 * d) / totalVideoSec);
							Log.i("myLog", "progressVideo:" + progressVideo);
							progressAlpha = totalAlphaP
									- (20 - renderProcess
											.getAlphaProgress());
							progressRGB = totalRGBP
									- (20 - renderProcess.getRGBProgress());
							Message msg = Message.obtain();
							msg.arg1 = progressAlpha + progressRGB
									+ progressVideo;
							pro_handler.sendMessage(msg);
						} else {
							Log.i("myLog", "not found::");
						}

						if (durMatch.find()) {

							String g = durMatch.group(0);
							String[] hms = g.split(":");
							// Hours × 3600 plus minutes × 60 plus seconds, so "00:00:17.00" gives
							// 17.0.
							tt = Integer.parseInt(hms[0]) * 3600
									+ Integer.parseInt(hms[1])
									* 60
									+ Double.parseDouble(hms[2]);
							totalVideoSec = tt * 1000;

						}

					} catch (Exception e) {
						// A line that fails to parse is logged and skipped, so one odd line does
						// not end the export.
						Log.i("myLog", "line2:catch" + e.toString());
					}
				}

				reader.close();

				// extract sound from main video part
				progressVideo = totalVideoP;
				Message msg = Message.obtain();
				msg.arg1 = progressVideo + progressAlpha + progressRGB;
				pro_handler.sendMessage(msg);
				String[] ffmpegsound_video = new String[16];
				ffmpegsound_video[0] = "/data/data/" + packageName + "/ffmpeg";
				ffmpegsound_video[1] = "-i";
				ffmpegsound_video[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ ObmebexConstant.inputVideoName;
				// -vn drops the video and writes the clip's sound as stereo 44100 Hz mp2 at 128k.
				// These two channels are the ones the sox remix later pairs with the effect sound.
				ffmpegsound_video[3] = "-vn";
				ffmpegsound_video[4] = "-acodec";
				ffmpegsound_video[5] = "mp2";
				ffmpegsound_video[6] = "-strict";
				ffmpegsound_video[7] = "experimental";
				ffmpegsound_video[8] = "-ac";
				ffmpegsound_video[9] = "2";
				ffmpegsound_video[10] = "-ar";
				ffmpegsound_video[11] = "44100";
				ffmpegsound_video[12] = "-ab";
				ffmpegsound_video[13] = "128k";
				ffmpegsound_video[14] = "-y";
				ffmpegsound_video[15] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "input_sound.mp2";
				ffmpegProcess = new ProcessBuilder(ffmpegsound_video)
						.redirectErrorStream(true).start();

				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();
				// Converts the mp2 sound to WAV, the form the sox steps read.
				String[] ffmpegsound_convert = new String[9];
				ffmpegsound_convert[0] = "/data/data/" + packageName
						+ "/ffmpeg";
				ffmpegsound_convert[1] = "-i";
				ffmpegsound_convert[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "input_sound.mp2";
				ffmpegsound_convert[3] = "-ar";
				ffmpegsound_convert[4] = "44100";
				ffmpegsound_convert[5] = "-ab";
				ffmpegsound_convert[6] = "128k";
				ffmpegsound_convert[7] = "-y";
				ffmpegsound_convert[8] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "input_sound.wav";
				ffmpegProcess = new ProcessBuilder(ffmpegsound_convert)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();

				// convert the effect sound to wav
				String[] ffmpegsound_effect = new String[11];
				ffmpegsound_effect[0] = "/data/data/" + packageName + "/ffmpeg";
				ffmpegsound_effect[1] = "-i";
				ffmpegsound_effect[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ effectName + ".MP3";
				ffmpegsound_effect[3] = "-ar";
				ffmpegsound_effect[4] = "44100";
				ffmpegsound_effect[5] = "-ab";
				ffmpegsound_effect[6] = "128k";
				// ffmpeg treats a -vol of 256 as unchanged, so 512 doubles the effect's volume.
				ffmpegsound_effect[7] = "-vol";
				ffmpegsound_effect[8] = "512";
				ffmpegsound_effect[9] = "-y";
				ffmpegsound_effect[10] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "effect_sound.wav";
				ffmpegProcess = new ProcessBuilder(ffmpegsound_effect)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();

				// wait until the effect frames are rendered
				while (!renderProcess.getAlphaState()
						|| !renderProcess.getRGBState()) {
					// Each pass refreshes the alpha and RGB parts and posts a progress message.
					// The loop has no pause, so it posts on every pass until both states are true.
					progressAlpha = totalAlphaP
							- (20 - renderProcess.getAlphaProgress());
					progressRGB = totalRGBP
							- (20 - renderProcess.getRGBProgress());
					msg = Message.obtain();
					msg.arg1 = progressAlpha + progressRGB + progressVideo;
					pro_handler.sendMessage(msg);
				}

				// Every .jpg in the work folder counts as a clip frame, and every .png in the RGB
				// and alpha folders as an effect frame. If any of the three folders is missing,
				// the task ends with "fileNotFound".
				int originalcount = 0, effectcount = 0, alphacount = 0;
				file = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
						+ ObmebexConstant.folderName);
				if (file.exists()) {
					File list[] = file.listFiles();
					for (File f : list) {
						String name = f.getName();
						if (name.endsWith(".jpg")) {
							originalcount = originalcount + 1;
						}
					}
				} else {
					return "fileNotFound";
				}
				file = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
						+ ObmebexConstant.folderName + "/"
						+ ObmebexConstant.effectRGBFolder);
				if (file.exists()) {
					File list[] = file.listFiles();
					for (File f : list) {
						String name = f.getName();
						if (name.endsWith(".png")) {
							effectcount = effectcount + 1;
						}
					}
				} else {
					return "fileNotFound";
				}
				file = new File(ObmebexConstant.FILE_SAVE_PATH + "/"
						+ ObmebexConstant.folderName + "/"
						+ ObmebexConstant.effectAlphaFolder);
				if (file.exists()) {
					File list[] = file.listFiles();
					for (File f : list) {
						String name = f.getName();
						if (name.endsWith(".png")) {
							alphacount = alphacount + 1;
						}
					}
				} else {
					return "fileNotFound";
				}
				paint = new Paint();
				paint.setAntiAlias(true);

				f_no = (progressTime * frame_rate / 1000);
				// The effect is laid over the last frames of the cut clip. The cut ends at the
				// effect start plus the effect length, so this puts the effect at the time the
				// user chose. Example: a 17 s cut at 24 fps gives 408 frames; with 120 effect
				// frames, f_no is 289, the first of the last 120.
				f_no = originalcount
						- Math.min(effectcount, alphacount) + 1;
				// f_no becomes 0 when there is exactly one more effect frame than clip frames. It
				// is then set to 1, since the frames are numbered from 1.
				if (f_no == 0)
					f_no = 1;
				start = 1;
				// With f_no computed as above, f_no plus the effect count is always originalcount
				// + 1, including when f_no was raised from 0. The cap therefore always makes cnt
				// equal to originalcount, the last clip frame.
				int cnt = f_no + Math.min(effectcount, alphacount);
				if (cnt > originalcount)
					cnt = originalcount;
				frame_index = f_no;
				progressRender = 0;
				progressRender1 = 0;
				// With f_no 289 and cnt 408, pValue is 60, firstPass is 348 and start1 is 60. The
				// helper thread covers frames 289 to 347 with effect frames 1 to 59, and this
				// thread covers frames 348 to 408 with effect frames 60 to 120. Progress for both
				// halves is scaled by pValue * 2.
				pValue = (cnt - f_no + 1) / 2;
				// the first half of the frames is overlaid in a second thread
				firstPass = f_no + (cnt - f_no) / 2;
				start1 = firstPass - f_no + 1;
				int frame_index1;
				isOverlayCancelled = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Cleared when the helper starts and set when it ends. The task thread
						// waits on it after its own half.
						isMaskedCompleted = false;
						frame_index = f_no;
						while (frame_index < firstPass
								&& !isProcessCancelled
								&& !isOverlayCancelled) {
							try {
								// Each pass loads clip frame input<frame_index>.jpg, the RGB image
								// effects-<start>.png and the alpha image effect-<start>.png.
								// start counts up from 1 in step with frame_index.
								originalfile = BitmapFactory
										.decodeFile(ObmebexConstant.FILE_SAVE_PATH
												+ "/"
												+ ObmebexConstant.folderName
												+ "/" + "input" + frame_index
												+ ".jpg");
									original = BitmapFactory
									.decodeFile(ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/"
											+ ObmebexConstant.effectRGBFolder
											+ "/"
											+ "effects-"
											+ start + ".png");
								mask = BitmapFactory
										.decodeFile(ObmebexConstant.FILE_SAVE_PATH
												+ "/"
												+ ObmebexConstant.folderName
												+ "/"
												+ ObmebexConstant.effectAlphaFolder
												+ "/"
												+ "effect-"
												+ start + ".png");
								// Example: start 30, a render share of 33 and pValue 60 give 30 ×
								// 33 / 120 = 8.
								progressRender = (int) (start
										* (totalRenderP))
										/ (pValue * 2);
								Message msg = Message.obtain();
								msg.arg1 = progressVideo + progressRender
										+ progressRender1 + progressAlpha
										+ progressRGB;
								pro_handler.sendMessage(msg);
								resultThread = Bitmap.createBitmap(
										originalfile.getWidth(),
										originalfile.getHeight(),
										Bitmap.Config.ARGB_8888);
								int width = originalfile.getWidth();
								int height = originalfile.getHeight();
								// The clip frame and the mask must be the same size. A mismatch
								// throws, is logged below, and leaves that clip frame unchanged.
								if (width != mask.getWidth()
										|| height != mask.getHeight()) {
									throw new IllegalStateException(
											"image size mismatch!");
								}
								int[] pixels = new int[width];
								int[] alpha = new int[width];
								// Example: a mask pixel of 0xFF808080 shifted left 8 bits becomes
								// 0x80808000. Masking keeps 0x80000000, so that effect pixel gets
								// alpha 0x80, about half opaque.
								for (int y = 0; y < height; y++) {
									original.getPixels(pixels, 0, width, 0, y,
											width, 1);
									mask.getPixels(alpha, 0, width, 0, y,
											width, 1);
									for (int x = 0; x < width; x++) {
										// take the alpha from the mask's second byte
										pixels[x] = (pixels[x] & 0x00ffffff)
												| ((alpha[x] << 8) & 0xff000000);
									}
									resultThread.setPixels(pixels, 0, width, 0,
											y, width, 1);
								}
								resultsFinalThread = Bitmap.createBitmap(
										originalfile.getWidth(),
										originalfile.getHeight(),
										Bitmap.Config.ARGB_8888);
								// Draws the clip frame first and the masked effect over it, so the
								// effect's alpha blends it into the clip.
								mCanvas = new Canvas(resultsFinalThread);
								mCanvas.drawBitmap(originalfile, 0, 0, paint);
								mCanvas.drawBitmap(resultThread, 0, 0, paint);
								file = new File(
										ObmebexConstant.FILE_SAVE_PATH
												+ "/"
												+ ObmebexConstant.folderName,
										"/input" + frame_index + ".jpg");
								// Overwrites the same input<N>.jpg it read, at JPEG quality 100.
								// The encoder later finds the composited frame under the original
								// name.
								OutputStream fOut = new FileOutputStream(file);
								resultsFinalThread.compress(
										Bitmap.CompressFormat.JPEG, 100, fOut);
								fOut.flush();
								fOut.close();
							} catch (OutOfMemoryError ome) {
								Log.i("myLog",
										"out of memory error in threadddddd:"
												+ ome.toString());
								isOverlayCancelled = true;

							} catch (Exception e) {
								Log.i("error", e.toString());
							}
							frame_index++;
							start++;

						}
						isMaskedCompleted = true;
					}
				}).start();
				// The task thread overlays the second half here. frame_index1 counts from 0 and is
				// used only to compute progress.
				frame_index1 = 0;
				for (int i = firstPass; i <= cnt; i++) {
					// After a cancel the loop runs to its end without doing any work.
					if (!isProcessCancelled) {
						try {
							originalfile1 = BitmapFactory
									.decodeFile(ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/" + "input" + i + ".jpg");
							original1 = BitmapFactory
									.decodeFile(ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/"
											+ ObmebexConstant.effectRGBFolder
											+ "/"
											+ "effects-"
											+ start1 + ".png");
							mask1 = BitmapFactory
									.decodeFile(ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName
											+ "/"
											+ ObmebexConstant.effectAlphaFolder
											+ "/"
											+ "effect-"
											+ start1 + ".png");
							// Example: frame_index1 30 with a share of 33 and pValue 60 gives 8.
							// Together with the helper's part, the sum approaches the full render
							// share.
							progressRender1 = (int) (frame_index1 * totalRenderP)
									/ (pValue * 2);
							msg = Message.obtain();
							msg.arg1 = progressVideo + progressRender
									+ progressRender1 + progressAlpha
									+ progressRGB;
							pro_handler.sendMessage(msg);
							resultNormal = Bitmap.createBitmap(
									originalfile1.getWidth(),
									originalfile1.getHeight(),
									Bitmap.Config.ARGB_8888);
							int width = originalfile1.getWidth();
							int height = originalfile1.getHeight();
							if (width != mask1.getWidth()
									|| height != mask1.getHeight()) {
								throw new IllegalStateException(
										"image size mismatch!");
							}
							int[] pixels = new int[width];
							int[] alpha = new int[width];
							for (int y = 0; y < height; y++) {
								original1.getPixels(pixels, 0, width, 0, y,
										width, 1);
								mask1.getPixels(alpha, 0, width, 0, y, width, 1);
								for (int x = 0; x < width; x++) {
									// Same alpha transfer as in the helper loop.
									pixels[x] = (pixels[x] & 0x00ffffff)
											| ((alpha[x] << 8) & 0xff000000);
								}
								resultNormal.setPixels(pixels, 0, width, 0, y,
										width, 1);
							}
							resultsFinalNormal = Bitmap.createBitmap(
									originalfile1.getWidth(),
									originalfile1.getHeight(),
									Bitmap.Config.ARGB_8888);
							mCanvas1 = new Canvas(resultsFinalNormal);
							mCanvas1.drawBitmap(originalfile1, 0, 0, paint1);
							mCanvas1.drawBitmap(resultNormal, 0, 0, paint1);
							File file = new File(
									ObmebexConstant.FILE_SAVE_PATH
											+ "/"
											+ ObmebexConstant.folderName,
									"/input" + i + ".jpg");
							OutputStream fOut = new FileOutputStream(file);
							resultsFinalNormal.compress(
									Bitmap.CompressFormat.JPEG, 100, fOut);
							fOut.flush();
							fOut.close();
						} catch (OutOfMemoryError ome) {
							// Out of memory here returns at once. isOverlayCancelled also stops
							// the helper loop.
							isOverlayCancelled = true;
							Log.i("myLog",
									"out of memory error in overlaying...:"
											+ ome.toString());
							return "memoryException";
						} catch (Exception e) {
							Log.i("error", e.toString());
						}

						// Both counters advance after a failed frame too, keeping clip and effect
						// numbers paired.
						start1 = start1 + 1;
						frame_index1++;
					}
				}
				// Waits until the helper thread has finished its half, so its progress is final. Its
				// bitmaps are recycled next, and the encoder needs every frame written first. A helper
				// that ran out of memory left its frames without the effect.
				while(!isMaskedCompleted){}
				// The task thread's own out-of-memory path also sets this flag, but that path has
				// already returned.
				if (isOverlayCancelled)
					return "memoryException";
				progressRender = totalRenderP;
				msg = Message.obtain();
				msg.arg1 = progressAlpha + progressRGB + progressVideo
						+ progressRender;
				pro_handler.sendMessage(msg);
				// Releases the last bitmaps of both halves before encoding starts.
				resultNormal.recycle();
				resultsFinalNormal.recycle();
				resultsFinalThread.recycle();
				resultThread.recycle();
				resultNormal = null;
				resultsFinalNormal = null;
				resultsFinalThread = null;
				resultThread = null;
				System.gc();
				Runtime.getRuntime().gc();
				// After cancel(true), AsyncTask passes the result to onCancelled instead of
				// onPostExecute. The "success" returned on a cancel therefore opens no player.
				if (!isProcessCancelled) {
					// Encodes the composited frames at frame_rate as mpeg4 with the configured
					// bitrate into "temp_" plus the name. The getOutputFile call here sets
					// outputFileName for the mux step and for onPostExecute.
					String[] ffmpegCommand_video = new String[17];
					ffmpegCommand_video[0] = "/data/data/" + packageName
							+ "/ffmpeg";
					ffmpegCommand_video[1] = "-r";
					ffmpegCommand_video[2] = ""
							+ frame_rate;
					ffmpegCommand_video[3] = "-i";
					ffmpegCommand_video[4] = ObmebexConstant.FILE_SAVE_PATH
							+ "/"
							+ ObmebexConstant.folderName
							+ "/"
							+ "input" + "%01d" + ".jpg";
					ffmpegCommand_video[5] = "-aspect";
					ffmpegCommand_video[6] = "3:2";
					ffmpegCommand_video[7] = "-s";
					ffmpegCommand_video[8] = mFrameWidth + "x"
							+ mFrameHeight;
					ffmpegCommand_video[9] = "-vcodec";
					ffmpegCommand_video[10] = "mpeg4";
					ffmpegCommand_video[11] = "-b";
					ffmpegCommand_video[12] = ""
							+ ObmebexConstant.video_bitrate;
					ffmpegCommand_video[13] = "-strict";
					ffmpegCommand_video[14] = "experimental";
					ffmpegCommand_video[15] = "-y";
					ffmpegCommand_video[16] = ObmebexConstant.FILE_SAVE_PATH
							+ "/"
							+ ObmebexConstant.folderName
							+ "/"
							+ "temp_" + getOutputFile();

					ffmpegProcess = new ProcessBuilder(ffmpegCommand_video)
							.redirectErrorStream(true).start();
					reader = new BufferedReader(new InputStreamReader(
							ffmpegProcess.getInputStream()));
					totalVideoSec = 0;
					// Stops reading the log as soon as a cancel is flagged.
					while ((line = reader.readLine()) != null
							&& !isProcessCancelled) {
						try {
							Matcher durMatch = durPattern.matcher(line);
							Matcher timeMatch = timePattern.matcher(line);
							if (timeMatch.find()) {
								double d = Double.parseDouble(timeMatch
										.group(0));
								// Same formula as the export progress, applied to the encoding
								// share.
								progressOthers = (int) ((totalOthersP * (1000 * d)) / totalVideoSec);
								msg = Message.obtain();
								msg.arg1 = progressAlpha + progressRGB
										+ progressVideo + progressRender
										+ progressOthers;
								pro_handler.sendMessage(msg);
							}

							if (durMatch.find()) {
								String g = durMatch.group(0);
								String[] hms = g.split(":");
								tt = Integer.parseInt(hms[0]) * 3600
										+ Integer.parseInt(hms[1]) * 60
										+ Double.parseDouble(hms[2]);
								totalVideoSec = tt * 1000;
							}

						} catch (Exception e) {
							Log.i("myLog", "line2:catch" + e.toString());
						}
					}
					progressOthers = totalOthersP;
					msg = Message.obtain();
					msg.arg1 = progressAlpha + progressRGB
							+ progressVideo + progressRender
							+ progressOthers;
					pro_handler.sendMessage(msg);
					reader.close();
				} else {
					return "success";
				}
				int t = progressTime / 1000;
				float t1 = (float) (progressTime % 1000) / 1000;
				// Example: a start of 13250 ms gives 13 + 0.25 = 13.25 s of delay. A cut of 17250
				// ms gives a video_time of 17.25 s.
				float delay_time = t + t1;
				float video_time = (int) (video_cut_timemilis / 1000.0f)
						+ ((video_cut_timemilis % 1000f) / 1000f);
				// sound mixer part
				String[] ffmpeg_sound_mix = new String[11];
				// sox -M merges the effect and clip WAV files into one multichannel stream. When
				// the effect file is stereo, channels 1–2 hold the effect and 3–4 the clip. delay
				// with two values delays channels 1 and 2, so the effect sound starts at the
				// chosen time. remix 1,3 2,4 mixes each effect channel with a clip channel into
				// stereo.
				ffmpeg_sound_mix[0] = "/data/data/" + packageName + "/sox";
				ffmpeg_sound_mix[1] = "-M";
				ffmpeg_sound_mix[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "effect_sound.wav";
				ffmpeg_sound_mix[3] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "input_sound.wav";
				ffmpeg_sound_mix[4] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "mixsound.wav";
				ffmpeg_sound_mix[5] = "delay";
				ffmpeg_sound_mix[6] = "" + delay_time;
				ffmpeg_sound_mix[7] = "" + (delay_time);
				ffmpeg_sound_mix[8] = "remix";
				ffmpeg_sound_mix[9] = "1,3";
				ffmpeg_sound_mix[10] = "2,4";
				ffmpegProcess = new ProcessBuilder(ffmpeg_sound_mix)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();

				// trim the mixed sound to the video length

				String[] ffmpeg_sound_merged = new String[6];
				ffmpeg_sound_merged[0] = "/data/data/" + packageName + "/sox";
				ffmpeg_sound_merged[1] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "mixsound.wav";
				ffmpeg_sound_merged[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/" + ObmebexConstant.folderName + "/"
						+ "mergedsound.wav";
				// The delay makes the mix longer than the clip whenever the effect sound runs past
				// the clip's end, so the mix is cut to video_time seconds.
				ffmpeg_sound_merged[3] = "trim";
				ffmpeg_sound_merged[4] = "0";
				ffmpeg_sound_merged[5] = "" + video_time;

				ffmpegProcess = new ProcessBuilder(ffmpeg_sound_merged)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();
				String[] ffmpegSoundMergeCommand = new String[17];
				ffmpegSoundMergeCommand[0] = "/data/data/" + packageName
						+ "/ffmpeg";
				ffmpegSoundMergeCommand[1] = "-i";
				// Copies the video stream from the temp file unchanged and adds the trimmed WAV,
				// encoded at 256k. The result is written as MP4 under outputFileName, the path
				// onPostExecute opens.
				ffmpegSoundMergeCommand[2] = ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ "temp_" + outputFileName;
				ffmpegSoundMergeCommand[3] = "-vcodec";
				ffmpegSoundMergeCommand[4] = "copy";
				ffmpegSoundMergeCommand[5] = "-i";
				ffmpegSoundMergeCommand[6] = ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ "mergedsound" + ".wav";
				ffmpegSoundMergeCommand[7] = "-strict";
				ffmpegSoundMergeCommand[8] = "experimental";
				ffmpegSoundMergeCommand[9] = "-b";
				ffmpegSoundMergeCommand[10] = ""
						+ ObmebexConstant.video_bitrate;
				ffmpegSoundMergeCommand[11] = "-f";
				ffmpegSoundMergeCommand[12] = "mp4";
				ffmpegSoundMergeCommand[13] = "-ab";
				ffmpegSoundMergeCommand[14] = "256k";
				ffmpegSoundMergeCommand[15] = "-y";
				ffmpegSoundMergeCommand[16] = ObmebexConstant.FILE_SAVE_PATH
						+ "/"
						+ ObmebexConstant.folderName
						+ "/"
						+ outputFileName;

				ffmpegProcess = new ProcessBuilder(ffmpegSoundMergeCommand)
						.redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(
						ffmpegProcess.getInputStream()));
				while ((line = reader.readLine()) != null) {
					Log.v(LOGTAG, "***" + line + "***");
				}

				reader.close();
			} catch (OutOfMemoryError ome) {
				Log.i("myLog", "out of memory error:" + ome.toString());
				return "memoryException";
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("myLog", "Exception is:" + e.toString());
				return "exception";
			}
			return "success";
		}

		/**
		 * Result bitmaps of the helper thread and of the task thread. They are fields so both can
		 * be recycled after the two loops finish.
		 */
		Bitmap resultThread, resultNormal, resultsFinalThread,
				resultsFinalNormal;
		String cancel_process = "";

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread. isRendering is cleared first so the buttons and back key work
			// again, including the back press that the Ok button of showMsg triggers.
			isRendering = false;
			if (pro_dialog != null)
				pro_dialog.dismiss();
			progressLayout.setVisibility(View.GONE);
			// Destroys the last child process, which by now has usually finished.
			if (ffmpegProcess != null)
				ffmpegProcess.destroy();
			if (result != null && result.equals("success")) {
				// On success: enables save, deletes the temporary files other than the full input
				// and the output on a separate thread, and opens the player on the output path.
				btn_videoedit_save.setEnabled(true);
				isSaved = true;
				btn_videoedit_save
						.setBackgroundResource(R.drawable.save_button);
				new Thread(new Runnable() {
					public void run() {
						bstgreenscreen.deleteTempFiles(
								ObmebexConstant.inputVideoName_full,
								outputFileName);
					}
				}).start();
				Intent videoPlayerActivity = new Intent(VideoeditActivity.this,
						MediaPlayerActivity.class);
				videoPlayerActivity.putExtra("videopath",
						ObmebexConstant.FILE_SAVE_PATH + "/"
								+ ObmebexConstant.folderName + "/"
								+ outputFileName);
				startActivity(videoPlayerActivity);
			} else if (result != null
					&& result.equals("memoryException")) {
				// The message's Ok button calls onBackPressed, which leaves for the effects
				// screen. Meanwhile a thread stops renderProcess and clears the work files.
				showMsg("Not enough memory to process.");
				new Thread(new Runnable() {
					public void run() {
						if (renderProcess != null) {
							renderProcess.stopProcessing();
						}
						if (bstgreenscreen != null) {
							bstgreenscreen.deleteFolders();
							bstgreenscreen.deleteFiles("");
						}
					}
				}).start();
			} else if (result != null
					&& result.equals("fileNotFound")) {
				showMsg("File not found, Either File has been deleted.");
				new Thread(new Runnable() {
					public void run() {
						if (renderProcess != null) {
							renderProcess.stopProcessing();
						}
						if (bstgreenscreen != null) {
							bstgreenscreen.deleteFolders();
							bstgreenscreen.deleteFiles("");
						}
					}
				}).start();
			}
		}
	}

	public class MyEffectThread implements Runnable {

		Bitmap results;
		int i;

		/**
		 * Holds a bitmap and a frame number. run writes the bitmap to input<index>.jpg in the work
		 * folder at JPEG quality 95 and prints any write error.
		 */
		MyEffectThread(Bitmap bitmap, int index) {
			results = bitmap;
			i = index;
		}

		public void run() {
			File file = new File(
					ObmebexConstant.FILE_SAVE_PATH + "/"
							+ ObmebexConstant.folderName,
					"/input" + i + ".jpg");
			OutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				results.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void showMsg(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(msg);
		// Not cancelable, so only Ok closes it, and that calls onBackPressed.
		alertbox.setCancelable(false);
		alertbox.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						onBackPressed();
					}
				});
		alertbox.show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The retriever exists only on the API 10+ path, so it is null on older devices.
		if (retriever != null) {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The "saveSate" key is spelled the same in onCreate. progressTime is saved under
		// "frame_position" and restored into both progressTime and frame_position.
		savedInstanceState.putBoolean("saveSate", true);
		savedInstanceState.putInt("frame_position", progressTime);
		savedInstanceState.putString("filename", outputFileName);
		savedInstanceState.putBoolean("isSaved", isSaved);
	}

	protected void startEditor() {
		// Old-API path only. Resetting the flags makes onPrepared treat the next prepare as the
		// first.
		m_fFirstSeek = true;
		m_fMediaPlayerPrepared = false;
		m_fMediaPlayerSeeking = false;

		prepareMediaPlayer();
	}

	protected void prepareMediaPlayer() {

		if (m_fileSource != null) {

			try {
				// Prepare media player
				m_oVideoView.setZOrderMediaOverlay(true);
				m_oVideoView.setOnPreparedListener(this);
				m_oVideoView.setVideoPath(m_fileSource.getAbsolutePath());
			} catch (Exception ex) {
				Log.i("myLog", "preparemediaplyare:" + ex.toString());
			}

		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the VideoView shows no error dialog of its
		// own.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		// Only the first prepare after a reset stores the player and its seek listener, then
		// applies a seek that was waiting for the player.
		if (!m_fMediaPlayerPrepared) {
			m_fMediaPlayerPrepared = true;
			m_oMediaPlayer = mediaPlayer;
			m_oMediaPlayer.setOnSeekCompleteListener(this);

			if (m_iPendingSeekToMs >= 0) {

				seekTo(m_iPendingSeekToMs);

			}

		}

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (m_oVideoView != null) {
		}
	}

	protected void releaseMediaPlayer() {

		if (m_oVideoView != null) {
			// Stops VideoView playback and releases the stored player. The flags are then reset so
			// the next prepare repeats the first-time setup.
			m_oVideoView.stopPlayback();
		}

		if (m_oMediaPlayer != null) {
			m_oMediaPlayer.setOnSeekCompleteListener(null);
			m_oMediaPlayer.release();
			m_oMediaPlayer = null;
		}

		m_fMediaPlayerSeeking = false;
		m_fMediaPlayerPrepared = false;
		m_fFirstSeek = true;

	}

	protected void cancelMediaPlayerSeekTo() {

		// Cancels a seek task that has not finished, so an older seek cannot land after a newer
		// one.
		if (m_oMediaPlayerSeekTo != null
				&& m_oMediaPlayerSeekTo.getStatus() != AsyncTask.Status.FINISHED) {
			m_oMediaPlayerSeekTo.cancel(true);
			m_oMediaPlayerSeekTo = null;
		}
	}

	public void seekTo(int position) {

		Log.i("myLog", "seekto called:");
		MediaPlayerSeekTo seekTask;

		// Each call clears any pending seek, cancels the previous task and starts a new one, so
		// quick drags leave only the latest position.
		m_iPendingSeekToMs = -1;
		m_fSeeking = true;

		Integer[] positions;

		cancelMediaPlayerSeekTo();

		seekTask = new MediaPlayerSeekTo();
		positions = new Integer[] { position };
		m_oMediaPlayerSeekTo = (MediaPlayerSeekTo) seekTask.execute(positions);

	}

	protected class MediaPlayerSeekTo extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer[] parameters) {

			try {
				// Calls VideoView.seekTo on a background thread, and any exception is ignored.
				m_oVideoView.seekTo(parameters[0]);

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

}
