/*
 * Stand-in for the in-app billing service: the store is not rebuilt here. Every purchase is
 * answered unpaid; only a test's own call to setAnswerPaid can make it answer paid.
 */
package com.obmebex.actionmoviecreaterfx.inapppurchase;

import android.app.Activity;

public class IabHelper
{
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(boolean purchased, String sku);
	}

	private static boolean answerPaid = false;

	// For tests only: no code of the app calls this.
	public static void setAnswerPaid(boolean paid)
	{
		answerPaid = paid;
	}

	public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener)
	{
		listener.onIabPurchaseFinished(answerPaid, sku);
	}

	// A purchase here ends before launchPurchaseFlow returns, so no operation is left to end.
	public void flagEndAsync()
	{
	}
}
