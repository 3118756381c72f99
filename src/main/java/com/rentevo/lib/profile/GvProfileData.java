package com.rentevo.lib.profile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rentevo.lib.utils.GvUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The profile every screen hands on as "profileBundle": game id, sale code, company (carrier)
 * code, the component name the rentevo:// link opens, the Flurry key, app version, rooted flag
 * and the news parameter. Values not given by a bundle or a setter come from the app's manifest
 * (<application> <meta-data>: rentevo.gid, rentevo.sale_cd, rentevo.company, rentevo.component,
 * flurry.apikey). Also the stored terms acceptance and "profile saved" flags.
 */
public class GvProfileData {

	// manifest meta-data names
	private static final String META_GID = "rentevo.gid";
	private static final String META_SALE_CD = "rentevo.sale_cd";
	private static final String META_COMPANY = "rentevo.company";
	private static final String META_COMPONENT = "rentevo.component";
	private static final String META_FLURRY = "flurry.apikey";

	// bundle keys
	private static final String KEY_GID = "gid";
	private static final String KEY_SALE_CD = "sale_cd";
	private static final String KEY_COMPANY = "company";
	private static final String KEY_COMPONENT = "component_name";
	private static final String KEY_FLURRY = "flurry_api_key";
	private static final String KEY_APP_VER = "app_ver";
	private static final String KEY_IS_ROOTING = "is_rooting";
	private static final String KEY_GVNEWS = "gvnews";

	// stored flags
	private static final String PREF_TERMS_ACCEPTED = "terms_accepted";
	private static final String PREF_PROFILE_SAVED = "profile_saved";

	private static String gid = null;
	private static Byte sale_cd = null;
	private static Byte company = null;
	private static String componentName = null;
	private static String flurryApiKey = null;
	private static String app_ver = null;
	private static Byte is_rooting = null;
	private static String gvNewsParam = null;

	private static boolean defaultsLoaded = false;

	/** Takes the values the bundle holds; null keeps what is held. */
	public static synchronized void setProfileWithBundle(Bundle bundle) {
		if (bundle == null)
			return;
		if (bundle.containsKey(KEY_GID))
			gid = bundle.getString(KEY_GID);
		if (bundle.containsKey(KEY_SALE_CD))
			sale_cd = bundle.getByte(KEY_SALE_CD);
		if (bundle.containsKey(KEY_COMPANY))
			company = bundle.getByte(KEY_COMPANY);
		if (bundle.containsKey(KEY_COMPONENT))
			componentName = bundle.getString(KEY_COMPONENT);
		if (bundle.containsKey(KEY_FLURRY))
			flurryApiKey = bundle.getString(KEY_FLURRY);
		if (bundle.containsKey(KEY_APP_VER))
			app_ver = bundle.getString(KEY_APP_VER);
		if (bundle.containsKey(KEY_IS_ROOTING))
			is_rooting = bundle.getByte(KEY_IS_ROOTING);
		if (bundle.containsKey(KEY_GVNEWS))
			gvNewsParam = bundle.getString(KEY_GVNEWS);
	}

	/** The held profile as a new bundle. */
	public static synchronized Bundle getProfileBundle() {
		ensureDefaults();
		Bundle bundle = new Bundle();
		if (gid != null)
			bundle.putString(KEY_GID, gid);
		if (sale_cd != null)
			bundle.putByte(KEY_SALE_CD, sale_cd);
		if (company != null)
			bundle.putByte(KEY_COMPANY, company);
		if (componentName != null)
			bundle.putString(KEY_COMPONENT, componentName);
		if (flurryApiKey != null)
			bundle.putString(KEY_FLURRY, flurryApiKey);
		if (app_ver != null)
			bundle.putString(KEY_APP_VER, app_ver);
		if (is_rooting != null)
			bundle.putByte(KEY_IS_ROOTING, is_rooting);
		bundle.putString(KEY_GVNEWS, gvNewsParam);
		return bundle;
	}

	public static synchronized String getGid() {
		ensureDefaults();
		return gid;
	}

	public static synchronized Byte getSale_cd() {
		ensureDefaults();
		return sale_cd;
	}

	public static synchronized byte getCompany() {
		ensureDefaults();
		return company == null ? 0 : company;
	}

	/** The host of the rentevo:// link that opens the game. */
	public static synchronized String getComponentName() {
		ensureDefaults();
		return componentName;
	}

	public static synchronized String getFlurryApiKey() {
		ensureDefaults();
		return flurryApiKey;
	}

	public static synchronized void setApp_ver(String version) {
		app_ver = version;
	}

	public static synchronized void setIs_rooting(byte rooting) {
		is_rooting = rooting;
	}

	public static synchronized void setGvNewsParam(String param) {
		gvNewsParam = param;
	}

	/** 1 once the user accepted the terms (stored), else 0. */
	public static int isTermsAccepted(Context context) {
		loadDefaults(context);
		return GvUtils.getPreferences(context).getInt(PREF_TERMS_ACCEPTED, 0);
	}

	/** Stores the terms acceptance (DrmView's terms "yes"). */
	public static void setTermsAccepted(Context context) {
		GvUtils.getPreferences(context).edit().putInt(PREF_TERMS_ACCEPTED, 1).commit();
	}

	/** True once the profile reached the library server (stored). */
	public static boolean isProfileSaved(Context context) {
		loadDefaults(context);
		return GvUtils.getPreferences(context).getBoolean(PREF_PROFILE_SAVED, false);
	}

	/** Stores that the server has the profile (GvProfileSender). */
	public static void setProfileSaved(Context context) {
		GvUtils.getPreferences(context).edit().putBoolean(PREF_PROFILE_SAVED, true).commit();
	}

	/**
	 * The profile and device facts as the library server's form fields (every request of the
	 * library carries them).
	 */
	public static Map<String, String> getRequestParams(Context context) {
		loadDefaults(context);
		Map<String, String> params = new LinkedHashMap<String, String>();
		synchronized (GvProfileData.class) {
			params.put("gid", gid);
			params.put("sale_cd", sale_cd == null ? null : String.valueOf(sale_cd));
			params.put("company", company == null ? null : String.valueOf(company));
			params.put("component", componentName);
			params.put("app_ver", app_ver);
			params.put("is_rooting", is_rooting == null ? null : String.valueOf(is_rooting));
			params.put("gvnews", gvNewsParam);
		}
		params.put("package", context.getPackageName());
		params.put("android_id", GvUtils.getAndroidID(context));
		params.put("model", GvUtils.getPhoneModel());
		params.put("language", GvUtils.getLanguageCode());
		return params;
	}

	/** Fills the values not yet held from the app's manifest meta-data (once). */
	public static synchronized void loadDefaults(Context context) {
		if (context == null)
			return;
		GvUtils.rememberContext(context);
		if (defaultsLoaded)
			return;
		Bundle meta;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			GvUtils.log("GvProfileData: no application info " + e);
			return;
		}
		defaultsLoaded = true;
		if (meta == null) {
			GvUtils.log("GvProfileData: the manifest has no meta-data");
			return;
		}
		if (gid == null)
			gid = metaString(meta, META_GID);
		if (sale_cd == null)
			sale_cd = metaByte(meta, META_SALE_CD);
		if (company == null)
			company = metaByte(meta, META_COMPANY);
		if (componentName == null)
			componentName = metaString(meta, META_COMPONENT);
		if (flurryApiKey == null)
			flurryApiKey = metaString(meta, META_FLURRY);
	}

	private static void ensureDefaults() {
		if (!defaultsLoaded)
			loadDefaults(GvUtils.getAppContext());
	}

	// aapt stores a number-like value as an integer: read every value as text.
	private static String metaString(Bundle meta, String name) {
		Object value = meta.get(name);
		return value == null ? null : String.valueOf(value);
	}

	private static Byte metaByte(Bundle meta, String name) {
		String value = metaString(meta, name);
		if (value == null)
			return null;
		try {
			return Byte.valueOf(value.trim());
		} catch (NumberFormatException e) {
			GvUtils.log("GvProfileData: meta-data " + name + " is not a byte: " + value);
			return null;
		}
	}
}
