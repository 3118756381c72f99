// Stand-in for the Facebook SDK sample's SessionStore (session glue): keeps the session token in
// SharedPreferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(Facebook.TOKEN, session.getAccessToken());
		editor.putLong(Facebook.EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(Facebook.TOKEN, null));
		session.setAccessExpires(savedSession.getLong(Facebook.EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
