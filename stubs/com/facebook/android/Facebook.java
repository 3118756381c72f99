// Stand-in for the Facebook Android SDK's Facebook (sign-in): the account comes from the settings
// facebook.user.id / facebook.user.name. authorize() completes as that user when one is set and is
// cancelled when none is; the answer arrives later on the main thread, as the SDK's login screen's did.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String userId = System.getProperty("facebook.user.id");
				if (userId == null || userId.length() == 0) {
					listener.onCancel();
					return;
				}
				// "offline_access": the session does not expire.
				setAccessToken(tokenFor(userId));
				setAccessExpires(0);
				Bundle values = new Bundle();
				values.putString(TOKEN, mAccessToken);
				values.putString(EXPIRES, "0");
				listener.onComplete(values);
			}
		});
	}

	// authorize() opens no other screen here, so no result is waited for.
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	String tokenFor(String userId) {
		return "standin|" + mAppId + "|" + userId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
