/*
 * A click plays the click sound through the Obmebex made in onCreate, then starts the next screen.
 * This activity never calls finish, so it stays underneath as the screen to return to.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen: Go opens the effects grid.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	Button btn_start_go;
	Obmebex bstgreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bstgreen = new Obmebex(this);
		btn_start_go = (Button) findViewById(R.id.btn_start_go);
		btn_start_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		bstgreen.start(ObmebexConstant.CLICK_SOUND,
				ObmebexConstant.SOUND_TYPE_CLICK);
		startActivity(new Intent(MainActivity.this, EffectsActivity.class));
	}
}
