// Stand-in for the Facebook Android SDK's Util: the alert helper the app calls.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {
	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(text);
		alertBuilder.create().show();
	}
}
