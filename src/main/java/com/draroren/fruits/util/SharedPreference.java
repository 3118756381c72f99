/*
 * Static getters and setters over one private preferences file. Ints and longs read 0 when unset,
 * so an unset counter cannot be told from one stored as zero. Each write calls commit, which
 * returns only after the value is on disk.
 */
package com.draroren.fruits.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings and counters, kept in one preferences file.
 */
public class SharedPreference {
	private static final String PREF_NAME = "fruits_pref";

	private static SharedPreferences pref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return pref(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		pref(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return pref(context).getInt(key, 0);
	}

	public static void setInt(Context context, String key, int value) {
		pref(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return pref(context).getLong(key, 0L);
	}

	public static void setLong(Context context, String key, long value) {
		pref(context).edit().putLong(key, value).commit();
	}
}
