package com.rentevo.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.rentevo.lib.utils.GvUtils;

/**
 * Stored push state of the library (the user's consent, the C2DM registration id and whether the
 * server has it) and the app's drawables by name.
 */
public class GvDataManager {

	private static final String KEY_ACCEPT_C2DM = "c2dm_accept";
	private static final String KEY_REGISTRATION_ID = "c2dm_registration_id";
	private static final String KEY_REGISTRATION_SENT = "c2dm_registration_sent";
	private static final String KEY_UNREGISTRATION_SENT = "c2dm_unregistration_sent";

	private static GvDataManager sInstance = null;

	public static synchronized GvDataManager shared() {
		if (sInstance == null)
			sInstance = new GvDataManager();
		return sInstance;
	}

	private GvDataManager() {
	}

	/**
	 * Push consent. On until the user says no: the SMS frame of the first start (domestic users)
	 * or the config dialog switches it.
	 */
	public boolean isUserAcceptC2dm(Context context) {
		return GvUtils.getPreferences(context).getBoolean(KEY_ACCEPT_C2DM, true);
	}

	/** Stores the consent; a change makes the matching register/unregister report due again. */
	public void setUserAcceptC2dm(Context context, boolean accept) {
		SharedPreferences prefs = GvUtils.getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_ACCEPT_C2DM, accept);
		if (accept != prefs.getBoolean(KEY_ACCEPT_C2DM, true)) {
			if (accept)
				editor.putBoolean(KEY_REGISTRATION_SENT, false);
			else
				editor.putBoolean(KEY_UNREGISTRATION_SENT, false);
		}
		editor.commit();
	}

	/** Stores the registration id (null removes it); a new id is not yet sent. */
	public void saveRegistrationId(Context context, String registrationId) {
		SharedPreferences prefs = GvUtils.getPreferences(context);
		String old = prefs.getString(KEY_REGISTRATION_ID, null);
		SharedPreferences.Editor editor = prefs.edit();
		if (registrationId == null)
			editor.remove(KEY_REGISTRATION_ID);
		else
			editor.putString(KEY_REGISTRATION_ID, registrationId);
		if (registrationId == null ? old != null : !registrationId.equals(old))
			editor.putBoolean(KEY_REGISTRATION_SENT, false);
		editor.commit();
	}

	/** The stored registration id, null when none. */
	public String loadRegistrationId(Context context) {
		return GvUtils.getPreferences(context).getString(KEY_REGISTRATION_ID, null);
	}

	public void setRegisrationIdSent(Context context, boolean sent) {
		GvUtils.getPreferences(context).edit().putBoolean(KEY_REGISTRATION_SENT, sent).commit();
	}

	public boolean isRegisrationIdSent(Context context) {
		return GvUtils.getPreferences(context).getBoolean(KEY_REGISTRATION_SENT, false);
	}

	public void setUnRegisrationSent(Context context, boolean sent) {
		GvUtils.getPreferences(context).edit().putBoolean(KEY_UNREGISTRATION_SENT, sent).commit();
	}

	public boolean isUnregisrationSent(Context context) {
		return GvUtils.getPreferences(context).getBoolean(KEY_UNREGISTRATION_SENT, false);
	}

	/**
	 * The app's drawable of that name, null when the app has none. Read through the application
	 * Context the library was last handed.
	 */
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(String name) {
		Context context = GvUtils.getAppContext();
		if (context == null || name == null)
			return null;
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0)
			return null;
		try {
			return res.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}
}
