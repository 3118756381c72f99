// Stand-in for Flurry Analytics' FlurryAgent (the served Flurry lacks onStartSession(Context, String)
// and setLogEnabled): sessions and events go to the log instead of Flurry's servers.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEnabled = true;

	public static void onStartSession(Context context, String apiKey) {
		if (sLogEnabled) Log.i(TAG, "session start: " + context.getClass().getSimpleName() + " key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		if (sLogEnabled) Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (sLogEnabled) Log.i(TAG, "event: " + eventId + " " + parameters);
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}
}
