/*
 * Asks the system ConnectivityManager one question; when there is no active network the info is
 * null, and that counts as offline instead of failing.
 */
package com.obmebex.actionmoviecreaterfx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection
{
	// Online when the active network is connected
	public boolean isonline(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
