/*
 * Static helpers shared by the game's screens: thousands-separated numbers, request encryption and
 * answer decryption through CipherUtil with Define.ENCRYPT_DECRYPT_KEY, dp-to-pixel conversion, a
 * check for an installed package, and ending the process.
 */
package com.draroren.fruits.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.draroren.fruits.common.Define;

import java.net.URLEncoder;
import java.text.DecimalFormat;

public class Utils {
	// Package of the GameCIH memory cheat tool.
	private static final String GAMECIH_PACKAGE = "com.cih.game_cih";

	/**
	 * 12345 -> "12,345"
	 */
	public static String EZNumberFormat(long number) {
		return new DecimalFormat("#,##0").format(number);
	}

	/**
	 * Encrypts the request JSON for the game server, ready to follow "etzJsonData=".
	 */
	public static String webEncrypt(String data) {
		String szData = data;
		try {
			// With IS_USE_ENCRYPT off the JSON is sent as it is, only URL-encoded.
			if (Define.IS_USE_ENCRYPT) {
				szData = CipherUtil.encryptToBase64(data, Define.ENCRYPT_DECRYPT_KEY);
			}
			// URL-encoded because the value goes into a form body after "etzJsonData=".
			return URLEncoder.encode(szData, "UTF-8");
		} catch (Exception e) {
			Log.e("[Utils.java]", "[webEncrypt] " + e.toString());
		}
		return null;
	}

	/**
	 * Decrypts a server answer; null on failure.
	 */
	public static String decrypt(String data, String key) {
		return CipherUtil.decryptFromBase64(data, key);
	}

	public static int DPFromPixel(Context context, int dp) {
		// Rounds to the nearest pixel. Example: 45 dp at density 1.5 gives 67.5 + 0.5, which
		// truncates to 68.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isInstalledGameCIH(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// what makes the answer false.
			context.getPackageManager().getPackageInfo(GAMECIH_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void exit() {
		// Kills the process at once, with no activity lifecycle callbacks running.
		Process.killProcess(Process.myPid());
	}
}
