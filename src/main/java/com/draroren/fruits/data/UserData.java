/*
 * Process-wide state for the current player and game, shared through static fields. clear()
 * returns every mutable field to its declared starting value. SaveMaxScore reads the ID, max score
 * and game coin from here and writes szCoin from the server reply.
 */
package com.draroren.fruits.data;

import com.draroren.fruits.common.GameConfig;

public class UserData {
	public static final int GAME_MODE_NONE = -1;
	public static final int GAME_MODE_FACEBOOK = 0;
	public static final int GAME_MODE_PLAYOFFLINE = 1;
	
	/**
	 * Both slot arrays have ITEM_SLOT_CNT entries, which clear relies on by looping over itemCnt's
	 * length for both.
	 */
	public static int[] itemCnt = new int[GameConfig.ITEM_SLOT_CNT];
	public static int[] itemSlotKind = new int[GameConfig.ITEM_SLOT_CNT];
	public static int[] countFruitsVanish = new int[GameConfig.FRUITS_KINDS];
	public static int nPlayOfflineSlot = -1;
	
	public static Long lFbID = 0L;
	public static String szFbNick = null;
	public static String szFbImageURL = null;
	public static Long lMaxScore = 0L;
	public static RecordData UserRecord = null;
	/**
	 * Coin amounts are kept as strings; SaveMaxScore parses szGetGameCoin as an int.
	 */
	public static String szCoin = "-1";
	public static String szGetGameCoin = "0";

	public static Long lGiftCoin = 0L;

	public static boolean isEndless = false;
	
	public static String UserLocation = "";
	
	public static int nGameMode = GAME_MODE_NONE;
	
	public static void clear() {
		int nLen = itemCnt.length;
		for(int i=0;i<nLen;i++) {
			itemCnt[i] = 0;
			itemSlotKind[i] = 0;
		}
		
		nLen = countFruitsVanish.length;
		for(int i=0;i<nLen;i++) {
			countFruitsVanish[i] = 0;
		}
		
		nPlayOfflineSlot = -1; 
		
		lFbID = 0L;
		szFbNick = null;
		szFbImageURL = null;
		lMaxScore = 0L;
		UserRecord = null;
		szCoin = "-1";
		szGetGameCoin = "0";
		
		lGiftCoin = 0L;
		
		nGameMode = GAME_MODE_NONE;
		
		UserLocation = "";
		isEndless = false;
	}
}
