/*
 * Robolectric tests that drive the effects grid and the effect preview as a user would, built on
 * the base set-up. The grid test clicks five sample positions and checks the pack type, clip and
 * display name that each one passes on. The sound test follows the two Obmebex players of
 * EffectsActivity. The preview tests register a back camera with chosen video sizes and replay
 * surface callbacks, then inspect the clip in the working folder, the players and the banner.
 */
package com.obmebex.actionmoviecreaterfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.GridView;

import com.example.ads.BannerView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The effects grid, the sounds, the effect preview and its banner. */
public class EffectsTest extends AppTestBase {
	@Test
	public void aTapOpensThePreviewWithThePositionsPackTypeAndTheButtonsOpenTheirScreens() {
		EffectsActivity grid = launch(EffectsActivity.class, null);
		GridView cells = (GridView) grid.findViewById(R.id.grid_effects);
		// 22 is the full effect list; a change to the grid's data must update this count and the
		// tables below.
		assertEquals(22, cells.getAdapter().getCount());
		// Parallel arrays: index i of positions, packs, clips and names describes one cell, so
		// they must stay in step.
		int[] positions = { 5, 9, 10, 17, 18 };
		String[] packs = { "free", ObmebexConstant.PACK_TYPE_4, ObmebexConstant.PACK_TYPE_1,
				ObmebexConstant.PACK_TYPE_2, ObmebexConstant.PACK_TYPE_3 };
		String[] clips = { "rocketlouncher", "rc_dynamite", "meteor_impackt", "battle_tank", "barrels" };
		String[] names = { "Rocketlouncher", "RC Dynamite", "Meteor Impact", "Battle Tank", "Barrels" };
		for (int i = 0; i < positions.length; i++) {
			cells.performItemClick(null, positions[i], positions[i]);
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the intent of its own click.
			Intent next = shadowOf(grid).getNextStartedActivity();
			assertEquals(EffectPreviewActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(packs[i], next.getStringExtra(ObmebexConstant.PACK_TYPE));
			assertEquals(clips[i], next.getStringExtra(ObmebexConstant.EFFECT_PREVIEW_NAME));
			assertEquals(names[i], next.getStringExtra(ObmebexConstant.EFFECT_NAME));
		}
		assertEquals(InfoActivity.class.getName(), click(grid, R.id.btn_effect_info).getComponent().getClassName());
		assertEquals(GalleryActivity.class.getName(), click(grid, R.id.btn_effect_gallery).getComponent().getClassName());
		click(grid, R.id.btn_effect_close);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void buttonsClickAndTheSoundButtonStopsAndRestartsTheLoopingBackground() {
		ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
		EffectsActivity grid = controller.get();
		// bstgreenscreen carries the looping background sound started during setup, and bstgreen
		// carries the click sounds.
		assertLooping(grid.bstgreenscreen.player);
		View sound = grid.findViewById(R.id.btn_effect_sound);
		int onColour = colourOf(sound);

		click(grid, R.id.btn_effect_sound);
		// Turning the sound off releases the background player, yet the click of that same tap
		// still plays once.
		assertNull(grid.bstgreenscreen.player);
		assertTrue(grid.bstgreen.player.isPlaying());
		assertFalse(grid.bstgreen.player.isLooping());
		int offColour = colourOf(sound);
		// The on and off images are told apart by their top-left pixel, so the two drawables must
		// differ there.
		assertTrue(onColour != offColour);

		click(grid, R.id.btn_effect_sound);
		assertLooping(grid.bstgreenscreen.player);
		assertEquals(onColour, colourOf(sound));
		// Pausing must release the background player, or it would keep looping behind other
		// screens.
		controller.pause();
		assertNull(grid.bstgreenscreen.player);
	}

	static void assertLooping(MediaPlayer player) {
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
	}

	static int colourOf(View button) {
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void aCameraWith1280x720GetsAPlainCopyPlayedMutedAndLooping() throws Exception {
		// 1280x720 is in the list, so the preview is expected to copy the asset unchanged instead
		// of re-encoding it.
		addBackCamera("1920x1080,1280x720,640x480");
		EffectPreviewActivity preview = openPreview(0).get();
		surfaceCreated(preview.effect_preview);
		ShadowLooper.idleMainLooper();

		// Equal byte lengths of the asset and the working copy show that the clip was copied as
		// is.
		assertEquals(new File("src/main/assets/aircraft_attack.mp4").length(),
				new File(WORK + "/aircraft_attack.mp4").length());
		assertLooping(preview.mediaPlayer);
		// A left volume of 0 shows that the clip plays muted while obmebex loops the preview
		// sound.
		assertEquals(0f, shadowOf(preview.mediaPlayer).getLeftVolume(), 0f);
		assertLooping(preview.obmebex.player);
		assertTrue(preview.bannerlayout.getChildAt(0) instanceof BannerView);
		// Exactly one child, so a second banner would fail this check.
		assertEquals(1, preview.bannerlayout.getChildCount());

		// onPause is called directly, without the controller, to check that the sound is released
		// at that callback.
		preview.onPause();
		assertNull(preview.obmebex.player);
	}

	@Test
	public void anotherCameraGetsTheWidestSizeBelow1280ReEncoded() throws Exception {
		// No size is 1280 wide, so 800x600 is expected: the widest entry under 1280, with
		// 1920x1080 skipped as too wide.
		addBackCamera("1920x1080,800x600,640x480,320x240");
		EffectPreviewActivity preview = openPreview(21).get();
		surfaceCreated(preview.effect_preview);

		// ffprobe must be installed on the test machine, since it reads the actual encoded file.
		assertEquals("width=800\nheight=600", probe(WORK + "/dragonfire.mp4", "stream=width,height"));
		assertTrue(preview.mediaPlayer.isPlaying());

		// The surface comes back, as after another screen, over the resized clip of the first run.
		preview.surfaceDestroyed(null);
		surfaceCreated(preview.effect_preview);
		// The second run starts from the already resized clip and must still leave it at 800x600.
		assertEquals("width=800\nheight=600", probe(WORK + "/dragonfire.mp4", "stream=width,height"));
		assertTrue(preview.mediaPlayer.isPlaying());
	}

	@Test
	public void aClipThatDoesNotPrepareIsNotStarted() throws Exception {
		addBackCamera("1280x720");
		// The shadow player throws from setDataSource for this path, which is the working copy the
		// preview loads.
		ShadowMediaPlayer.addException(DataSource.toDataSource(WORK + "/aircraft_attack.mp4"), new IOException("unreadable"));
		EffectPreviewActivity preview = openPreview(0).get();
		surfaceCreated(preview.effect_preview);
		// A failed prepare must leave the player stopped; a start in a wrong state would also fail
		// through the base's ASSERT setting.
		assertFalse(preview.mediaPlayer.isPlaying());
	}

	@Test
	public void withoutABackCameraThePreviewSaysSoAndCloses() {
		// No addBackCamera call here, so no camera is registered.
		EffectPreviewActivity preview = openPreview(0).get();
		surfaceCreated(preview.effect_preview);

		assertEquals("Camera is not available!", ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing());
		// The player is never created, because the camera check fails first.
		assertNull(preview.mediaPlayer);
	}
}
