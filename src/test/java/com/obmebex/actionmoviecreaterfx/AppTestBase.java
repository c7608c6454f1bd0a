package com.obmebex.actionmoviecreaterfx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.obmebex.actionmoviecreaterfx.inapppurchase.IabHelper;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Shared set-up of the app's tests: storage, media, camera and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
	static final String WORK = SDCARD + "/" + ObmebexConstant.folderName;
	static final String GALLERY = SDCARD + "/" + ObmebexConstant.galleryPath + "/" + ObmebexConstant.galleryFolder;

	@Before
	public void setUpStorageAndMedia() {
		delete(SDCARD);
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SDCARD.getPath()));
		IabHelper.setAnswerPaid(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A player call in a state that Android's MediaPlayer does not allow fails the test.
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
		// Native graphics aborts now and then when its first file decode runs on the app's threads: decode one here.
		BitmapFactory.decodeFile("src/main/res/drawable/buy_button.png");
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Registers a back camera whose video sizes are the given list, "" for none. */
	static void addBackCamera(String videoSizes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		if (!videoSizes.isEmpty())
			parameters.set("video-size-values", videoSizes);
		camera.setParameters(parameters);
		camera.release();
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Goes from the start screen's Go to the effects grid. */
	static EffectsActivity openGrid() {
		return launch(EffectsActivity.class, click(Robolectric.setupActivity(MainActivity.class), R.id.btn_start_go));
	}

	/** Goes from the start screen through the effects grid to the preview of the effect at position. */
	static ActivityController<EffectPreviewActivity> openPreview(int position) {
		EffectsActivity grid = openGrid();
		((GridView) grid.findViewById(R.id.grid_effects)).performItemClick(null, position, position);
		return Robolectric.buildActivity(EffectPreviewActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
	}

	/** What ffprobe reads of a media file's streams, as key=value lines. */
	static String probe(String file, String entries) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of",
				"default=noprint_wrappers=1", file).redirectErrorStream(true).start();
		return new String(p.getInputStream().readAllBytes()).trim();
	}

	/** Runs the main looper until the condition holds, as the app would while its threads work. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		while (!done.getAsBoolean()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Drives the surface callbacks of a SurfaceView as the display would. */
	static void surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
		}
	}
}
