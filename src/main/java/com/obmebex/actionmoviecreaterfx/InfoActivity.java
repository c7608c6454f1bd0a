/*
 * Shows the info screen with close, website, email and developer-link controls, all handled by one
 * click listener. Each click first plays the click sound. The three outbound actions check
 * InternetConnection first and show a toast instead when it reports that the device is offline.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class InfoActivity extends Activity implements View.OnClickListener
{

	ImageView img_devLink;
	Button btn_info_email, btn_info_website_link, btn_info_close;
	Obmebex obmebex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		obmebex=new Obmebex(this);
		btn_info_close = (Button) findViewById(R.id.btn_info_close);
		btn_info_email = (Button) findViewById(R.id.btn_info_email);
		btn_info_website_link = (Button) findViewById(R.id.btn_info_website_link);
		img_devLink = (ImageView) findViewById(R.id.img_info_dev);
		
		btn_info_close.setOnClickListener(this);
		btn_info_website_link.setOnClickListener(this);
		btn_info_email.setOnClickListener(this);
		img_devLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Played before the switch, so the close button also makes the sound.
		obmebex.start(ObmebexConstant.CLICK_SOUND, ObmebexConstant.SOUND_TYPE_CLICK);
		switch ((v.getId()))
		{
		case R.id.btn_info_close:
		{
			finish();
			break;
		}
		case R.id.btn_info_website_link:
		{
			Log.i("myLog", "web link..");
			if (new InternetConnection().isonline(this))
			{
				// Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ObmebexConstant.WEBSITE_LINK));
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, "No internet connnection ", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.btn_info_email:
		{
			if (new InternetConnection().isonline(this))
			{
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL takes an array of recipients; here it holds the single company
				// address.
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
				{ ObmebexConstant.COMPANY_EMAIL });
				// The message/rfc822 type narrows the choices to apps that handle email, and
				// createChooser shows a picker even when a default app is set.
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, "Choose an Email client :"));
			}
			else
			{
				Toast.makeText(this, "No internet connnection ", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.img_info_dev:
		{
			if (new InternetConnection().isonline(this))
			{
				Log.i("myLog", "dev link..");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ObmebexConstant.DEVELOPER_WEB_LINK));
				startActivity(intent);
			}
			else
			{
				Toast.makeText(this, "No internet connnection ", Toast.LENGTH_SHORT).show();
			}

			break;
		}

		}

	}

}
