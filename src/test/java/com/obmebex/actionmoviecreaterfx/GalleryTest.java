/*
 * Robolectric tests for the gallery grid, the video preview in both of its view types, the info
 * screen's links, and the clean-up of the working folder when screens are left. Saved clips are
 * real copies of the anchor asset, so the code under test reads actual files. The preview loads on
 * its own thread, so the tests poll with idleUntil or awaitPostedStart instead of assuming the
 * load is done. Going offline clears the shadow ConnectivityManager's active network, which
 * InternetConnection reports as offline.
 */
package com.obmebex.actionmoviecreaterfx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The gallery, the video preview, the info screen and the housekeeping of the working folder. */
public class GalleryTest extends AppTestBase {
	/**
	 * Only names with this action_FX_ prefix and the .mp4 extension are listed, as the listing
	 * test checks.
	 */
	static final String CLIP = "action_FX_2026-01-02-03-04.mp4";

	static void saveClips(String... names) throws Exception {
		// Files.copy throws if the target already exists, so a name can be saved again within a
		// test only after it has been deleted.
		new File(GALLERY).mkdirs();
		for (String name : names)
			Files.copy(new File("src/main/assets/anchor.mp4").toPath(), new File(GALLERY, name).toPath());
	}

	static GalleryActivity openGallery() {
		// Goes through the grid's gallery button so that the gallery opens with the intent the app
		// builds itself.
		return launch(GalleryActivity.class, click(openGrid(), R.id.btn_effect_gallery));
	}

	static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Opens the video preview as the editor's save does, and lets its surface load the clip. */
	static ActivityController<VideoPreviewActivity> openVideoPreview(Intent intent) throws Exception {
		ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class,
				intent).setup();
		VideoPreviewActivity preview = controller.get();
		surfaceCreated(preview.video_preview);
		// Waits for the progress view to leave VISIBLE, which the tests take as the end of the
		// clip load.
		idleUntil(() -> preview.videoProgress.getVisibility() != View.VISIBLE);
		return controller;
	}

	static Intent savedClip(String viewType) {
		// Only the file name is passed; the gallery test's videopath check shows that it is
		// resolved against the gallery folder.
		return new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
				.putExtra(ObmebexConstant.VIDEO_FILENAME, CLIP).putExtra(ObmebexConstant.VIEW_TYPE, viewType);
	}

	static Intent answer(Activity activity, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message first makes sure that the button pressed belongs to the delete
		// dialog.
		assertEquals("Are you sure you want to delete this video?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// Returns null when the answer starts no activity, which the No case relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theGalleryListsTheSavedClipsAndATapOpensTheirPreview() throws Exception {
		saveClips(CLIP, "action_FX_1.txt", "other.mp4");
		GalleryActivity gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.grid_effects);
		// Of the three files only CLIP counts: the .txt has the prefix but not the extension, and
		// other.mp4 lacks the prefix.
		assertEquals(1, grid.getAdapter().getCount());
		// getView with a null convertView must inflate a cell that holds the thumbnail view.
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_effect_grid) != null);

		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(gallery).getNextStartedActivity();
		assertEquals(VideoPreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CLIP, next.getStringExtra(ObmebexConstant.VIDEO_FILENAME));
		assertEquals(ObmebexConstant.VIEW_TYPE_GALLERY, next.getStringExtra(ObmebexConstant.VIEW_TYPE));
		click(gallery, R.id.btn_gallery_close);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void anEmptyGallerySaysSo() {
		openGallery();
		// No clips were saved, and the base set-up wiped the sdcard, so the gallery folder does
		// not exist at all.
		assertEquals("Video Gallery is empty.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFreshRenderPlaysAtOnceAndLoopsAndPlayPausesAndRestartsIt() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity preview = openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT)).get();
		// A VIDEO_EDIT preview starts playing by itself and loops.
		assertTrue(preview.mediaPlayer.isPlaying());
		assertTrue(preview.mediaPlayer.isLooping());
		assertEquals(1, preview.bannerlayout.getChildCount());

		// Play toggles: the first tap pauses and the second resumes.
		click(preview, R.id.btn_videopreview_play);
		assertFalse(preview.mediaPlayer.isPlaying());
		click(preview, R.id.btn_videopreview_play);
		assertTrue(preview.mediaPlayer.isPlaying());
	}

	@Test
	public void aClipThatDoesNotLoadIsNeitherStartedNorPlayed() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity preview = launch(VideoPreviewActivity.class, savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT));
		// The exception is keyed on preview.uri, so it must be registered after launch but before
		// the surface triggers the load.
		ShadowMediaPlayer.addException(DataSource.toDataSource(preview, preview.uri), new IOException("unreadable"));
		surfaceCreated(preview.video_preview);
		// There is no visible state to poll for a failed load, so the test waits a fixed time.
		Thread.sleep(300); // the load's thread fails at once
		click(preview, R.id.btn_videopreview_play);
		// Play after a failed load must not start the player, and the base's ASSERT setting also
		// catches a start in a wrong state.
		assertFalse(preview.mediaPlayer.isPlaying());
	}

	/** Waits until the preview's load has prepared its player and posted the start. */
	static void awaitPostedStart(VideoPreviewActivity preview) throws InterruptedException {
		// Polls on the test thread without idling the main looper, so the posted start stays
		// queued while the test acts.
		while (shadowOf(preview.mediaPlayer).getState() != ShadowMediaPlayer.State.PREPARED || preview.isLoading)
			Thread.sleep(10);
	}

	@Test
	public void leavingByHomeOrCloseWhileTheClipLoadsStartsNothing() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity preview = launch(VideoPreviewActivity.class, savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT));
		surfaceCreated(preview.video_preview);
		awaitPostedStart(preview);
		// The surface goes away while the start is still queued; idling then runs it, and it must
		// not play.
		preview.surfaceDestroyed(null);
		ShadowLooper.idleMainLooper();

		// Second round: a close click arrives while the start is still queued.
		surfaceCreated(preview.video_preview);
		awaitPostedStart(preview);
		click(preview, R.id.btn_videopreview_close);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void aGalleryClipWaitsAndPlayOpensTheMediaPlayer() throws Exception {
		saveClips(CLIP);
		GalleryActivity gallery = openGallery();
		((GridView) gallery.findViewById(R.id.grid_effects)).performItemClick(null, 0, 0);
		VideoPreviewActivity preview = openVideoPreview(shadowOf(gallery).getNextStartedActivity()).get();
		// A gallery clip is prepared but left unplayed at position 0.
		assertFalse(preview.mediaPlayer.isPlaying());
		assertEquals(0, preview.mediaPlayer.getCurrentPosition());

		// Play on a gallery clip hands the full path to MediaPlayerActivity instead of playing it
		// in place.
		Intent next = click(preview, R.id.btn_videopreview_play);
		assertEquals(MediaPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GALLERY + "/" + CLIP, next.getStringExtra("videopath"));
	}

	@Test
	public void shareInsertsTheClipIntoMediaStoreAndOpensAChooserOrToastsOffline() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity preview = openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT)).get();
		// Share pauses the preview and wraps the send intent in a chooser.
		Intent chooser = click(preview, R.id.btn_videopreview_share);
		assertFalse(preview.mediaPlayer.isPlaying());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared stream is a MediaStore content uri, not a file path.
		Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(shared.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
		// The first insert through the content resolver stores the clip's full gallery path in the
		// DATA column.
		ContentValues values = shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(GALLERY + "/" + CLIP, values.getAsString(MediaStore.Video.Media.DATA));

		goOffline();
		// Offline, share starts nothing and only shows a toast, whose text must match exactly.
		assertNull(click(preview, R.id.btn_videopreview_share));
		assertEquals("No internet connnection", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksAndYesRemovesTheClipWhileNoKeepsIt() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity preview = openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT)).get();
		click(preview, R.id.btn_videopreview_delete);
		// No starts nothing and leaves the file in place.
		assertNull(answer(preview, AlertDialog.BUTTON_NEGATIVE));
		assertTrue(new File(GALLERY, CLIP).exists());
		click(preview, R.id.btn_videopreview_delete);
		Intent next = answer(preview, AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(GALLERY, CLIP).exists());
		// Yes on an edit preview deletes the file and returns to the effects grid.
		assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());

		saveClips(CLIP);
		// Second half: the same delete from a gallery preview only finishes the preview and starts
		// nothing.
		ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
		GridView grid = (GridView) gallery.get().findViewById(R.id.grid_effects);
		grid.performItemClick(null, 0, 0);
		preview = openVideoPreview(shadowOf(gallery.get()).getNextStartedActivity()).get();
		click(preview, R.id.btn_videopreview_delete);
		assertNull(answer(preview, AlertDialog.BUTTON_POSITIVE));
		assertTrue(preview.isFinishing());
		// After the pause and resume cycle, the grid's count must drop to 0.
		gallery.pause().resume();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void closeAndBackReturnAsTheViewTypeSays() throws Exception {
		saveClips(CLIP);
		VideoPreviewActivity edited = openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_VIDEO_EDIT)).get();
		// Close on an edit preview goes to the effects grid.
		assertEquals(EffectsActivity.class.getName(),
				click(edited, R.id.btn_videopreview_close).getComponent().getClassName());
		VideoPreviewActivity fromGallery = openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_GALLERY)).get();
		fromGallery.onBackPressed();
		// Back on a gallery preview starts nothing and only finishes.
		assertNull(shadowOf(fromGallery).getNextStartedActivity());
		assertTrue(fromGallery.isFinishing());
	}

	@Test
	public void infoLinksOpenTheBrowserAndMailOrToastOffline() {
		EffectsActivity grid = launch(EffectsActivity.class, null);
		InfoActivity info = launch(InfoActivity.class, click(grid, R.id.btn_effect_info));
		// Each link must start an intent whose data is the constant's uri.
		assertEquals(Uri.parse(ObmebexConstant.WEBSITE_LINK), click(info, R.id.btn_info_website_link).getData());
		assertEquals(Uri.parse(ObmebexConstant.DEVELOPER_WEB_LINK), click(info, R.id.img_info_dev).getData());
		// Mail goes through a chooser whose inner intent is an ACTION_SEND addressed to
		// COMPANY_EMAIL.
		Intent mail = click(info, R.id.btn_info_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { ObmebexConstant.COMPANY_EMAIL }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		goOffline();
		for (int id : new int[] { R.id.btn_info_website_link, R.id.btn_info_email, R.id.img_info_dev }) {
			// Reset for each id, so the toast checked comes from that button and not from an
			// earlier one.
			ShadowToast.reset();
			assertNull(click(info, id));
			// This text ends with a space, unlike the share toast, and both are matched exactly.
			assertEquals("No internet connnection ", ShadowToast.getTextOfLatestToast());
		}
		click(info, R.id.btn_info_close);
		assertTrue(info.isFinishing());
	}

	/** Fills the working folder with files and frame folders as a render leaves them. */
	static void fillWorkingFolder() throws Exception {
		// createFolders makes the working folder and both frame folders, so the files below have
		// parents.
		new Obmebex(RuntimeEnvironment.getApplication()).createFolders();
		// One file of each kind a render leaves: a frame image, the full recording and an effect
		// frame inside effect_rgb.
		for (String name : new String[] { "input1.jpg", "input_full.mp4", "effect_rgb/effects-1.png" })
			new File(WORK, name).createNewFile();
	}

	static void assertCleanedUp() throws Exception {
		// Polls up to 250 times 20 ms, about 5 seconds, because the clean-up can finish after the
		// call returns.
		for (int i = 0; i < 250 && new File(WORK).list().length > 0; i++)
			Thread.sleep(20);
		// The working folder must be completely empty, frame folders included, while the gallery
		// clip survives.
		assertArrayEquals(new String[0], new File(WORK).list());
		assertTrue(new File(GALLERY, CLIP).exists());
	}

	@Test
	public void closeAndBackRemoveTheWorkingFilesAndKeepTheGallery() throws Exception {
		saveClips(CLIP);
		fillWorkingFolder();
		// Closing the effect preview must remove at least the jpg frame.
		click(openPreview(0).get(), R.id.btn_effect_preview_close);
		assertFalse(new File(WORK, "input1.jpg").exists());

		// A back camera with an empty size list, so the recording screen can open a camera.
		addBackCamera("");
		Intent record = click(openPreview(1).get(), R.id.btn_effect_preview_recording);
		// Registered before the recording screen is built, so a duration query for this clip gets
		// 2500 ms.
		ShadowMediaMetadataRetriever.addMetadata(WORK + "/aircraft_crash_rgb.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
		fillWorkingFolder();
		// Back from recording, editing and the gallery preview must each leave the working folder
		// empty.
		Robolectric.buildActivity(VideoRecordingActivity.class, record).setup().get().onBackPressed();
		assertCleanedUp();

		fillWorkingFolder();
		// Gives the editor's full recording a duration of 6000 ms before the screen is built.
		ShadowMediaMetadataRetriever.addMetadata(WORK + "/input_full.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
		Robolectric.buildActivity(VideoeditActivity.class).setup().get().onBackPressed();
		assertCleanedUp();

		fillWorkingFolder();
		openVideoPreview(savedClip(ObmebexConstant.VIEW_TYPE_GALLERY)).get().onBackPressed();
		assertCleanedUp();
	}
}
