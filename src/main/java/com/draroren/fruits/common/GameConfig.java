package com.draroren.fruits.common;

public class GameConfig {
	public static final int FRUITS_KINDS = 4;
	
	public static final int PLAY_ING = 0;		// 게임 진행
	public static final int PLAY_ENDING = 1;	// 게임종료 나오는 상태 (게임이 진짜 종료되려면 Label들이 올라갔다 다시 밑으로 와야함)
	public static final int PLAY_END = 2;
	
	public static final int MAXPLAYTIME = 120;
	
	//아이템들
	public static final int ITEM_CNT = 5;
	public static final int ITEM_SLOT_CNT = 3;
	public static final int ITEM_LIGHTNING = 0;	//번개
	public static final int ITEM_BOMB = 1;		//폭탄
	public static final int ITEM_STAR = 2;		//별
	public static final int ITEM_SANDGLASS = 3;	//모래시계
	public static final int ITEM_HEART = 4;		//하트
	
	public static final int EVT_GAME_UPDATE_POINT = 0;
	public static final int EVT_GAME_UPDATE_TIMER = 1;
	public static final int EVT_GAME_END = 2;
	public static final int EVT_GAME_USEED_ITEM = 3;
	public static final int EVT_GAME_COMBO = 4;
	public static final int EVT_GAME_UPDATE_COIN = 5;			// 코인 update
}
