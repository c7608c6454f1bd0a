/*
 * Shows the purchase screen for the pack type named in the launching intent's PACK_TYPE extra.
 * Every click first plays the click sound through an Obmebex. The price button then starts
 * IabHelper's purchase flow for that pack type, with this activity as the finish listener, and any
 * other click closes the screen. A reported purchase writes the pack type as true into the
 * "ActionMovieFx" preferences and closes the screen.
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
 * Purchase screen of one effect pack. A purchase stores the pack type as owned and closes.
 */
public class EffectPackActivity extends Activity implements View.OnClickListener,
		IabHelper.OnIabPurchaseFinishedListener {
	String pack_type;
	Button btn_pack_close, btn_pack_price;
	SharedPreferences pref;
	IabHelper iAbhelper;
	Obmebex bstgreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pack);
		pref = getSharedPreferences("ActionMovieFx", Context.MODE_PRIVATE);
		// The launching intent must carry extras; without them getExtras() returns null and
		// onCreate throws here.
		pack_type = getIntent().getExtras().getString(ObmebexConstant.PACK_TYPE);
		bstgreen = new Obmebex(this);
		iAbhelper = new IabHelper();
		btn_pack_close = (Button) findViewById(R.id.btn_pack_close);
		btn_pack_price = (Button) findViewById(R.id.btn_pack_price);
		btn_pack_close.setOnClickListener(this);
		btn_pack_price.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		bstgreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		if (v.getId() == R.id.btn_pack_price)
			iAbhelper.launchPurchaseFlow(this, pack_type, this);
		else
			finish();
	}

	@Override
	public void onIabPurchaseFinished(boolean purchased, String sku) {
		if (purchased) {
			// The pack type string is the preference key itself, so the owned flag is read back
			// under that same key.
			pref.edit().putBoolean(pack_type, true).commit();
			finish();
		} else
			Toast.makeText(this, "Purchase not completed.", Toast.LENGTH_SHORT).show();
	}
}
