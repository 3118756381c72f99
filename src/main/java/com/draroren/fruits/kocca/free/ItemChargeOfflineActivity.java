/*
 * Offline item screen where the player picks at most one of five free items before starting a
 * game. A touch on a free item puts it in the middle slot (slot index 1), and a touch on the
 * chosen item takes it back out. The chosen item's index is kept in the shared static
 * UserData.nPlayOfflineSlot, with -1 meaning none, and is mirrored per item in isItemSold. The
 * endless button opens GameActivity and the back button or key opens TitleActivity, each passing
 * the profile bundle on, after which isFinish blocks further touches and clicks.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.fruits.common.GameConfig;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;

public class ItemChargeOfflineActivity extends Activity {
	// Font
	private Typeface mFace;

	/**
	 * Indexed by item ID 0 to 4; setItemStatus uses each icon's resource ID plus one as that
	 * item's chosen look, so those drawables must sit next to each other in the generated R class.
	 */
	private final int[] itemIcon = {R.drawable.icon_lightning, R.drawable.icon_bomb, R.drawable.icon_star, R.drawable.icon_sandglass, R.drawable.icon_heart};
	private final int[] itemInfoText = {R.string.info_lightning, R.string.info_bomb, R.string.info_star, R.string.info_time, R.string.info_heart};

	/**
	 * True for the item now placed in the slot; at most one entry is true, because AddItem does
	 * nothing while nPlayOfflineSlot holds an item.
	 */
	private boolean[] isItemSold = new boolean[GameConfig.ITEM_CNT];
	
	// View
	private View[] itemObj	= new View[GameConfig.ITEM_CNT];
	private ImageView[] itemImage	= new ImageView[GameConfig.ITEM_CNT];
	private TextView[] ItemPrice = new TextView[GameConfig.ITEM_CNT];
	private TextView selectedItemInfoText;
	private ImageView defaultItemInfoText;

	private ImageButton[] ItemSlot = new ImageButton[GameConfig.ITEM_SLOT_CNT];
	private TextView[] ItemSlotPrice = new TextView[GameConfig.ITEM_SLOT_CNT];

	// 最高得点
	private TextView tvHighScore = null;
	
	// 連打対策
	private boolean isFinish;
	
	/**
	 * Runs in onCreate before any listener can fire; GameStart and pressBackKey set isFinish to
	 * true after finish(), so repeated taps while the next screen opens are ignored.
	 */
	private void initVariable() {
		isFinish = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session opened here and closed again in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ol_itemcharge);
		
		initVariable();
		
		// Font ----------------------------------------------------
		// フォントの作成
		mFace = Typeface.createFromAsset(getAssets(), "fonts/listrankfonts.ttf" );
	
		// View ----------------------------------------------------
		// エンドレスボタン
		Button btnEndless = (Button)findViewById(R.id.ol_btnEndless);
		btnEndless.setOnClickListener(mClickListener);
		// The picture shows whether the mode is endless or limited; in either case a tap on it
		// starts the game.
		if ( UserData.isEndless == true ) {
			btnEndless.setBackgroundResource(R.drawable.btnimg_gt_endless);
		} else {
			btnEndless.setBackgroundResource(R.drawable.btnimg_gt_limited);
		}
		
		// 戻るボタン
		ImageView btnBack = (ImageView)findViewById(R.id.ol_btnBackFromCharge);
		btnBack.setOnClickListener(mClickListener);

		View shopbody = findViewById(R.id.ol_itemshop);
		selectedItemInfoText = (TextView)shopbody.findViewById(R.id.itemInfoText);
		defaultItemInfoText = (ImageView)shopbody.findViewById(R.id.ol_itemInfoText);

		// Item views are found by adding i to the first item ID, so ol_ChargeItem1 to
		// ol_ChargeItem5 must have consecutive IDs; each gets the touch listener, not a click
		// listener.
		for ( int i = 0; i < GameConfig.ITEM_CNT; ++i ) {
			int itemIndex = (R.id.ol_ChargeItem1 + i);
			itemObj[i] = shopbody.findViewById(itemIndex);
			itemObj[i].setOnTouchListener(mTouchListener);

			itemImage[i] = (ImageView) itemObj[i].findViewById(R.id.ol_itemshopicon);
			ItemPrice[i] = (TextView) itemObj[i].findViewById(R.id.ol_itemshopprice);
			ItemPrice[i].setTypeface(mFace);
		}

		// Same offset lookup for the slots; each setItemSlotStatus(i, 0) empties a slot and also
		// resets nPlayOfflineSlot to -1.
		for ( int i = 0; i < GameConfig.ITEM_SLOT_CNT; ++i ) {
			int itemSlotIndex = (R.id.ol_itemslot1 + i);
			View slotView = shopbody.findViewById(itemSlotIndex);
			ItemSlotPrice[i] = (TextView)slotView.findViewById(R.id.ol_itemslotprice);
			
			ItemSlot[i] = (ImageButton)slotView.findViewById(R.id.ol_imgslot);

			setItemSlotStatus(i, 0);
		}
		
		// The outer slots 0 and 2 show a question-mark box, since only slot 1 ever receives an
		// item.
		ItemSlot[0].setImageResource(R.drawable.itembox_question);
		ItemSlot[2].setImageResource(R.drawable.itembox_question);

		// Repeats the reset done by the slot loop above, so the screen starts with no item chosen
		// in the shared state.
		UserData.nPlayOfflineSlot = -1;
		
		// Every item starts free with yellow text, and the default info image is shown in place of
		// the item text.
		for ( int i = 0; i < GameConfig.ITEM_CNT; ++i ) {
			setItemStatus(i, 0);
		}
		
		//-最高得点
		tvHighScore = (TextView) findViewById(R.id.high_score);
		tvHighScore.setTextColor(0xffffff00);
		// Reads the stored best score under the "high_score" key; Utils.EZNumberFormat turns it
		// into display text.
		long lHighScore = SharedPreference.getLong(this, "high_score");
		tvHighScore.setText(Utils.EZNumberFormat(Long.valueOf(lHighScore)));

		// Keeps the profile passed in by the previous screen so GameStart or pressBackKey can hand
		// it to the next one.
		GvProfileData.setProfileWithBundle(getIntent().getBundleExtra("profileBundle"));
		
		// クレジットの場合のTIMEは表示しない
		if ( UserData.isEndless == true ) {
			// In endless mode the fourth item (index 3, the sandglass) is shown greyed out, and
			// the touch listener ignores it.
			itemImage[3].setImageResource(R.drawable.icon_sandglass_disable);
		}
	}
	
	@Override
	protected void onDestroy() {
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		
		super.onDestroy();
	}
	
	/**
	 * itemCnt 0 marks the item free: normal icon, yellow "free" text, default info image visible.
	 * Any other value marks it chosen: the drawable whose ID follows the icon's, red "SOLD", and
	 * the item text shown instead of the image.
	 */
	private void setItemStatus(int itemID, int itemCnt) {
		if ( itemCnt == 0 ) {
			isItemSold[itemID] = false;
			itemImage[itemID].setImageResource(itemIcon[itemID]);
			ItemPrice[itemID].setTextColor(0xffffff00);
			ItemPrice[itemID].setText(R.string.offline_free);
			
			selectedItemInfoText.setVisibility(View.GONE);
			defaultItemInfoText.setVisibility(View.VISIBLE);
		} else {
			isItemSold[itemID] = true;
			itemImage[itemID].setImageResource(itemIcon[itemID] + 1);
			ItemPrice[itemID].setTextColor(0xffff0000);
			ItemPrice[itemID].setText("SOLD");

			selectedItemInfoText.setVisibility(View.VISIBLE);
			defaultItemInfoText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the touched item's description in black; it is visible only while an item is chosen,
	 * as setItemStatus decides.
	 */
	private void setSelectedItem(int itemID) {
		selectedItemInfoText.setTextColor(0xff000000);
		selectedItemInfoText.setText(itemInfoText[itemID]);
	}
	
	private void setItemInfo(int itemID) {
		setSelectedItem(itemID);
	}
	
	/**
	 * itemCnt 0 empties the slot and also resets nPlayOfflineSlot to -1. Any other value shows the
	 * icon of the item in nPlayOfflineSlot, so the caller must store that index first, as AddItem
	 * does.
	 */
	private void setItemSlotStatus(int slotID, int itemCnt) {
		if( itemCnt == 0 ) {
			UserData.nPlayOfflineSlot = -1;
			ItemSlot[slotID].setImageResource(R.drawable.img_null);
			ItemSlotPrice[slotID].setText("");
			ItemSlotPrice[slotID].setVisibility(View.INVISIBLE);
		} else {
			ItemSlot[slotID].setImageResource(this.itemIcon[UserData.nPlayOfflineSlot]);
			ItemSlotPrice[slotID].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes the chosen item back by reading its index, clearing the shared selection, marking the
	 * item free and emptying the given slot. Example: with item 2 chosen, a call with slot 1 sets
	 * nPlayOfflineSlot to -1 and shows item 2 as free again.
	 */
	private void MultiItemTouchSlot(int slotID) {
		int itemID = UserData.nPlayOfflineSlot;
		UserData.nPlayOfflineSlot = -1;
		
		isItemSold[itemID] = false;
		setItemStatus(itemID, 0);
		
		setItemSlotStatus(slotID, 0);
	}
	
	/**
	 * A chosen item always sits in slot 1, so a second touch on it empties that slot.
	 */
	private void MultiItemTouchItem(int itemID) {
		if ( isItemSold[itemID] == true ) {
			int slotID = 1;
			MultiItemTouchSlot(slotID);
		}
	}
	
	/**
	 * Does nothing while another item is chosen, so that item must be taken back first. The index
	 * is stored before setItemSlotStatus reads it to pick the slot icon.
	 */
	private void AddItem(int itemID) {
		if( UserData.nPlayOfflineSlot == -1 ) {
			int slotID = 1;
			UserData.nPlayOfflineSlot = itemID;
			
			setItemStatus(itemID, 1);
			
			setItemSlotStatus(slotID, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			pressBackKey();
			break;
		default:
			break;
		}
		// After pressBackKey runs, the key event still goes on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callers check isFinish before calling; finish() removes this screen from the back stack.
	 */
	private void GameStart()
	{
		Intent intent = new Intent(ItemChargeOfflineActivity.this, GameActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		startActivity(intent);
		finish();
		isFinish = true;
	}
	
	private void pressBackKey()
	{
		// Ignores a second back press or click while the title screen is opening.
		if ( isFinish == true ) return;
		// Clears the chosen mode before returning to the title.
		UserData.nGameMode = UserData.GAME_MODE_NONE;
		Intent intent = new Intent(ItemChargeOfflineActivity.this, TitleActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		startActivity(intent);
		finish();
		isFinish = true;
	}
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if ( isFinish == true )
			{
				// 何もしない
			}
			else 
			{
				// Only the press itself is handled, and returning false leaves the event
				// unconsumed.
				if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					int nVID = v.getId();
					
					if ( nVID == R.id.ol_ChargeItem1 ) {
						setItemInfo(0);
						if ( isItemSold[0] == true ) {
							MultiItemTouchItem(0);
						} else {
							AddItem(0);
						}
					} else if ( nVID == R.id.ol_ChargeItem2 ) {
						setItemInfo(1);
						if ( isItemSold[1] == true ) {
							MultiItemTouchItem(1);
						} else {
							AddItem(1);
						}
					} else if ( nVID == R.id.ol_ChargeItem3 ) {
						setItemInfo(2);
						if ( isItemSold[2] == true ) {
							MultiItemTouchItem(2);
						} else {
							AddItem(2);
						}
					} else if ( nVID == R.id.ol_ChargeItem4 ) {
						// クレジットの場合無効
						if ( UserData.isEndless == false ) {
							// Matches the greyed sandglass set in onCreate for endless mode.
							setItemInfo(3);
							if ( isItemSold[3] == true ) {
								MultiItemTouchItem(3);
							} else {
								AddItem(3);
							}
						}
					} else if ( nVID == R.id.ol_ChargeItem5 ) {
						setItemInfo(4);
						if ( isItemSold[4] == true ) {
							MultiItemTouchItem(4);
						} else {
							AddItem(4);
						}
					}
				}
			}
			
			return false;
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nVID = v.getId();
			
			if ( isFinish == true )
			{
				// 何もしない
			}
			else
			{
				if ( nVID == R.id.ol_btnEndless ) {
					GameStart();
				} else if ( nVID == R.id.ol_btnBackFromCharge ) {
					pressBackKey();
				} else if ( nVID == R.id.ol_itemslot1 ) {
					MultiItemTouchSlot(0);
				} else if ( nVID == R.id.ol_itemslot2 ) {
					MultiItemTouchSlot(1);
				} else if ( nVID == R.id.ol_itemslot3 ) {
					MultiItemTouchSlot(2);
				}
			}
		}
	};
}
