package com.rentevo.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the library: logging, device facts, the library server's address and the one
 * preferences file the library keeps its state in.
 */
public class GvUtils {

	private static final String TAG = "GvLib";

	//! The library server's base URL; the setting "rentevo.server" points it elsewhere.
	private static final String SERVER_DEFAULT = "http://gv.example/";

	//! The preferences file of the library (terms, profile, push state).
	private static final String PREFS_NAME = "com.rentevo.lib";

	//! The last application Context a caller handed the library, for calls that get none.
	private static volatile Context sAppContext = null;

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** The current locale as "ko_KR", comparable with Locale.KOREA.toString(). */
	public static String getLanguageCode() {
		return Locale.getDefault().toString();
	}

	/** An alert that back cannot close; its OK closes it. */
	public static AlertDialog getNonCancelalbeAlertDialog(Context context, String title, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		return dialog;
	}

	/** True when an su binary or the Superuser app is on the device. */
	public static boolean isRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk" };
		for (String path : paths) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/** True for a Korean SIM. */
	public static boolean isDomestic(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return false;
		String country = tm.getSimCountryIso();
		return country != null && country.equalsIgnoreCase("kr");
	}

	/** The SIM's phone number, "" when the device does not tell it. */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = (tm == null) ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	// ---- library internals -------------------------------------------------------------

	/** The library server's base URL, ending in "/". */
	public static String getServerUrl() {
		String url = System.getProperty("rentevo.server", SERVER_DEFAULT);
		return url.endsWith("/") ? url : url + "/";
	}

	public static SharedPreferences getPreferences(Context context) {
		rememberContext(context);
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Keeps the application Context of a caller for the calls that get no Context. */
	public static void rememberContext(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			sAppContext = (app != null) ? app : context;
		}
	}

	/** The application Context last handed in, else the application of this process, else null. */
	public static Context getAppContext() {
		if (sAppContext != null)
			return sAppContext;
		try {
			Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			if (app instanceof Context)
				sAppContext = (Context) app;
		} catch (Exception e) {
			log("no application context: " + e);
		}
		return sAppContext;
	}

	/**
	 * POSTs the parameters form-encoded to the library server's path and returns the answer's
	 * body (UTF-8). Blocks: call it off the main thread.
	 */
	public static String post(String path, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null)
				continue;
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + path);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
