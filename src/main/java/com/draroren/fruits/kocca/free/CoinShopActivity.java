/*
 * Lists the coin packs of CoinListData, confirms a tap with CommonDialog and starts
 * EzAndroidPurchase for a result. On success, RentevoIAP runs alongside a worker thread that posts
 * the pack's coins to Define.CHANGE_COIN_URL. The thread stores the returned after_coin in
 * UserData.szCoin and reports through mCSEHandler, which closes the wait dialog and either
 * refreshes the balance or shows an error. nBuyItem carries the chosen index from startPurchase to
 * onActivityResult and goes back to -1 when the purchase is settled.
 */
package com.draroren.fruits.kocca.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draroren.fruits.common.Define;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.purchase.BillDefine;
import com.draroren.fruits.purchase.CoinListData;
import com.draroren.fruits.purchase.EzAndroidPurchase;
import com.draroren.fruits.util.CommonDialog;
import com.draroren.fruits.util.EzHttpRequest;
import com.draroren.fruits.util.RecycleUtils;
import com.draroren.fruits.util.Utils;
import com.rentevo.lib.profile.GvProfileData;

import org.json.JSONObject;

/**
 * Coin shop (MainActivity btnAddCoin, ItemChargeActivity btnAddCoinFromCharge): the six coin
 * packs of CoinListData. A pack is bought through EzAndroidPurchase; a paid purchase is logged
 * with RentevoIAP and its coins are added on the game server (coin.etz).
 */
public class CoinShopActivity extends Activity
{
	private static final int REQUEST_PURCHASE = 1;

	private CoinListData mCoinList = null;
	private TextView tvShopCoinPoint = null;
	private ProgressDialog pdWaiting = null;
	private Typeface mFace;

	/**
	 * -1 means no purchase pending. It is a plain field, so after the activity is recreated during
	 * a purchase it reads -1 and the result is reported as failed.
	 */
	private int nBuyItem = -1;		// pack being bought
	/**
	 * Keeps the back key and the back button from starting MainActivity twice when both fire.
	 */
	private boolean isFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coinshop);

		// The profile travels between screens in this extra; pressBackKey hands it on the same
		// way.
		GvProfileData.setProfileWithBundle(getIntent().getBundleExtra("profileBundle"));

		mCoinList = new CoinListData();
		mFace = Typeface.createFromAsset(getAssets(), "fonts/listrankfonts.ttf");

		tvShopCoinPoint = (TextView)findViewById(R.id.ShopCoinPoint);
		tvShopCoinPoint.setTypeface(mFace);
		tvShopCoinPoint.setTextColor(Color.YELLOW);
		// UserData.szCoin must hold a decimal number; Long.parseLong throws on null or anything
		// else.
		showCoin();

		ListView listview = (ListView)findViewById(R.id.coinShopList);
		listview.setAdapter(new CoinListAdapter(this, R.layout.coinshoplist));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				confirmBuy(position);
			}
		});

		Button btnBack = (Button)findViewById(R.id.btnCoinShopBack);
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pressBackKey();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();

		if(pdWaiting != null)
		{
			pdWaiting.dismiss();
			pdWaiting = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			pressBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void pressBackKey()
	{
		if(isFinish) return;
		isFinish = true;

		Intent intent = new Intent(CoinShopActivity.this, MainActivity.class);
		intent.putExtra("profileBundle", GvProfileData.getProfileBundle());
		startActivity(intent);
		finish();
	}

	private void showCoin()
	{
		// For example, "12345" is shown as 12,345.
		tvShopCoinPoint.setText(Utils.EZNumberFormat(Long.parseLong(UserData.szCoin)));
	}

	private void confirmBuy(final int position)
	{
		final CommonDialog dlg = new CommonDialog(CoinShopActivity.this);
		dlg.setCoinTitle();
		dlg.setMessageText(getString(mCoinList.text[position]));
		dlg.setOnBuyButton(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog closes before the purchase screen opens, so it is not left behind it.
				dlg.dismiss();
				startPurchase(position);
			}
		});
		dlg.setOnCancelButton(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void startPurchase(int position)
	{
		// Remembered because onActivityResult only learns success or failure, not which pack was
		// bought.
		nBuyItem = position;

		Intent intent = new Intent(CoinShopActivity.this, EzAndroidPurchase.class);
		intent.putExtra(BillDefine.SERVICE_NO, Define.ETZ_SERVICE_NO.longValue());
		// The pack's paycode is sent both as EXTERNAL_ID and as CHARGE_CODE.
		intent.putExtra(BillDefine.EXTERNAL_ID, mCoinList.itemPaycode[position]);
		intent.putExtra(BillDefine.USER_NO, UserData.lFbID.longValue());
		// TEMP_DATA carries the item id as a decimal string.
		intent.putExtra(BillDefine.TEMP_DATA, Integer.toString(mCoinList.itemID[position]));
		intent.putExtra(BillDefine.CALLER_TYPE, BillDefine.kSMART_POST_CALL_PARAM_VM);
		intent.putExtra(BillDefine.APPLICATION_ID, Define.ETZ_APP_ID);
		intent.putExtra(BillDefine.CHARGE_CODE, mCoinList.itemPaycode[position]);
		intent.putExtra(BillDefine.IS_ITEM_INFO, false);
		startActivityForResult(intent, REQUEST_PURCHASE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode != REQUEST_PURCHASE) return;

		// Failure is the default: no result data, or a result without ORDER_RESULT, counts as a
		// failed purchase.
		int nOrderState = BillDefine.kPURCHASE_FAILED;
		if(data != null && data.getExtras() != null)
		{
			nOrderState = data.getExtras().getInt(BillDefine.ORDER_RESULT, BillDefine.kPURCHASE_FAILED);
		}

		if(nOrderState == BillDefine.kPURCHASE_SUCESS && nBuyItem >= 0)
		{
			// Not cancelable. It stays up until mCSEHandler receives CS_ETYPE_CHARGE_COIN or
			// CS_ETYPE_ERROR from the coin request.
			pdWaiting = ProgressDialog.show(CoinShopActivity.this, "", getString(R.string.please_wait), true, false);

			// The purchase log and the coins go out side by side; the log's answer changes nothing here.
			RentevoIAP iap = new RentevoIAP(CoinShopActivity.this, mCSEHandler,
					mCoinList.itemName[nBuyItem], mCoinList.itemPrice2[nBuyItem], mCoinList.itemPaycode[nBuyItem]);
			iap.execute();

			// The coin amount is read now, while nBuyItem still holds the pack; the handler clears
			// nBuyItem once the server answers.
			SendCoinToWebServer(mCoinList.itemCoin[nBuyItem]);
		}
		else
		{
			nBuyItem = -1;
			showMessage(R.string.purchase_failed);
		}
	}

	private void showMessage(int msgId)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(CoinShopActivity.this);
		dlg.setTitle(R.string.title_game_info);
		dlg.setMessage(msgId);
		dlg.setPositiveButton(R.string.btn_confirm, null);
		dlg.show();
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread even for messages posted by the worker thread.
	 */
	private Handler mCSEHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The purchase log's replies are only logged; they never touch the wait dialog or
			// nBuyItem.
			if(msg.what == MainActivity.CS_ETYPE_RENTEVO_LOG)
			{
				Log.i("CoinShopActivity", "purchase logged");
			}
			else if(msg.what == MainActivity.CS_ETYPE_RENTEVO_LOG_ERROR)
			{
				Log.e("CoinShopActivity", "purchase not logged: " + msg.obj);
			}
			else if(msg.what == MainActivity.CS_ETYPE_CHARGE_COIN || msg.what == MainActivity.CS_ETYPE_ERROR)
			{
				// Only the coin request's outcome ends the purchase: it clears the pending index
				// and the wait dialog.
				nBuyItem = -1;
				if(pdWaiting != null)
				{
					pdWaiting.dismiss();
					pdWaiting = null;
				}

				if(msg.what == MainActivity.CS_ETYPE_CHARGE_COIN)
				{
					showCoin();
				}
				else
				{
					showMessage(R.string.msg_connect_none);
				}
			}
		}
	};

	private void SendCoinToWebServer(final long lCoin)
	{
		// Network work runs off the main thread; every exit path posts exactly one
		// CS_ETYPE_CHARGE_COIN or CS_ETYPE_ERROR.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					JSONObject js = new JSONObject();
					js.put("FacebookID", 	UserData.lFbID);
					js.put("update_coin", 	lCoin);

					String szTemp = Utils.webEncrypt(js.toString());

					EzHttpRequest Ezhr = new EzHttpRequest();
					String szResult = Ezhr.getWebResponse(Define.CHANGE_COIN_URL, "", "", "etzJsonData="+szTemp);

					// A null reply means no answer was received from the server.
					if(szResult == null)
					{
						mCSEHandler.sendEmptyMessage(MainActivity.CS_ETYPE_ERROR);
						return;
					}

					szResult = Utils.decrypt(szResult, Define.ENCRYPT_DECRYPT_KEY);

					if(szResult == null || szResult.equals(""))
					{
						mCSEHandler.sendEmptyMessage(MainActivity.CS_ETYPE_ERROR);
						return;
					}

					JSONObject jsonObj = new JSONObject(szResult);

					// A missing ResultCode or after_coin throws JSONException, which the catch
					// below turns into CS_ETYPE_ERROR.
					if(jsonObj.getLong("ResultCode") == 0) // ResultCode: 0 Success
					{
						// The balance is taken from the server's total, not added locally, so
						// UserData matches the server.
						UserData.szCoin = Long.toString(jsonObj.getLong("after_coin"));
						mCSEHandler.sendEmptyMessage(MainActivity.CS_ETYPE_CHARGE_COIN);
					}
					else
					{
						mCSEHandler.sendEmptyMessage(MainActivity.CS_ETYPE_ERROR);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mCSEHandler.sendEmptyMessage(MainActivity.CS_ETYPE_ERROR);
				}
			}
		}).start();
	}

	class CoinListAdapter extends BaseAdapter
	{
		private int layout;
		private LayoutInflater inflater;

		public CoinListAdapter(Context context, int layoutRes)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = layoutRes;
		}

		public int getCount()
		{
			// One row per pack; positions index the parallel arrays of CoinListData.
			return mCoinList.size();
		}

		public Object getItem(int position)
		{
			return mCoinList.itemName[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as it is, and its image and text are overwritten below.
			if (convertView == null)
			{
				convertView = inflater.inflate(layout, parent, false);
			}

			ImageView ivCoin = (ImageView) convertView.findViewById(R.id.imgViewPrice);
			ivCoin.setImageResource(mCoinList.img[position]);

			TextView tvCoin = (TextView) convertView.findViewById(R.id.textView1);
			tvCoin.setText(mCoinList.text[position]);

			return convertView;
		}
	}
}
