/*
 * Sells one product that unlocks three packs at once. Every click first plays the click sound; the
 * buy button then starts IabHelper's purchase flow for the MEGA_PACK product id with this activity
 * as listener, and any other button closes the screen. On success the three pack type keys are
 * written to the same "ActionMovieFx" preferences that EffectPackActivity uses, so each of those
 * packs reads as owned. On failure a toast appears and the screen stays open.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obmebex.actionmoviecreaterfx.inapppurchase.IabHelper;

/**
 * Purchase screen of the mega pack: packs 1, 2 and 3 at once.
 */
public class MegapackActivity extends Activity implements View.OnClickListener,
		IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * Product id sent to the purchase flow only; it is never stored as a preference key itself.
	 */
	static final String MEGA_PACK = "mega_pack";
	Button btn_megapack_close, btn_megapack_buy;
	SharedPreferences pref;
	IabHelper iAbhelper;
	Obmebex bstgreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_megapack);
		pref = getSharedPreferences("ActionMovieFx", Context.MODE_PRIVATE);
		bstgreen = new Obmebex(this);
		iAbhelper = new IabHelper();
		btn_megapack_close = (Button) findViewById(R.id.btn_megapck_close);
		btn_megapack_buy = (Button) findViewById(R.id.btn_megapack_buy);
		btn_megapack_close.setOnClickListener(this);
		btn_megapack_buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		bstgreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		if (v.getId() == R.id.btn_megapack_buy)
			iAbhelper.launchPurchaseFlow(this, MEGA_PACK, this);
		else
			finish();
	}

	@Override
	public void onIabPurchaseFinished(boolean purchased, String sku) {
		if (purchased) {
			// The three puts share one editor, so a single commit writes all of the flags
			// together.
			pref.edit().putBoolean(ObmebexConstant.PACK_TYPE_1, true)
					.putBoolean(ObmebexConstant.PACK_TYPE_2, true)
					.putBoolean(ObmebexConstant.PACK_TYPE_3, true).commit();
			finish();
		} else
			Toast.makeText(this, "Purchase not completed.", Toast.LENGTH_SHORT).show();
	}
}
