/*
 * Runs the pre-game item shop, where the player picks up to ITEM_SLOT_CNT items from five tiles
 * and pays for them in coins before the game opens. Slot state lives in the static
 * UserData.itemCnt and itemSlotKind arrays. onCreate loads them from SharedPreference and draws
 * both the item tiles and the slots from them. Touching a tile either adds the item to the first
 * empty slot with 3 uses or undoes that pick, and the price total is kept in step. The start
 * button sends the coin deduction on a background HandlerThread. The result comes back through
 * mCCEHandler on the main thread, which calls GameStart; GameStart saves the slot counts and opens
 * the game.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.common.GameConfig;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.SharedPreference;
import com.draroren.fruits.util.Utils;
import com.flurry.android.FlurryAgent;
import com.rentevo.lib.profile.GvProfileData;

import java.util.HashMap;

import org.json.JSONObject;

public class ItemChargeActivity extends Activity {
	
	/**
	 * Indexed by item ID 0 to 4. setItemStatus shows the resource with the next ID (icon + 1) as
	 * the sold image.
	 */
	private final int[] itemIcon = new int[] {R.drawable.icon_lightning, R.drawable.icon_bomb, R.drawable.icon_star, R.drawable.icon_sandglass, R.drawable.icon_heart};
	private final int[] itemInfoText = new int[] {R.string.info_lightning, R.string.info_bomb, R.string.info_star, R.string.info_time, R.string.info_heart};
	/**
	 * Coin prices, parallel to itemIcon. Buying all five would cost 25000.
	 */
	private final Integer[] itemInfoPrice = new Integer[] {4000, 3000, 7500, 4500, 6000};
	
	/**
	 * True while the item sits in a slot, either picked on this visit or carried over from an
	 * earlier save.
	 */
	private boolean[] isItemSold = new boolean[GameConfig.ITEM_CNT];
	/**
	 * Remaining uses per item, copied from the slot that holds it.
	 */
	private int[] nItemCnt = new int[GameConfig.ITEM_CNT];
	private View[] itemObj = new View[GameConfig.ITEM_CNT];
	private ImageView[] itemImage = new ImageView[GameConfig.ITEM_CNT];
	private TextView[] ItemPrice = new TextView[GameConfig.ITEM_CNT];
	
	private ImageButton[] ItemSlot = new ImageButton[GameConfig.ITEM_SLOT_CNT];
	private TextView[] ItemSlotPrice = new TextView[GameConfig.ITEM_SLOT_CNT];
	
	private ImageButton selectedItem;
	private TextView selectedItemInfoText;

	/**
	 * Sum of the prices of the items picked on this visit. It is deducted from the server balance
	 * only when the game starts.
	 */
	private Long TotalBuyItemPrice = 0L;
	private TextView txtTotalBuyItemCoin;
	private TextView txtMyCoin;
	
	private Typeface mFace;
	
	/**
	 * Set once another activity has been launched, so the listeners and the back key ignore any
	 * further input.
	 */
	private boolean isFinish = false;
	
    private void initVariable()
    {
    	isFinish = false;
    }
	@Override
	protected void onStart() {
	   super.onStart();
	   //실행정보를 플러리에 전송
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   //실행정보를 플러리에 전송
	   FlurryAgent.onEndSession(this);
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemcharge);
		
	    initVariable();
		
		mFace = Typeface.createFromAsset(getAssets(), "fonts/listrankfonts.ttf");
		
		Button btnGameStart = (Button)findViewById(R.id.btnGameStart);
		ImageView btnAddCoin = (ImageView)findViewById(R.id.btnAddCoinFromCharge);
		ImageView btnBack = (ImageView)findViewById(R.id.btnBackFromCharge);
		btnGameStart.setOnClickListener(mClickListener);
		btnAddCoin.setOnClickListener(mClickListener);
		btnBack.setOnClickListener(mClickListener);
		
		btnGameStart.setBackgroundResource(R.drawable.btn_gamestart);

		View shopbody = findViewById(R.id.itemshop);
		

		for(int i=0; i<GameConfig.ITEM_CNT; i++)
		{
			// Relies on the view IDs ChargeItem1 to ChargeItem5 being consecutive resource
			// integers.
			itemObj[i] = shopbody.findViewById(R.id.ChargeItem1 + i);
			itemObj[i].setOnTouchListener(mTouchListener);
			itemImage[i] = (ImageView) itemObj[i].findViewById(R.id.itemshopicon);
			
			ItemPrice[i] = (TextView) itemObj[i].findViewById(R.id.itemshopprice);
			ItemPrice[i].setTypeface(mFace);
			
			nItemCnt[i] = 0;
		}
		
		for(int i=0; i<GameConfig.ITEM_SLOT_CNT; i++)
		{
			// Same consecutive-ID assumption for itemslot1 onward.
			View slotView = shopbody.findViewById(R.id.itemslot1 + i);
			ItemSlotPrice[i] = (TextView) slotView.findViewById(R.id.itemslotprice);
			
			ItemSlot[i] = (ImageButton) slotView.findViewById(R.id.imgslot);
			ItemSlot[i].setOnClickListener(mClickListener);

			// Reads the keys that GameStart writes, one pair per slot.
			UserData.itemCnt[i] = SharedPreference.getInt(this, "slotcnt"+i);
			UserData.itemSlotKind[i] = SharedPreference.getInt(this, "slotitem"+i);

			int nSlotCnt = UserData.itemCnt[i];
			if(nSlotCnt>0)
			{
				nItemCnt[UserData.itemSlotKind[i]] = nSlotCnt;
			}
			// AddItem gives a fresh pick 3 uses, and GameStart saves each count minus one. A slot
			// that loads with 3 is therefore treated as an unpaid pick: it is emptied, and its
			// item is shown as unsold.
			if(nSlotCnt == 3)
			{
				nItemCnt[UserData.itemSlotKind[i]] = 0;
				UserData.itemSlotKind[i] = -1;
				UserData.itemCnt[i] = 0;
				nSlotCnt = 0;
			}
			
			// A count of 0 here also resets itemSlotKind to -1.
			setItemSlotStatus(i, nSlotCnt);
		}
		
		// Runs after the slot loop so that nItemCnt already holds the counts read from the slots.
		for(int i=0; i<GameConfig.ITEM_CNT; i++)
		{
			setItemStatus(i, nItemCnt[i]);
		}
		selectedItem = (ImageButton) shopbody.findViewById(R.id.selectedItem);
		selectedItemInfoText = (TextView) shopbody.findViewById(R.id.itemInfoText);
		
		setItemInfo(0);
		
		txtTotalBuyItemCoin = (TextView) shopbody.findViewById(R.id.buyItemTotal);
		txtTotalBuyItemCoin.setTypeface(mFace);
		txtTotalBuyItemCoin.setTextColor(Color.YELLOW);
		txtTotalBuyItemCoin.setText(Utils.EZNumberFormat(TotalBuyItemPrice.intValue()));

		txtMyCoin = (TextView) shopbody.findViewById(R.id.chargeMyCoinPoint);
		txtMyCoin.setTypeface(mFace);
		txtMyCoin.setTextColor(Color.YELLOW);
		// UserData.szCoin holds the balance as a decimal string.
		txtMyCoin.setText(Utils.EZNumberFormat(Integer.parseInt(UserData.szCoin)));
		
		// The network call runs on this thread's looper, not on the UI thread. onDestroy quits it.
		HandlerThread chargeThread = new HandlerThread("ItemChargeActivity");
		chargeThread.start();
		mCCHandler = new Handler(chargeThread.getLooper());
		// Stores the incoming profile so it can be passed on to whichever activity opens next.
		GvProfileData.setProfileWithBundle(getIntent().getBundleExtra("profileBundle"));
	}
	
	@Override
	protected void onDestroy() {
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
		
		if(mCCHandler!=null)
		{
			// Drops any pending charge runnable before quitting the looper.
			mCCHandler.removeCallbacksAndMessages(null);
			mCCHandler.getLooper().quit();
			mCCHandler = null;
		}
		
		if(pdWaiting!=null)
		{
			pdWaiting = null;
		}
	}
	
	private void setSelectedItem(int itemID)
	{
		selectedItem.setImageResource(itemIcon[itemID]);
		
		selectedItemInfoText.setTextColor(Color.BLACK);
		selectedItemInfoText.setText(itemInfoText[itemID]);
	}
	
	/**
	 * Shows the chosen item's icon and description, and shows the arrow only on that item's tile.
	 */
	private void setItemInfo(int itemID)
	{
		setSelectedItem(itemID);
		
		ImageView arrow;
		
		for(int i=0; i<GameConfig.ITEM_CNT; i++)
		{
			arrow = (ImageView) itemObj[i].findViewById(R.id.itemshoparrow);
			
			if(i == itemID) {
				arrow.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Count 0 shows the normal icon and the price in yellow. Count 3 shows "SOLD" in red. Counts 1
	 * and 2 show the nItemCnt field, for example "2 LEFT" in green for an item carried over with 2
	 * uses.
	 */
	private void setItemStatus(int itemID, int itemCnt)
	{
		if(itemCnt == 0)
		{
			isItemSold[itemID] = false;
			
			itemImage[itemID].setImageResource(itemIcon[itemID]);
			
			ItemPrice[itemID].setTextColor(Color.YELLOW);
			ItemPrice[itemID].setText(Utils.EZNumberFormat(itemInfoPrice[itemID]));
		} else {
			isItemSold[itemID] = true;
			itemImage[itemID].setImageResource(itemIcon[itemID]+1);
			
			if(itemCnt == 3) {
				ItemPrice[itemID].setTextColor(Color.RED);
				ItemPrice[itemID].setText("SOLD");
			} else {
				ItemPrice[itemID].setTextColor(Color.GREEN);
				ItemPrice[itemID].setText(new StringBuilder().append(nItemCnt[itemID]).append(" LEFT").toString());
			}
		}
	}

	/**
	 * A slot at 3 shows the item's price, since that price is still to be charged. A slot at 1 or
	 * 2 shows "N LEFT". At 0 the slot is blanked.
	 */
	private void setItemSlotStatus(int slotID, int itemCnt)
	{
		if(itemCnt > 0)
		{
			ItemSlot[slotID].setImageResource(itemIcon[UserData.itemSlotKind[slotID]]);
			
			if(itemCnt == 3) {
				ItemSlotPrice[slotID].setText(Utils.EZNumberFormat(itemInfoPrice[UserData.itemSlotKind[slotID]]));
			} else {
				ItemSlotPrice[slotID].setText(new StringBuilder().append(itemCnt).append(" LEFT").toString());
			}
			ItemSlotPrice[slotID].setVisibility(View.VISIBLE);
		} else {
			UserData.itemSlotKind[slotID] = -1;
			ItemSlot[slotID].setImageResource(R.drawable.img_null);
			ItemSlotPrice[slotID].setText("");
			ItemSlotPrice[slotID].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * On ACTION_DOWN each tile first becomes the shown item, then toggles: a sold item is
	 * cancelled and an unsold one is bought. Returning false leaves the event for other handlers.
	 */
	OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(isFinish==false) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					final int nVID = v.getId();
					
					if(nVID == R.id.ChargeItem1)
					{
						setItemInfo(0);
						
						if(isItemSold[0] == true) {
							MultiItemTouchItem(0);
						} else {
							AddItem(0);
						}
					} else if(nVID == R.id.ChargeItem2)
					{
						setItemInfo(1);
						
						if(isItemSold[1] == true) {
							MultiItemTouchItem(1);
						} else {
							AddItem(1);
						}
					} else if(nVID == R.id.ChargeItem3)
					{
						setItemInfo(2);
						
						if(isItemSold[2] == true) {
							MultiItemTouchItem(2);
						} else {
							AddItem(2);
						}
					} else if(nVID == R.id.ChargeItem4)
					{
						setItemInfo(3);
						
						if(isItemSold[3] == true) {
							MultiItemTouchItem(3);
						} else {
							AddItem(3);
						}
					} else if(nVID == R.id.ChargeItem5)
					{
						setItemInfo(4);
						
						if(isItemSold[4] == true) {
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
	

	private Handler mCCHandler = null;
	private ProgressDialog pdWaiting = null;
	private static final int ETYPE_ERROR = 1000;
	private static final int ETYPE_CHARGE_COIN = 1001;
	
	/**
	 * Built on the main thread, so its messages are handled there even though the background
	 * runnable sends them. It always dismisses the wait dialog first.
	 */
	private Handler mCCEHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdWaiting.dismiss();
			pdWaiting = null;

			if(msg.what == ETYPE_CHARGE_COIN) {
				GameStart();
			} else if(msg.what == ETYPE_ERROR) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(ItemChargeActivity.this);
				dlg.setTitle(R.string.title_game_info);
				dlg.setMessage(R.string.msg_connect_none);
				dlg.show();
			}
		}
	};
	
	OnClickListener mClickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
	    	final int nVID = v.getId();
			if(isFinish==false) {
	    	if(nVID == R.id.btnGameStart)
	       	{
	    		// If nothing was picked there is nothing to charge, so the game starts without a
	    		// server call.
	    		if(TotalBuyItemPrice == 0)
	    		{
		    		GameStart();       	    			
	    		} else {
	    			pdWaiting = ProgressDialog.show(ItemChargeActivity.this, "", getString(R.string.please_wait), true, true);

					mCCHandler.post(new Runnable() {
						@Override
						public void run() {
							try { 
								JSONObject js = new JSONObject();
								js.put("FacebookID", UserData.lFbID);
								// The total is sent as a negative change. For example, lightning
								// plus star sends -11500.
								js.put("update_coin", -TotalBuyItemPrice);
								String szJsonData = js.toString();
								
								String szTemp = Utils.webEncrypt(szJsonData);
								EzHttpRequest Ezhr = new EzHttpRequest();
								// The encrypted JSON goes in the etzJsonData form field. A null
								// response is treated as a failed request.
								String szResult = Ezhr.getWebResponse(Define.CHANGE_COIN_URL, "", "", "etzJsonData="+szTemp);

								if(szResult == null) {
									mCCEHandler.sendEmptyMessage(ETYPE_ERROR);
								} else {
									szResult = Utils.decrypt(szResult,Define.ENCRYPT_DECRYPT_KEY);
									
									if(szResult!=null && !szResult.equals("") )
									{
										JSONObject jsonObj = new JSONObject(szResult);
										
										long result = jsonObj.getLong("ResultCode");
										
										// ResultCode 0 means the charge succeeded. The server's
										// after_coin becomes the local balance before the game
										// starts.
										if( result == 0 ) { //Success
											UserData.szCoin = Long.toString(jsonObj.getLong("after_coin"));
											mCCEHandler.sendEmptyMessage(ETYPE_CHARGE_COIN);
										} else {
											mCCEHandler.sendEmptyMessage(ETYPE_ERROR);
										}
									} else {
										mCCEHandler.sendEmptyMessage(ETYPE_ERROR);
									}
								}					
							} catch (Exception e) {
								e.printStackTrace();
								mCCEHandler.sendEmptyMessage(ETYPE_ERROR);
							}
						}
					});       	    			
	    		}
	       	} else if(nVID == R.id.btnAddCoinFromCharge)
	       	{
	       		Intent intent = new Intent(ItemChargeActivity.this, CoinShopActivity.class);
	    		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
	       		startActivity(intent);
	       		ItemChargeActivity.this.finish();
	    		// Set after finish() so that touches still queued cannot launch a second activity.
	    		isFinish = true;
	       	} else if(nVID == R.id.btnBackFromCharge)
	       	{
				pressBackKey();
	       	} else if(v == ItemSlot[0])
		   	{
		   		MultiItemTouchSlot(0);
	       	} else if(v == ItemSlot[1])
		   	{
		   		MultiItemTouchSlot(1);
	       	} else if(v == ItemSlot[2])
		   	{
		   		MultiItemTouchSlot(2);
	       	}
			}
		}
	};
	
	/**
	 * Only a slot at 3, meaning an item picked on this visit, can be undone. A carried-over slot
	 * with 1 or 2 uses ignores the touch. itemID is read before the slot is reset, so the price
	 * can be refunded and the tile redrawn.
	 */
	private void MultiItemTouchSlot(int slotID)
	{
		// SOLD인 아이템은 동일해야, 취소 가능함
		int itemID = UserData.itemSlotKind[slotID];
		
		if(3 == UserData.itemCnt[slotID]) // SOLD
		{
			UserData.itemCnt[slotID] = 0;
			UserData.itemSlotKind[slotID] = -1;
			
			isItemSold[itemID] = false;
			
			multiItemPrice(itemID);
			
			setItemStatus(itemID, 0);
			setItemSlotStatus(slotID, 0);
		}
	}
	
	/**
	 * Finds the first slot at 3 that holds this item and undoes it. If the item is only carried
	 * over, no slot matches and nothing changes.
	 */
	private void MultiItemTouchItem(int itemID)
	{
		// SOLD인 아이템은 동일해야, 취소 가능함
		int nSlotKind, nItemCnt;
		
		if(isItemSold[itemID] == true)
		{
			for(int i=0; i<GameConfig.ITEM_SLOT_CNT; i++)
			{
				nItemCnt = UserData.itemCnt[i];
				
				if(nItemCnt == 3) {
					nSlotKind = UserData.itemSlotKind[i];

					if(itemID == nSlotKind) {
					    MultiItemTouchSlot(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Scans the slots in order and uses only the first one with kind -1 and count 0. For example,
	 * if slot 0 holds a bomb with 2 uses left, a new lightning goes into slot 1. The loop stops at
	 * that first empty slot even when the item is unaffordable, and it does nothing when no slot
	 * is empty.
	 */
	private void AddItem(int itemID)
	{
		int nItemCnt;
		int nSlotKind;
		for(int i=0; i<GameConfig.ITEM_SLOT_CNT; i++)
		{
			nItemCnt = UserData.itemCnt[i];
			nSlotKind = UserData.itemSlotKind[i];
			
			if(nSlotKind != itemID) {
				// place the item into the first empty slot
				if(nSlotKind == -1) {
					if(nItemCnt == 0) {
						if(checkBeBuyItem(itemID) == true) {
							nItemCnt = 3;
							UserData.itemCnt[i] = 3;
							UserData.itemSlotKind[i] = itemID;
							
							setItemStatus(itemID, nItemCnt);
							setItemSlotStatus(i, nItemCnt);
							
							addItemPrice(itemID);
						}
						
						break;
					}
				}
			}
		}
	}

	/**
	 * Back goes to the main screen, and the key event is still passed on to super.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
       			pressBackKey();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Logs one buy event for each slot at 3, meaning a pick that was just paid for, then one GAME
	 * event. It then saves each slot with one use consumed.
	 */
	private void GameStart()
	{
		int nSlotKind, nSlotCnt;
		HashMap<String,String> map;

		for(int i=0; i<GameConfig.ITEM_SLOT_CNT; i++)
		{
			nSlotCnt = UserData.itemCnt[i];
			
			if(nSlotCnt == 3) {
				nSlotKind = UserData.itemSlotKind[i];
				
				/** Start SEQ BUY_ITEM*/
				if( GameConfig.ITEM_LIGHTNING == nSlotKind ){
	       			map = new HashMap<String,String>();
	       			map.put("FACEBOOK", "YES");
	       			FlurryAgent.logEvent("BUY_LIGHTNING",map);
				}
				else if( GameConfig.ITEM_BOMB == nSlotKind ) {
	       			map = new HashMap<String,String>();
	       			map.put("FACEBOOK", "YES");
	       			FlurryAgent.logEvent("BUY_BOMB",map);
				}
				else if( GameConfig.ITEM_STAR == nSlotKind ) {
	       			map = new HashMap<String,String>();
	       			map.put("FACEBOOK", "YES");
	       			FlurryAgent.logEvent("BUY_STAR",map);
				}
				else if( GameConfig.ITEM_SANDGLASS == nSlotKind ) {
	       			map = new HashMap<String,String>();
	       			map.put("FACEBOOK", "YES");
	       			FlurryAgent.logEvent("BUY_TIME",map);
				}
				else if( GameConfig.ITEM_HEART == nSlotKind ) {
	       			map = new HashMap<String,String>();
	       			map.put("FACEBOOK", "YES");
	       			FlurryAgent.logEvent("BUY_HEART",map);
				}

    		}
		}
		/** End SEQ BUY_ITEM*/
		
    	map = new HashMap<String,String>();
   		map.put( "FACEBOOK", "YES" );
   		FlurryAgent.logEvent("GAME",map);
   		
		for(int i=0; i<GameConfig.ITEM_SLOT_CNT; i++)
		{
			nSlotCnt = UserData.itemCnt[i];
			// One use is spent per game start. A count of 3 is saved as 2; a count of 1 or 0 drops
			// to 0 or below, and that slot is saved as empty with kind -1.
			nSlotCnt--;

			if(nSlotCnt>0)
			{
				nSlotKind = UserData.itemSlotKind[i];
				SharedPreference.setInt(this, "slotcnt"+i, nSlotCnt);
				SharedPreference.setInt(this, "slotitem"+i, nSlotKind);
			} else {
				SharedPreference.setInt(this, "slotcnt"+i, 0);
				SharedPreference.setInt(this, "slotitem"+i, -1);
			}
		}

		Intent intent = new Intent(ItemChargeActivity.this, GameActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		startActivity(intent);
		finish();
		isFinish = true;
	}
	
	/**
	 * The isFinish guard stops a repeated back press from launching the main screen twice.
	 */
	private void pressBackKey()
	{
		if(isFinish) return;
		Intent intent = new Intent(ItemChargeActivity.this, MainActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		startActivity(intent);
		finish();
		isFinish = true;
	}
	
	private void addItemPrice(int itemID)
	{
		// The total is kept as a Long and shown through intValue().
		TotalBuyItemPrice += itemInfoPrice[itemID];
		
		txtTotalBuyItemCoin.setText(Utils.EZNumberFormat(TotalBuyItemPrice.intValue()));
	}
	
	private void multiItemPrice(int itemID)
	{
		// Reverses addItemPrice when a pick is undone.
		TotalBuyItemPrice -= itemInfoPrice[itemID];
		
		txtTotalBuyItemCoin.setText(Utils.EZNumberFormat(TotalBuyItemPrice.intValue()));
	}
	
	/**
	 * The item is affordable when the balance covers the current total plus its price. For
	 * example, with a balance of 10000 and a total of 4000, a star brings the total to 11500, so
	 * the check returns false.
	 */
	private boolean checkBeBuyItem(int itemID)
	{
		Long tmpCoinPoint = Long.parseLong(UserData.szCoin);
		
		if(tmpCoinPoint >= (TotalBuyItemPrice + itemInfoPrice[itemID])) {
			return true;
		} else {
			return false;
		}
	}
}
