/*
 * Drives recording, rendering, saving and playback under Robolectric, while real ffmpeg processes
 * write the camera's clip and inspect the rendered file. openRecording adds a back camera, opens
 * the first effect's preview and registers the effect clip's duration, then opens the recording
 * screen. record clicks record, writes a clip at the recorder's output path and waits until frame
 * extraction ends. openEditor runs both steps, lets time pass, and clicks again to reach the
 * editor. render plays the edit until its background task finishes.
 */
package com.obmebex.actionmoviecreaterfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Record, render, save and play, from a free effect's preview, with real ffmpeg and sox. */
public class MovieTest extends AppTestBase {
	/**
	 * The recorded clip's path in the working folder; a frame registered under this path is what
	 * the editor's seek preview shows.
	 */
	static final String RECORDING = WORK + "/" + ObmebexConstant.inputVideoName_full;

	/**
	 * Takes the "duration=" line from probe, in seconds, and rounds it to milliseconds, e.g.
	 * "duration=2.5" gives "2500"; the metadata shadow only knows durations it is given.
	 */
	static String durationMs(String file) throws Exception {
		String seconds = probe(file, "format=duration").replace("duration=", "");
		return "" + Math.round(Double.parseDouble(seconds) * 1000);
	}

	/** Opens recording from the preview of the first effect; the camera's sizes exceed 720x480 once. */
	static ActivityController<VideoRecordingActivity> openRecording() throws Exception {
		// Only 1280x720 is larger than 720x480; the first test expects 640x480 to be the size
		// chosen.
		addBackCamera("1280x720,640x480,320x240");
		EffectPreviewActivity preview = openPreview(0).get();
		surfaceCreated(preview.effect_preview);
		// Registers the bundled effect clip's real duration under its copy in the working folder;
		// the recording screen reads this as the effect length, 2500 ms in the first test.
		ShadowMediaMetadataRetriever.addMetadata(WORK + "/aircraft_attack_rgb.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs("src/main/assets/aircraft_attack_rgb.mp4"));
		// click returns the Intent the preview started, so the recording screen gets the preview's
		// extras.
		ActivityController<VideoRecordingActivity> controller = Robolectric.buildActivity(
				VideoRecordingActivity.class, click(preview, R.id.btn_effect_preview_recording)).setup();
		// The camera view's surface is marked created only once the activity is set up.
		surfaceCreated(controller.get().cameraView);
		return controller;
	}

	/** Starts recording and writes the clip the camera would, a green picture with stereo sound. */
	static void record(VideoRecordingActivity recording) throws Exception {
		// Starting recording sets the output path that the next line reads.
		click(recording, R.id.btn_videorecording_record);
		String path = shadowOf(recording.recorder).getOutputPath();
		// Writes a 6 s, 640x480, 24 fps clip in colour 0x20A020 (the green checked later), with a
		// 500 Hz stereo tone, as baseline H.264 and AAC. It goes to the recorder's own path, where
		// later steps look for the recording.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
				"color=c=0x20A020:s=640x480:r=24:d=6", "-f", "lavfi", "-i", "sine=f=500:d=6", "-ac", "2",
				"-c:v", "libx264", "-profile:v", "baseline", "-pix_fmt", "yuv420p", "-c:a", "aac", "-y", path)
				.inheritIO().start();
		// A failed encode would leave no clip and cause failures far from here.
		assertEquals(0, ffmpeg.waitFor());
		// The duration can only be measured once the file exists.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs(path));
		// Extraction runs in the background; waiting for both flags makes later frame counts and
		// the editor's render process predictable.
		idleUntil(() -> recording.renderProcess != null && recording.renderProcess.getRGBState()
				&& recording.renderProcess.getAlphaState());
	}

	static VideoeditActivity openEditor() throws Exception {
		VideoRecordingActivity recording = openRecording().get();
		record(recording);
		// Four seconds pass the 2500 ms effect length, so the next click stops recording instead
		// of warning "Video too short", as the first test shows.
		shadowMainLooper().idleFor(Duration.ofSeconds(4));
		Intent next = click(recording, R.id.btn_videorecording_record);
		return Robolectric.buildActivity(VideoeditActivity.class, next).setup().visible().get();
	}

	@Test
	public void recordingRunsUntilTheEffectsLengthAndAFrameExtractionThenOpensTheEditor() throws Exception {
		VideoRecordingActivity recording = openRecording().get();
		assertEquals(640, VideoData.getFrameWidth());
		assertEquals(480, VideoData.getFrameHeight());
		// This comes from the duration registered in openRecording.
		assertEquals(2500, VideoData.getEffectVideoLength());
		assertTrue(new File(WORK + "/aircraft_attack_alpha.mp4").exists());
		assertTrue(new File(WORK + "/aircraft_attack.MP3").exists());

		record(recording);
		ShadowMediaRecorder recorder = shadowOf(recording.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(640, recorder.getVideoWidth());
		Chronometer chronometer = (Chronometer) recording.findViewById(R.id.chronometer1);
		// After one second, below the effect length, the chronometer is red. A stop click then
		// only shows a toast and the recorder keeps running.
		shadowMainLooper().idleFor(Duration.ofSeconds(1));
		assertEquals(Color.RED, chronometer.getCurrentTextColor());
		click(recording, R.id.btn_videorecording_record);
		assertEquals("Video too short", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

		RenderingProcess frames = recording.renderProcess;
		assertEquals(20, frames.getRGBProgress());
		assertEquals(20, frames.getAlphaProgress());
		File[] pngs = new File(WORK + "/" + ObmebexConstant.effectRGBFolder).listFiles();
		assertEquals(60, pngs.length);
		assertEquals(60, new File(WORK + "/" + ObmebexConstant.effectAlphaFolder).list().length);
		// The extracted frames must match the chosen 640x480 recording size.
		Bitmap frame = BitmapFactory.decodeFile(pngs[0].getPath());
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());

		// Three more seconds make four in all, past 2500 ms, so the chronometer turns green and
		// the next click leads on.
		shadowMainLooper().idleFor(Duration.ofSeconds(3));
		assertEquals(Color.GREEN, chronometer.getCurrentTextColor());
		Intent next = click(recording, R.id.btn_videorecording_record);
		assertEquals(VideoeditActivity.class.getName(), next.getComponent().getClassName());
		// The editor gets the same RenderingProcess through a static field, not through the
		// intent.
		assertEquals(frames, VideoeditActivity.renderProcess);
		assertTrue(recording.isFinishing());
	}

	@Test
	public void withoutABackCameraRecordingSaysSoAndCloses() {
		// No back camera is added here, and the duration is given as a literal, so no clip has to
		// be probed.
		Intent record = click(openPreview(0).get(), R.id.btn_effect_preview_recording);
		ShadowMediaMetadataRetriever.addMetadata(WORK + "/aircraft_attack_rgb.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
		VideoRecordingActivity recording = launch(VideoRecordingActivity.class, record);
		surfaceCreated(recording.cameraView);
		assertEquals("Camera is not available!", ShadowToast.getTextOfLatestToast());
		assertTrue(recording.isFinishing());
	}

	@Test
	public void aPauseReleasesTheCameraAndResumeOpensItAgainForTheRecorder() throws Exception {
		ActivityController<VideoRecordingActivity> controller = openRecording();
		// The camera is released on pause and opened again on resume; the recorder must hold the
		// open one.
		controller.pause().resume();
		record(controller.get());
		assertFalse(shadowOf(shadowOf(controller.get().recorder).getCamera()).isReleased());
	}

	/** A recorder that fails to start, as with a video size the device does not support. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			// The screen has to catch this exception, or the test fails before it can check the
			// recording flag.
			throw new RuntimeException("start failed");
		}
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void aRecorderThatFailsToStartLeavesTheScreenNotRecording() throws Exception {
		VideoRecordingActivity recording = openRecording().get();
		click(recording, R.id.btn_videorecording_record);
		assertFalse(recording.recording);
	}

	/**
	 * Sends down at x 0, then move and up at x dx, all at y 10, and runs the looper so layout and
	 * seek work finish before any assertion.
	 */
	static void drag(View handle, float dx) {
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 10, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Plays the render through and returns the screen it opened. */
	static Intent render(VideoeditActivity editor) throws Exception {
		// Play starts the background render; getNextStartedActivity then gives the player's
		// Intent, or null when the render opened nothing.
		click(editor, R.id.btn_videoedit_play);
		idleUntil(() -> editor.processVideo.getStatus() == AsyncTask.Status.FINISHED);
		return shadowOf(editor).getNextStartedActivity();
	}

	/** The RGB colour of one pixel of the clip's frame at the given second. */
	static int pixel(String clip, double second, int x, int y) throws Exception {
		// Seeks to the given second, takes one frame cropped to the 1x1 pixel at (x, y), and
		// writes its three rgb24 bytes to standard output.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "" + second, "-i", clip, "-frames:v", "1",
				"-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
		byte[] rgb = p.getInputStream().readAllBytes();
		// & 255 turns Java's signed bytes back into 0..255.
		return Color.rgb(rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);
	}

	static void assertNear(int expected, int actual) {
		// Sums the channel differences. Under 60 allows for lossy encoding, e.g. 0x20A020 against
		// 0x229E1F gives 2+2+1 = 5.
		int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected), d < 60);
	}

	@Test
	public void theHandlePlacesTheEffectAndPlayRendersItOverTheRecordingIntoThePlayer() throws Exception {
		VideoeditActivity editor = openEditor();
		int strip = editor.stripWidth;
		View handle = editor.image_thumb;
		// The handle's width is the effect's share of the strip: with a 600 px strip and a 6000 ms
		// recording, 600 * 2500 / 6000 = 250 px.
		assertEquals((int) (strip * 2500f / editor.duration), handle.getWidth());

		// Repeats the editor's integer steps for a drag of a third of the strip: with strip 600
		// and duration 6000, (200 * 6000) / 600 = 2000 ms.
		int start = (int) ((strip / 3) * editor.duration) / strip;
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.MAGENTA);
		// Frames are keyed in microseconds, so start * 1000 is where the editor's seek must look
		// for the magenta frame.
		ShadowMediaMetadataRetriever.addFrame(RECORDING, start * 1000L, frame);
		drag(handle, strip / 3);
		assertEquals(start, editor.progressTime);
		assertEquals(Color.MAGENTA, ((BitmapDrawable) editor.videoFrame.getDrawable()).getBitmap().getPixel(0, 0));
		// The label holds whole seconds after "00:0", which only matches while start is under 10
		// s.
		assertEquals("00:0" + start / 1000, editor.txt_videoedit_seconds.getText().toString());
		// A drag of the full strip overshoots. The left margin stops at strip minus handle width,
		// so the effect ends within the recording.
		drag(handle, strip);
		assertEquals(strip - handle.getWidth(), ((LinearLayout.LayoutParams) handle.getLayoutParams()).leftMargin);
		start = editor.progressTime;
		// progressTime must survive a save and restore into a new editor.
		Bundle saved = new Bundle();
		editor.onSaveInstanceState(saved);
		assertEquals(start, Robolectric.buildActivity(VideoeditActivity.class).setup(saved).get().progressTime);

		Intent player = render(editor);
		assertEquals(View.GONE, editor.progressLayout.getVisibility());
		assertEquals("100 %", editor.progressingText.getText().toString());
		// The output name is action_FX_ followed by four digits and four groups of two digits.
		assertTrue(editor.outputFileName.matches("action_FX_\\d{4}(-\\d\\d){4}\\.mp4"));
		String output = WORK + "/" + editor.outputFileName;
		assertEquals(output, player.getStringExtra("videopath"));
		// Width and height print as N/A for the audio stream; removing those lines leaves sizes
		// only on the video stream.
		assertEquals("codec_type=video\nwidth=640\nheight=480\ncodec_type=audio",
				probe(output, "stream=codec_type,width,height").replaceAll("\n(width|height)=N/A", ""));
		int effect = Color.rgb(229, 45, 45), green = Color.rgb(32, 160, 32);
		// One second into the effect, the centre shows the effect's colour while a corner keeps
		// the recording's green; a second before the start, the centre is still green.
		assertNear(effect, pixel(output, start / 1000.0 + 1, 320, 240));
		assertNear(green, pixel(output, start / 1000.0 + 1, 10, 10));
		assertNear(green, pixel(output, start / 1000.0 - 1, 320, 240));

		MediaPlayerActivity playing = launch(MediaPlayerActivity.class, player);
		assertEquals(output, shadowOf(playing.mediaplayer_video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(playing.mediaplayer_video).getCurrentVideoState());
	}

	@Test
	public void theRecordersDurationOrSizeLimitStopsTheRecording() throws Exception {
		// Each info code gets a fresh recording screen.
		int[] limits = { MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED,
				MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED };
		for (int what : limits) {
			VideoRecordingActivity recording = openRecording().get();
			record(recording);
			ShadowMediaRecorder recorder = shadowOf(recording.recorder);
			assertEquals(15000, recorder.getMaxDuration());
			assertEquals(25000000L, recorder.getMaxFileSize());
			// Calls the recorder's info listener directly, as the framework does when a limit is
			// reached.
			recorder.getInfoListener().onInfo(recording.recorder, what, 0);
			Intent next = shadowOf(recording).getNextStartedActivity();
			assertEquals(VideoeditActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void saveCopiesTheRenderIntoTheGalleryAndOpensItsPreview() throws Exception {
		VideoeditActivity editor = openEditor();
		// Save stays disabled until a render has finished.
		assertFalse(editor.btn_videoedit_save.isEnabled());
		render(editor);
		Intent next = click(editor, R.id.btn_videoedit_save);
		// The gallery copy keeps both the video and the audio stream.
		assertEquals("codec_type=video\ncodec_type=audio",
				probe(GALLERY + "/" + editor.outputFileName, "stream=codec_type"));
		assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(editor.outputFileName, next.getStringExtra(ObmebexConstant.VIDEO_FILENAME));
		assertEquals(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT, next.getStringExtra(ObmebexConstant.VIEW_TYPE));
	}

	@Test
	public void closeWhileRenderingCancelsAndEndsTheChildProcess() throws Exception {
		VideoeditActivity editor = openEditor();
		click(editor, R.id.btn_videoedit_play);
		// Waiting for the child process makes sure close interrupts a running render.
		idleUntil(() -> editor.ffmpegProcess != null);
		Process child = editor.ffmpegProcess;
		click(editor, R.id.btn_videoedit_close);
		assertTrue(editor.processVideo.isCancelled());
		assertEquals(View.GONE, editor.progressLayout.getVisibility());
		// The child must end soon after close.
		assertTrue(child.waitFor(10, TimeUnit.SECONDS));
		idleUntil(() -> editor.processVideo.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(null, shadowOf(editor).getNextStartedActivity());
		// A cancelled render leaves no output file in the working folder.
		for (String name : new File(WORK).list())
			assertFalse(name, name.startsWith("action_FX_"));
	}

	@Test
	public void aFailedRenderOpensNoPlayerAndAMissingWorkingFolderEndsInFileNotFound() throws Exception {
		VideoeditActivity editor = openEditor();
		RenderingProcess frames = VideoeditActivity.renderProcess;
		// Without a RenderingProcess the render opens no player, and save stays disabled.
		VideoeditActivity.setRenderingProcess(null);
		assertEquals(null, render(editor));
		assertFalse(editor.btn_videoedit_save.isEnabled());

		VideoeditActivity.setRenderingProcess(frames);
		// Deleting the working folder makes the render fail with a dialog; its neutral button goes
		// back to the effects grid and finishes the editor.
		delete(new File(WORK));
		assertEquals(null, render(editor));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File not found, Either File has been deleted.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}
}
