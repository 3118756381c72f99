/*
 * Runs one round of the game on top of a GameView. onCreate wires the buttons to mClickButtons,
 * gives GameView the mHandler, grants the items picked in UserData, tunes the layout for three
 * exact screen sizes and then calls StartGame. GameView posts messages to mHandler to refresh the
 * score, coins and timer, to restore item icons and to end the round. The end leads, online, to a
 * one-time store review dialog and then GameEnd, which saves the score through AsyncTaskSavePoint
 * online or to SharedPreference offline before leaving. Pausing opens a CommonDialog, and isPopUp
 * stops onResume from restarting play behind it.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draroren.fruits.common.GameConfig;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.task.AsyncTaskSavePoint;
import com.draroren.fruits.util.CommonDialog;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.draroren.fruits.view.TimerView;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;

public class GameActivity extends Activity {

	private ImageView mBtnPause;
	private GameView mGameView;

	
	/**
	 * Indexed by the GameConfig.ITEM_* ids, because setItemStateImage uses one item id to index
	 * this array, itemIcon and mGameView.mGameItem, so all three must stay in the same order.
	 */
	private ImageView[] mBtnItem = new ImageView[GameConfig.ITEM_CNT];
	/**
	 * Base drawable ids. setItemStateImage adds a state of 0, 1 or 2 to these, so each icon's
	 * variants must be the resource ids that directly follow it.
	 */
	private final int[] itemIcon = {R.drawable.icon_lightning, R.drawable.icon_bomb, R.drawable.icon_star, R.drawable.icon_game_sandglass, R.drawable.icon_game_heart};

	/**
	 * Static, so it outlives the activity instance; onCreate resets it to full on each new round.
	 */
	public static SeekBar mSeekBar;
	private TimerView mTimerView;
	/**
	 * Static and reset to 120000 on every onCreate, whatever was left from the last round.
	 */
	public static int mPlayTimer;
	
	/**
	 * Loaded once in onCreate and applied to the point and coin text on every update message.
	 */
	private Typeface mFace;
	
	/**
	 * Rebuilt by every onGamePause call; the listeners set there dismiss whichever dialog this
	 * field holds.
	 */
	private CommonDialog dlg;
	
	/**
	 * True while the pause dialog is open, so onResume leaves the game paused. It is cleared by
	 * the dialog's resume button and by its back key.
	 */
	private boolean isPopUp = false;

	/**
	 * Set after the review dialog is shown and cleared by its back button, so ShowStoreReview
	 * cannot stack a second dialog while one is open.
	 */
	private boolean isShowStoreReview = false;

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session follows the onStart/onStop pair, so it opens and closes each time
		// the screen becomes visible or hidden.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		mFace = Typeface.createFromAsset(getAssets(), "fonts/listrankfonts.ttf");

		mBtnPause = (ImageView) findViewById(R.id.btnPause);
		ImageView btnPush = (ImageView) findViewById(R.id.btn_push);
		mBtnPause.setOnClickListener(mClickButtons);
		btnPush.setOnClickListener(mClickButtons);
		mGameView = (GameView) findViewById(R.id.gameview);
		// Must come before the items are granted and StartGame runs, because GameView reports
		// every event through this handler.
		mGameView.setHandler(mHandler);

		int i;
		for (i = 0; i < GameConfig.ITEM_CNT; i++) {
			// Assumes the five slot ids run consecutively from gameItemSlot1.
			mBtnItem[i] = (ImageView) findViewById(R.id.gameItemSlot1 + i);
			mBtnItem[i].setOnClickListener(mClickButtons);
		}
		
		// Online, each slot with a positive count gives one use of its item kind and pays for it
		// from the shared UserData. Example: itemCnt[0]=1 with itemSlotKind[0]=2 gives
		// setGameItem(2,1), leaves count 0 and marks the slot -1 as empty.
		if (UserData.nGameMode == UserData.GAME_MODE_FACEBOOK) {
			for (i = 0; i < GameConfig.ITEM_SLOT_CNT ; i++)
			{
				if (UserData.itemCnt[i] > 0)
				{
					mGameView.setGameItem(UserData.itemSlotKind[i], 1);
					// Runs after setGameItem, so mGameItem is non-zero and state 0 is drawn rather
					// than the empty icon.
					setItemStateImage(UserData.itemSlotKind[i], 0);
					UserData.itemCnt[i]--;
					if (UserData.itemCnt[i] <= 0) {
						UserData.itemSlotKind[i] = -1;
					}
				}
			}
		} else if (UserData.nGameMode == UserData.GAME_MODE_PLAYOFFLINE && UserData.nPlayOfflineSlot != -1) {
			// Offline grants one item, and resetting nPlayOfflineSlot to -1 uses up the choice so
			// the next round starts without it.
			int index = UserData.nPlayOfflineSlot;
			mGameView.setGameItem(index, 1);
			setItemStateImage(index, 0);
			UserData.nPlayOfflineSlot = -1;
		}
		
		// 아이템 사용 한번 더 할 수 있는 아이템은 처리
		if (mGameView.mGameItem[GameConfig.ITEM_BOMB] > 0) mGameView.bBomb = true;
		// These flags record which items this round started with; the counts themselves stay in
		// mGameItem.
		if (mGameView.mGameItem[GameConfig.ITEM_LIGHTNING] > 0) mGameView.bLightning = true;
		if (mGameView.mGameItem[GameConfig.ITEM_STAR] > 0) mGameView.bStar = true;

		// The sandglass has no click branch. Its bonus is applied here once by addPlayTime(10),
		// before the timer view reads the play time.
		if (mGameView.mGameItem[GameConfig.ITEM_SANDGLASS] > 0) {
			mGameView.addPlayTime(10);
			mGameView.bSandglass = true;
		}
		
		if (mGameView.mGameItem[GameConfig.ITEM_HEART] > 0) {
			mGameView.bHeart = true;
		}

		
		// Queued rather than run inline, so both texts are drawn once onCreate returns and the
		// handler gets the main thread.
		mHandler.sendEmptyMessage(GameConfig.EVT_GAME_UPDATE_POINT);
		mHandler.sendEmptyMessage(GameConfig.EVT_GAME_UPDATE_COIN);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekTimer);
		mPlayTimer = 120000;
		// Starts full at MAXPLAYTIME. The next three calls turn off clicks, focus and the change
		// callback, so the bar only displays time.
		mSeekBar.setMax(GameConfig.MAXPLAYTIME);
		mSeekBar.setProgress(GameConfig.MAXPLAYTIME);
		mSeekBar.setClickable(false);
		mSeekBar.setFocusable(false);
		mSeekBar.setOnSeekBarChangeListener(null);

		mTimerView = (TimerView) findViewById(R.id.screentimer);
		// Endless rounds hide the clock. Otherwise it starts from getPlaytime(), which already
		// includes any sandglass bonus.
		if (UserData.isEndless) {
			mTimerView.setVisibility(View.INVISIBLE);
		} else {
			mTimerView.setTime(mGameView.getPlaytime());
		}
		
		// 스크린 해상도
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int nSystemWidth = display.getWidth();
		int nSystemHeight = display.getHeight();

		if (nSystemHeight == 1184 && nSystemWidth == 720) {
			RelativeLayout.LayoutParams rtlp;
			rtlp = (RelativeLayout.LayoutParams) mTimerView.getLayoutParams();
			rtlp.topMargin += 20;
			rtlp.leftMargin += 20;
			mTimerView.setLayoutParams(rtlp);

			mSeekBar.setPadding(0, 7, 0, 0);

			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			imageView1.setPadding(4, 8, 0, 0);

			TextView tv = (TextView) findViewById(R.id.txtCoin);
			LinearLayout.LayoutParams tvLp;
			tvLp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			tvLp.width += 44;
			tv.setLayoutParams(tvLp);
			tv.setPadding(44, 12, 0, 0);
			
			// Finds the same view again; mBtnPause and the slot entries below already point to
			// these ids, so only the padding changes.
			mBtnPause = (ImageView) findViewById(R.id.btnPause);
			mBtnPause.setPadding(0, 12, 0, 0);

			mBtnItem[0] = (ImageView) findViewById(R.id.gameItemSlot1);
			mBtnItem[0].setPadding(26, 12, 0, 0);
			mBtnItem[1] = (ImageView) findViewById(R.id.gameItemSlot2);
			mBtnItem[1].setPadding(15, 12, 0, 0);
			mBtnItem[2] = (ImageView) findViewById(R.id.gameItemSlot3);
			mBtnItem[2].setPadding(14, 12, 0, 0);
			mBtnItem[3] = (ImageView) findViewById(R.id.gameItemSlot4);
			mBtnItem[3].setPadding(11, 12, 0, 0);
			mBtnItem[4] = (ImageView) findViewById(R.id.gameItemSlot5);
			mBtnItem[4].setPadding(11, 12, 0, 0);
			
			ImageView iv = (ImageView) findViewById(R.id.onscreen);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rllp.setMargins(36, 36, 0, 0);
			iv.setLayoutParams(rllp);
		}
		else if (nSystemHeight == 1280){
			if (nSystemWidth == 720) {
				RelativeLayout.LayoutParams rtlp;
				rtlp = (RelativeLayout.LayoutParams) mTimerView.getLayoutParams();
				rtlp.topMargin += 20;
				rtlp.leftMargin += 20;
				mTimerView.setLayoutParams(rtlp);

				LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mSeekBar.getLayoutParams();
				lllp.topMargin += 12;
				mSeekBar.setLayoutParams(lllp);

				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				imageView1.setPadding(4, 12, 0, 0);

				TextView tv = (TextView) findViewById(R.id.txtCoin);
				LinearLayout.LayoutParams tvLp;
				tvLp = (LinearLayout.LayoutParams) tv.getLayoutParams();
				tvLp.leftMargin += 44;
				tvLp.topMargin += 12;
				tv.setLayoutParams(tvLp);
				
				mBtnPause = (ImageView) findViewById(R.id.btnPause);
				mBtnPause.setPadding(0, 12, 0, 0);
				
				
				mBtnItem[0] = (ImageView) findViewById(R.id.gameItemSlot1);
				mBtnItem[0].setPadding(40, 20, 0, 0);
				mBtnItem[1] = (ImageView) findViewById(R.id.gameItemSlot2);
				mBtnItem[1].setPadding(10, 20, 0, 0);
				mBtnItem[2] = (ImageView) findViewById(R.id.gameItemSlot3);
				mBtnItem[2].setPadding(10, 20, 0, 0);
				mBtnItem[3] = (ImageView) findViewById(R.id.gameItemSlot4);
				mBtnItem[3].setPadding(10, 20, 0, 0);
				mBtnItem[4] = (ImageView) findViewById(R.id.gameItemSlot5);
				mBtnItem[4].setPadding(10, 20, 0, 0);
				
				ImageView iv = (ImageView) findViewById(R.id.onscreen);
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.setMargins(36, 36, 0, 0);
				iv.setLayoutParams(rllp);
			}
			
			else if (nSystemWidth == 800) {
				ImageView btnpush = (ImageView) findViewById(R.id.btn_push);
				btnpush.setPadding(8, 0, 0, 0);

				RelativeLayout.LayoutParams rtlp;
				rtlp = (RelativeLayout.LayoutParams) mTimerView.getLayoutParams();
				rtlp.topMargin += 20;
				rtlp.leftMargin += 40;
				mTimerView.setLayoutParams(rtlp);

				LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mSeekBar.getLayoutParams();
				lllp.topMargin += 12;
				lllp.leftMargin += 12;
				mSeekBar.setLayoutParams(lllp);

				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				imageView1.setPadding(8, 16, 0, 0);
								
				TextView tv = (TextView) findViewById(R.id.txtCoin);
				LinearLayout.LayoutParams tvLp;
				tvLp = (LinearLayout.LayoutParams) tv.getLayoutParams();
				tvLp.leftMargin += 90;
				tvLp.topMargin += 12;
				tv.setLayoutParams(tvLp);
				
				TextView gameInfoPointText = (TextView) findViewById(R.id.gameinfoPoint);
				gameInfoPointText.setPadding(0, 2, 0, 0);
				
				
				
				
				mBtnPause = (ImageView) findViewById(R.id.btnPause);
				// Replaces the pause button's layout params from the XML with new wrap-content
				// params, so only these margins apply.
				LinearLayout.LayoutParams mplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mplp.setMargins(62, 20, 0, 0);
				mBtnPause.setLayoutParams(mplp);
								
				mBtnItem[0] = (ImageView) findViewById(R.id.gameItemSlot1);
				mBtnItem[0].setPadding(60, 20, 0, 0);
				mBtnItem[1] = (ImageView) findViewById(R.id.gameItemSlot2);
				mBtnItem[1].setPadding(20, 20, 0, 0);
				mBtnItem[2] = (ImageView) findViewById(R.id.gameItemSlot3);
				mBtnItem[2].setPadding(20, 20, 0, 0);
				mBtnItem[3] = (ImageView) findViewById(R.id.gameItemSlot4);
				mBtnItem[3].setPadding(25, 20, 0, 0);
				mBtnItem[4] = (ImageView) findViewById(R.id.gameItemSlot5);
				mBtnItem[4].setPadding(25, 20, 0, 0);
				
				ImageView iv = (ImageView) findViewById(R.id.onscreen);
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.setMargins(50, 40, 0, 0);
				iv.setLayoutParams(rllp);
			}
		}

		// Called last, so items, time and layout are in place before play begins.
		mGameView.StartGame();

		Intent intent = getIntent();
		// Keeps the incoming profile bundle so that GameEnd can pass it on through
		// getProfileBundle to the next activity.
		GvProfileData.setProfileWithBundle(intent
				.getBundleExtra("profileBundle"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any trip to the background pauses play; onResume decides whether to resume it.
		mGameView.pauseGame();
	}

	@Override
	protected void onResume() {

		// If Utils.isInstalledGameCIH reports true, a dialog with no cancel lets the player only
		// confirm, which calls Utils.exit and finishes. Showing it does not stop the rest of this
		// method.
		if (Utils.isInstalledGameCIH(this) == true) {
			new AlertDialog.Builder(this)
					.setMessage("App Exit because GameCih installed!!")
					.setCancelable(false)
					.setPositiveButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Utils.exit();
									finish();
								}
							}).show();
		}

		super.onResume();
		// While the pause dialog is open, coming back to the app keeps the game paused until the
		// player picks resume.
		if (isPopUp == false)
			mGameView.resumeGame();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the view tree first, then lets GameView release its own resources, then drops
		// the handler reference.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		mGameView.viewDestroyed();
		mHandler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the Activity's default key handling is skipped
		// for every key.
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	private void GameEnd() {
		// Online results are saved only for a signed-in user (lFbID > 0). Otherwise the player is
		// told the result is lost and sent back to the title. Other modes do nothing here.
		if (UserData.nGameMode == UserData.GAME_MODE_FACEBOOK) // Online Mode
		{
			if (UserData.lFbID > 0) {	
				// Stores a non-positive coin result as the string "0"; otherwise it stores the
				// coin value's own text.
				if (mGameView.getGameCoin() > 0) 
					UserData.szGetGameCoin = mGameView.getGameCoin().toString();
				else 
					UserData.szGetGameCoin = "0";
				
				// Raises lMaxScore only when this round beats it. For example, a best of 500 and
				// an end score of 620 gives 620.
				if(UserData.lMaxScore < mGameView.getGamePointEnd())
				{
					UserData.lMaxScore = mGameView.getGamePointEnd();
				}
				
				// Started with this activity as its context; the result and any move to the next
				// screen happen inside the task.
				new AsyncTaskSavePoint(this).execute();
			}
			else {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(R.string.title_game_info);
				dlg.setMessage(R.string.msg_lost_info);
				dlg.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// After the lost-result notice, returns to the title and passes on the
						// profile bundle kept in onCreate.
						Intent intent = new Intent(GameActivity.this, TitleActivity.class);
						intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
						startActivity(intent);
						finish();
					}
				});
				dlg.show();
			}
		} else if (UserData.nGameMode == UserData.GAME_MODE_PLAYOFFLINE)// Offline Mode
		{

			// The offline best score lives only in SharedPreference under "high_score" and is
			// written only when beaten.
			long lHighScore = SharedPreference.getLong(this, "high_score");
			if(lHighScore < mGameView.getGamePointEnd())
			{
				SharedPreference.setLong(this, "high_score", mGameView.getGamePointEnd());
			}
			// Offline rounds always end at the item screen, and this activity finishes so it is
			// not kept in the back stack.
			Intent intent = new Intent(this, ItemChargeOfflineActivity.class);
			intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
			startActivity(intent);
			finish();
		}
	}

	private void ShowStoreReview() {
		if(isShowStoreReview == false)	{
			
			// The go button stores SHOW_STORE_REVIEW and opens the store page but neither
			// dismisses nor ends the round. GameEnd is reached only through the back button.
			final CommonDialog dlgShowStoreReview = new CommonDialog(this);
			dlgShowStoreReview.setStoreReview();
			dlgShowStoreReview.setOnBtnGoSR(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					SharedPreference.setBoolean(GameActivity.this, "SHOW_STORE_REVIEW", true);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.draroren.fruits.kocca.free"));
					startActivity(intent);
				}
			});
	
			dlgShowStoreReview.setOnBtnBackSR(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dlgShowStoreReview.dismiss();
					isShowStoreReview= false;	
					GameEnd();
				}
			});
			
			// Returning true consumes every key, including back, so only the dialog's own buttons
			// can close it.
			dlgShowStoreReview.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
 
					return true;
				}
			}); 
			dlgShowStoreReview.show();
			isShowStoreReview = true;
		}
	}
	
	
	/**
	 * An item with a count of zero always shows variant +1, whatever stateID is passed. Otherwise
	 * base+stateID is used, so state 2 with count 3 shows itemIcon[itemID]+2.
	 */
	public void setItemStateImage(int itemID, int stateID) {
		if (mGameView.mGameItem[itemID] == 0)
			mBtnItem[itemID].setImageResource(itemIcon[itemID] + 1);
		else
			mBtnItem[itemID].setImageResource(itemIcon[itemID] + stateID);
	}

	View.OnClickListener mClickButtons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Touches are ignored unless getPlayState() is PLAY_ING. Slots 4 and 5 have listeners but no
			// branch here; their effects are applied once in onCreate.
			if (mGameView.getPlayState() == GameConfig.PLAY_ING) {
				int nBtnID = v.getId();
				if (nBtnID == R.id.btnPause) {
					onGamePause();
				} 
				else if (nBtnID == R.id.btn_push) {
					// Forwarded to GameView with no item check; how the push works is up to
					// UsePush.
					mGameView.UsePush();
				} 
				else if (nBtnID == R.id.gameItemSlot1) // 번개
				{
					int nitemcnt = mGameView.mGameItem[GameConfig.ITEM_LIGHTNING];
					// Lightning and bomb cannot start while another item is active. The icon stays
					// in state 2 until EVT_GAME_USEED_ITEM restores it.
					if (nitemcnt > 0
							&& mGameView.getUseItem() == GameView.ITEM_NONE)// 아이템  NO USE
					{
						// The icon is set before the count drops, so even the last use shows state
						// 2. With a count of 1, state 2 is drawn, the count becomes 0, and
						// EVT_GAME_USEED_ITEM later shows variant +1.
						setItemStateImage(GameConfig.ITEM_LIGHTNING, 2);
						mGameView.setGameItem(GameConfig.ITEM_LIGHTNING, nitemcnt - 1);
						mGameView.setUseItem(GameView.ITEM_LIGHTNING);
						mGameView.setTouchStatus(mGameView.TOUCH_SLOT);
						mGameView.setZeroPlusNumFrame();						
						
						// The onscreen overlay shows the armed item until EVT_GAME_USEED_ITEM
						// clears it to img_null.
						ImageView iv = (ImageView)findViewById(R.id.onscreen);
						iv.setImageResource(R.drawable.onscreen_lightning);
					}
				}
				else if (nBtnID == R.id.gameItemSlot2) // Bomb
				{
					int nitemcnt = mGameView.mGameItem[GameConfig.ITEM_BOMB];
					if (nitemcnt > 0 && mGameView.getUseItem() == GameView.ITEM_NONE)// 아이템  NO USE
					{
						setItemStateImage(GameConfig.ITEM_BOMB, 2);
						mGameView.setGameItem(GameConfig.ITEM_BOMB, nitemcnt - 1);						
						mGameView.setUseItem(GameView.ITEM_BOMB);
						mGameView.setTouchStatus(mGameView.TOUCH_SLOT);
						mGameView.setZeroPlusNumFrame();
						ImageView iv = (ImageView)findViewById(R.id.onscreen);
						iv.setImageResource(R.drawable.onscreen_bomb);			
					}
				} 
				else if (nBtnID == R.id.gameItemSlot3) // Star
				{
					int nitemcnt = mGameView.mGameItem[GameConfig.ITEM_STAR];
					if (nitemcnt > 0 && mGameView.getUseItem() == GameView.ITEM_NONE)// 아이템  NO USE
					{
						mGameView.setGameItem(GameConfig.ITEM_STAR, nitemcnt - 1);
						// Star takes effect at once through UseStar, with no overlay and no later
						// message.
						mGameView.UseStar();
						mGameView.setTouchStatus(mGameView.TOUCH_SLOT);
						mGameView.setZeroPlusNumFrame();
						
						// Runs after the count drops, so using the last star shows variant +1 at
						// once.
						setItemStateImage(GameConfig.ITEM_STAR, 0);
					}
				} 
			}
		}
	};


	/* 게임  Pause 팝업창 */
	private void onGamePause() {
		// No dialog opens while getSuspend() reports true.
		if (mGameView.getSuspend() == false) {
			isPopUp = true;
			dlg = new CommonDialog(this);
			dlg.setPauseTitle();
			dlg.setNoBottomButton();
			
			dlg.setOnSoundButton(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Sound defaults to on when the preference was never written. The toggle flips
					// it, sets GameView's sound pause to match, and plays SOUND_DIE1 when turning
					// sound back on.
					boolean onSound = SharedPreference.getBoolean(GameActivity.this, "SETTING_SOUND", true);
					onSound = !onSound;
					SharedPreference.setBoolean(GameActivity.this, "SETTING_SOUND", onSound);
					ImageView iv = (ImageView)v;
					if(onSound)
					{
						iv.setImageResource(R.drawable.btnimg_volumeon);
						mGameView.setPause(false);
						mGameView.playSound(mGameView.SOUND_DIE1, false);
					}
					else
					{
						iv.setImageResource(R.drawable.btnimg_volumeoff);
						mGameView.setPause(true);
					}
				}
			});
			
			dlg.setOnRestartButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					// The game thread is stopped before GameEnd, so no further events arrive while
					// the round is being saved.
					mGameView.StopThread();
					GameEnd();
				}
			});

			dlg.setOnResumeButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBtnPause.setImageResource(R.drawable.btnimg_pause);		
					mGameView.resumeGame();
					isPopUp = false;
					dlg.dismiss();				
					
				}
			});

			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back does the same as the resume button but returns false, so the dialog's
					// own back handling also runs.
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						mBtnPause.setImageResource(R.drawable.btnimg_pause);
						mGameView.resumeGame();
						isPopUp = false;
						break;
					default:
						break;
					}
					return false;
				}
			});
			dlg.show();						
			// The pressed pause icon stays until resume or back sets it back.
			mBtnPause.setImageResource(R.drawable.btnimg_pause_p);
			mGameView.pauseGame();
		}		
	}

	/**
	 * Created with the activity on the main thread, so every view update below runs on the UI
	 * thread whatever thread GameView posts from.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int nWhat = msg.what;
			switch (nWhat) {

			// 포인트 갱신
			case GameConfig.EVT_GAME_UPDATE_POINT:
				TextView tv = (TextView) findViewById(R.id.gameinfoPoint);
				tv.setTypeface(mFace);				
				tv.setText(Utils.EZNumberFormat(mGameView.getGamePoint()));
				break;

			// Play Timer 시간 감소루틴
			case GameConfig.EVT_GAME_UPDATE_TIMER:
				// The redraw is asked for explicitly so the new time shows at once.
				mTimerView.setTime(mGameView.getPlaytime());
				mTimerView.invalidate();
				break;

			// 게임 종료
			case GameConfig.EVT_GAME_END: {
				mGameView.StopThread();
				
				// The stored preference decides here, not the field of the same name. The review
				// dialog appears only online and only until its go button has stored true.
				boolean isShowStoreReview = SharedPreference.getBoolean(GameActivity.this, "SHOW_STORE_REVIEW", false);
				
				if(isShowStoreReview == false && UserData.nGameMode == UserData.GAME_MODE_FACEBOOK)
				{
					ShowStoreReview();
				}
				else
					GameEnd();
				break;
			}

			// 아이템 id 에 해당하는 이미지 복구
			case GameConfig.EVT_GAME_USEED_ITEM:
				ImageView iv = (ImageView)findViewById(R.id.onscreen);
				iv.setImageResource(R.drawable.img_null);
				// GameView puts the id of the spent item in arg1; it indexes mBtnItem and itemIcon
				// through setItemStateImage.
				int index = msg.arg1;
				setItemStateImage(index, 0);
				break;

			// 게임 동전 정보
			case GameConfig.EVT_GAME_UPDATE_COIN:
				TextView txtCoin = (TextView) findViewById(R.id.txtCoin);
				txtCoin.setTypeface(mFace);
				// The coin count is formatted by Utils.EZNumberFormat and shown with a " Coin"
				// suffix in yellow.
				txtCoin.setText(Utils.EZNumberFormat(mGameView.getGameCoin())+" Coin");
				txtCoin.setVisibility(View.VISIBLE);
				txtCoin.setTextColor(Color.YELLOW);
				break;
			}
			// Passes every message on to the base Handler after the switch, including ids no case
			// handles.
			super.handleMessage(msg);
		}
	};
}
