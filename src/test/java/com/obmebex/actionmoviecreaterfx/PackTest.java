/*
 * Checks buying effect packs from the effect preview and the effects grid, reading stored packs
 * from the "ActionMovieFx" preferences. IabHelper answers unpaid unless a test calls
 * setAnswerPaid(true), so each test sees the locked path first and then the paid one. A screen is
 * paused and resumed before checking that it reflects a pack bought meanwhile.
 */
package com.obmebex.actionmoviecreaterfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.obmebex.actionmoviecreaterfx.inapppurchase.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Locked effects stay locked behind the billing stand-in; a paid answer unlocks them. */
public class PackTest extends AppTestBase {
	/**
	 * These are the preferences the assertions read stored packs from.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ActionMovieFx", Context.MODE_PRIVATE);
	}

	/**
	 * Sets the drawable as the background of a throwaway view, so its colour goes through the same
	 * EffectsTest.colourOf as the button's.
	 */
	static int colourOf(int drawable) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setBackgroundResource(drawable);
		return EffectsTest.colourOf(view);
	}

	@Test
	public void aFreeEffectsRecordButtonOpensRecording() {
		// Effect index 3 is free: it shows the record drawable and passes the effect name and
		// preview name on to recording.
		EffectPreviewActivity preview = openPreview(3).get();
		View record = preview.findViewById(R.id.btn_effect_preview_recording);
		assertEquals(colourOf(R.drawable.rec_big_button), EffectsTest.colourOf(record));

		Intent next = click(preview, R.id.btn_effect_preview_recording);
		assertEquals(VideoRecordingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Drohne", next.getStringExtra(ObmebexConstant.EFFECT_NAME));
		assertEquals("drohne", next.getStringExtra(ObmebexConstant.EFFECT_PREVIEW_NAME));
	}

	@Test
	public void anUnpaidPurchaseLeavesTheEffectLocked() {
		// Effect index 12 belongs to pack type 1, so its button shows the buy drawable and opens
		// the pack screen.
		ActivityController<EffectPreviewActivity> controller = openPreview(12);
		EffectPreviewActivity preview = controller.get();
		assertEquals(colourOf(R.drawable.buy_button),
				EffectsTest.colourOf(preview.findViewById(R.id.btn_effect_preview_recording)));
		Intent next = click(preview, R.id.btn_effect_preview_recording);
		assertEquals(EffectPackActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ObmebexConstant.PACK_TYPE_1, next.getStringExtra(ObmebexConstant.PACK_TYPE));

		EffectPackActivity pack = launch(EffectPackActivity.class, next);
		click(pack, R.id.btn_pack_price);
		assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
		assertFalse(pack.isFinishing());
		// An unpaid answer stores nothing, and the pack screen stays open.
		assertTrue(prefs().getAll().isEmpty());

		controller.pause().resume();
		next = click(preview, R.id.btn_effect_preview_recording);
		assertEquals(EffectPackActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPaidPurchaseStoresThePackAndUnlocksRecording() {
		ActivityController<EffectPreviewActivity> controller = openPreview(15);
		EffectPackActivity pack = launch(EffectPackActivity.class,
				click(controller.get(), R.id.btn_effect_preview_recording));
		// The flag is static, so it stays set for every later purchase in this test.
		IabHelper.setAnswerPaid(true);
		click(pack, R.id.btn_pack_price);
		assertTrue(pack.isFinishing());
		// Effect index 15 belongs to pack type 2, which is now stored as bought.
		assertTrue(prefs().getBoolean(ObmebexConstant.PACK_TYPE_2, false));

		controller.pause().resume();
		Intent next = click(controller.get(), R.id.btn_effect_preview_recording);
		assertEquals(VideoRecordingActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theMegaPackUnlocksPacksOneToThreeAndHidesItsButton() {
		ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
		Intent next = click(controller.get(), R.id.btn_effect_get_mega_pack);
		MegapackActivity mega = launch(MegapackActivity.class, next);
		click(mega, R.id.btn_megapack_buy);
		// The first purchase is answered unpaid, so the mega pack button stays visible.
		assertFalse(mega.isFinishing());
		controller.pause().resume();
		assertEquals(View.VISIBLE, controller.get().btn_effect_getMegapack.getVisibility());

		IabHelper.setAnswerPaid(true);
		click(mega, R.id.btn_megapack_buy);
		assertTrue(mega.isFinishing());
		// The mega pack does not store pack type 4.
		assertFalse(prefs().getBoolean(ObmebexConstant.PACK_TYPE_4, false));
		controller.pause().resume();
		assertEquals(View.GONE, controller.get().btn_effect_getMegapack.getVisibility());
		// Effect index 18 records once the mega pack is bought.
		Intent record = click(openPreview(18).get(), R.id.btn_effect_preview_recording);
		assertEquals(VideoRecordingActivity.class.getName(), record.getComponent().getClassName());
	}
}
