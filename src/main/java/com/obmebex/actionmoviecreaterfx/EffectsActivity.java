/*
 * Shows a grid of 22 effect thumbnails and sends a tapped one to EffectPreviewActivity with its
 * clip stem, display name and pack type. Grid position n, drawables_effects[n], effect_preview[n]
 * and effect_name[n] all describe the same effect, so the three lists must keep one order. The
 * buttons open the info, gallery and mega-pack screens, close the activity, or toggle background
 * music. The mega-pack button is hidden once the PACK_TYPE_1, PACK_TYPE_2 and PACK_TYPE_3
 * preferences are all true.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.obmebex.actionmoviecreaterfx.inapppurchase.IabHelper;

import java.util.ArrayList;
import java.util.List;

public class EffectsActivity extends Activity implements View.OnClickListener {
	public static String TAG = "IN APP BILLING";
	private static int PURCHASED = 0;
	private static int ITEM_ALREADY_OWNED = 7;
	private static int CANCELLED = -1005;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 1;
	GridView grid_effects;
	Button btn_effect_gallery;
	Button btn_effect_sound;
	Button btn_effect_close;
	Button btn_effect_info;
	Button btn_effect_getMegapack;
	/**
	 * Held only in this instance, so every new EffectsActivity starts with music on. onResume
	 * restarts music only while it is true.
	 */
	boolean sound_on_off = true;
	SharedPreferences pref;
	List<Drawable> drawables_effects;
	EffectsGridImageAdapter effectImageAdapter;
	/**
	 * Clip stems passed as EFFECT_PREVIEW_NAME. The preview screen appends ".mp4" to build file
	 * names.
	 */
	String[] effect_preview = { "aircraft_attack", "aircraft_crash",
			"ufo_attack", "drohne", "dino_attack", "rocketlouncher",
			"container_crash", "alien_attack", "robot_drohne", "rc_dynamite",
			"meteor_impackt", "helicopter_crash", "helicopter_attack",
			"gunship_attack", "hand_grenade", "dynamite", "airstrike",
			"battle_tank", "barrels", "anchor", "bambattack", "dragonfire" };
	/**
	 * Display names, index-aligned with effect_preview and with the drawables.
	 */
	String[] effect_name = { "Aircraft Attack", "Aircraft Crash", "UFO Attack",
			"Drohne", "Dino Attack", "Rocketlouncher", "Container Crash",
			"Alien Attack", "Robot Drohne", "RC Dynamite", "Meteor Impact",
			"Helicopter Crash", "Helicopter Attack", "Gunship Attack",
			"Hand Grenade", "Dynamite", "Airstrike", "Battle Tank", "Barrels",
			"Anchor", "Bomb Attack", "Dragonfire" };
	/**
	 * bstgreen is used only for click sounds and bstgreenscreen only for the background music, so
	 * starting or stopping the music never goes through the click player.
	 */
	Obmebex bstgreen,bstgreenscreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effects);

		pref = getSharedPreferences("ActionMovieFx",
				Context.MODE_PRIVATE);

		grid_effects = (GridView) findViewById(R.id.grid_effects);

		btn_effect_sound = (Button) findViewById(R.id.btn_effect_sound);
		btn_effect_close = (Button) findViewById(R.id.btn_effect_close);
		btn_effect_info = (Button) findViewById(R.id.btn_effect_info);
		btn_effect_gallery = (Button) findViewById(R.id.btn_effect_gallery);
		btn_effect_getMegapack = (Button) findViewById(R.id.btn_effect_get_mega_pack);

		btn_effect_close.setOnClickListener(this);
		btn_effect_info.setOnClickListener(this);
		btn_effect_gallery.setOnClickListener(this);
		btn_effect_getMegapack.setOnClickListener(this);
		btn_effect_sound.setOnClickListener(this);

		 bstgreenscreen=new Obmebex(this);
		bstgreen = new Obmebex(this);

		// The same check runs again in onResume, so the button also hides after returning from a
		// purchase screen.
		if (pref.getBoolean(ObmebexConstant.PACK_TYPE_1, false)
				&& pref.getBoolean(ObmebexConstant.PACK_TYPE_2, false)
				&& pref.getBoolean(ObmebexConstant.PACK_TYPE_3, false))
			btn_effect_getMegapack.setVisibility(View.GONE);

		getdrawables_effectsList();
		effectImageAdapter = new EffectsGridImageAdapter(EffectsActivity.this,
				drawables_effects);
		grid_effects.setAdapter(effectImageAdapter);
		grid_effects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				bstgreen.start(ObmebexConstant.CLICK_SOUND,
						ObmebexConstant.SOUND_TYPE_CLICK);

				Intent intent = new Intent(
						EffectsActivity.this,
						com.obmebex.actionmoviecreaterfx.EffectPreviewActivity.class);
				// Positions map to packs: 0-5 free, 6-9 PACK_TYPE_4, 10-13 PACK_TYPE_1, 14-17
				// PACK_TYPE_2, 18-21 PACK_TYPE_3. For example, position 12 (Helicopter Attack)
				// fails the first three tests and gets PACK_TYPE_1.
				if (position < 6)
					intent.putExtra(ObmebexConstant.PACK_TYPE,
							"free");
				else if (position >= 18)
					intent.putExtra(ObmebexConstant.PACK_TYPE,
							ObmebexConstant.PACK_TYPE_3);
				else if (position >= 14)
					intent.putExtra(ObmebexConstant.PACK_TYPE,
							ObmebexConstant.PACK_TYPE_2);
				else if (position >= 10)
					intent.putExtra(ObmebexConstant.PACK_TYPE,
							ObmebexConstant.PACK_TYPE_1);
				else if (position >= 6)
					intent.putExtra(ObmebexConstant.PACK_TYPE,
							ObmebexConstant.PACK_TYPE_4);

				// The position indexes both arrays directly, so the grid must never hold more
				// items than the arrays.
				intent.putExtra(ObmebexConstant.EFFECT_PREVIEW_NAME,
						effect_preview[position]);
				intent.putExtra(ObmebexConstant.EFFECT_NAME,
						effect_name[position]);
				startActivity(intent);

			}
		});
	}

	/**
	 * Builds the thumbnails in the same order as effect_preview and effect_name. Adding, removing
	 * or reordering one here without the arrays would mislabel grid taps.
	 */
	void getdrawables_effectsList() {
		drawables_effects = new ArrayList<Drawable>();
		drawables_effects.add(getResources().getDrawable(
				R.drawable.aircraft_attack));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.aircraft_crash));
		drawables_effects.add(getResources().getDrawable(R.drawable.ufo_attack));
		drawables_effects.add(getResources().getDrawable(R.drawable.drohne));
		drawables_effects
				.add(getResources().getDrawable(R.drawable.dino_attack));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.rocket_louncher));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.container_crash));
		drawables_effects
				.add(getResources().getDrawable(R.drawable.alien_attack));
		drawables_effects
				.add(getResources().getDrawable(R.drawable.robot_drohne));
		drawables_effects
				.add(getResources().getDrawable(R.drawable.rc_dynamite));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.meteor_impackt));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.helicopter_crash));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.helicopter_attack));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.gunship_attack));
		drawables_effects
				.add(getResources().getDrawable(R.drawable.hand_grenade));
		drawables_effects.add(getResources().getDrawable(R.drawable.dynamite));
		drawables_effects.add(getResources().getDrawable(R.drawable.airstrike));
		drawables_effects.add(getResources().getDrawable(R.drawable.battle_tank));
		drawables_effects.add(getResources().getDrawable(
				R.drawable.barrels_explosion));
		drawables_effects.add(getResources().getDrawable(R.drawable.anchor));
		drawables_effects.add(getResources()
				.getDrawable(R.drawable.bomb_attack));
		drawables_effects.add(getResources().getDrawable(R.drawable.dragonfire));

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Music resumes only if the user has not switched it off with the sound button.
		if (sound_on_off == true) {
			bstgreenscreen.start(ObmebexConstant.EFFECT_BACKGROUND_SOUND,
					ObmebexConstant.SOUND_TYPE_EFFECT);

		}

		if (pref.getBoolean(ObmebexConstant.PACK_TYPE_1, false)
				&& pref.getBoolean(ObmebexConstant.PACK_TYPE_2, false)
				&& pref.getBoolean(ObmebexConstant.PACK_TYPE_3, false))
			btn_effect_getMegapack.setVisibility(View.GONE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Music stops whenever the screen leaves the foreground and is restarted by onResume.
		bstgreenscreen.stop();
		if (iAbhelper != null)
			iAbhelper.flagEndAsync();
	}

	@Override
	public void onClick(View v) {

		bstgreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_effect_info:
			intent = new Intent(EffectsActivity.this,
					com.obmebex.actionmoviecreaterfx.InfoActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_effect_gallery:
			intent = new Intent(
					EffectsActivity.this,
					com.obmebex.actionmoviecreaterfx.GalleryActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_effect_close:
			finish();
			break;
		case R.id.btn_effect_sound:

			// The toggle flips the flag, swaps the button image and stops or starts the music,
			// keeping all three in step.
			if (sound_on_off == true) {
				sound_on_off = false;
				btn_effect_sound.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.offsound_button));
				bstgreenscreen.stop();

			} else {
				sound_on_off = true;
				bstgreenscreen.start(ObmebexConstant.EFFECT_BACKGROUND_SOUND,
						ObmebexConstant.SOUND_TYPE_EFFECT);
				btn_effect_sound.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.onsound_button));
				
			}

			break;
		case R.id.btn_effect_get_mega_pack:
			intent = new Intent(EffectsActivity.this,
					MegapackActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private IabHelper iAbhelper;

}
