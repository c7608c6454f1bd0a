/*
 * Stand-in for the ad network's banner view: the ad service is not rebuilt here. It shows a plain
 * placeholder strip where the banner goes and fetches nothing.
 */
package com.example.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView
{
	public BannerView(Context context)
	{
		super(context);
		setText("Advertisement");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}
}
