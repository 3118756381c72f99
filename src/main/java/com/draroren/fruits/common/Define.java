/*
 * Compile-time settings shared across the game: the provider code, the response decryption key,
 * the encryption switch, and server endpoints built by appending fixed paths to one base address.
 */
package com.draroren.fruits.common;

public class Define {
	
	/**
	 * Selects the android code among the four provider values declared below.
	 */
	public static final int SERVICE_PROVIDER = 3;// 0=sk,1=lg,2=kt,3=android
	public static final int SERVICE_PROVIDER_SK = 0;// sk
	public static final int SERVICE_PROVIDER_LG = 1;// lg
	public static final int SERVICE_PROVIDER_KT = 2;// kt
	public static final int SERVICE_PROVIDER_ANDROID = 3;// android
	
	public static final String ENCRYPT_DECRYPT_KEY = "YOUR_16BYTE_KEY_";
	public static final boolean IS_USE_ENCRYPT = true;
	
	/**
	 * Read once when the class loads, so the fruits.server property must be set before Define is
	 * first used; the value needs a trailing slash because each URL below appends its path
	 * directly.
	 */
	public static final String SERVER_DOMAIN = System.getProperty("fruits.server", "http://203.0.113.10/");
	public static final String USER_PROFILE_IMAGE = "http://profile.example/down.jsp?user_profile_no=";
	
	public static final String ETZ_APP_ID = "";
	public static final Integer ETZ_SERVICE_NO = 102223;
	
	
	public static final String LOGIN_URL = SERVER_DOMAIN + "Fruits_S/login.etz";
	public static final String RANKING_URL = SERVER_DOMAIN + "Fruits_S/frank.etz";
	public static final String SAVE_MAX_SCORE_URL = SERVER_DOMAIN + "Fruits_S/save.etz";
	public static final String CHANGE_COIN_URL = SERVER_DOMAIN + "Fruits_S/coin.etz";
	public static final String GIFT_COIN_URL = SERVER_DOMAIN + "Fruits_S/giftcoin.etz";
	
	public static final int MAX_USER_ITEM_CNT = 3;							// 1게임시 사용가능한 최대 아이템 갯수
}
