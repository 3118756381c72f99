// Stand-in for the Rentevo Nexus2 CPI offerwall SDK's RentevoGift: a gift waiting for the player comes
// from the setting rentevo.gift.coins (unset or 0: none) and reaches the listener's onGetGift once per
// connect, on the first requestRentevoGift after it, on the main thread as the SDK's answer did.
package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentevoGift {
	private static final String TAG = "RentevoGift";

	private static ImageButton sOfferButton = null;
	private static RentevoGiftListener sListener = null;
	private static boolean sGiftAsked = false;
	private static String sGiftString = null;

	public static void startSession() {
		Log.i(TAG, "session start");
	}

	public static void endSession() {
		Log.i(TAG, "session end");
	}

	public static void connect(Activity activity, String appId, String gid, Byte saleCode, short company) {
		Log.i(TAG, "connect app=" + appId + " gid=" + gid + " sale_cd=" + saleCode + " company=" + company);
		sGiftAsked = false;
		GiftData.isOfferwallEnabled = true;
	}

	public static void setOfferwallButton(ImageButton button) {
		sOfferButton = button;
	}

	public static void setGiftListener(RentevoGiftListener listener) {
		sListener = listener;
	}

	public static void requestRentevoGift() {
		final RentevoGiftListener listener = sListener;
		if (listener == null) return;
		Handler main = new Handler(Looper.getMainLooper());
		if (!GiftData.isOfferwallEnabled) {
			main.post(new Runnable() {
				public void run() {
					listener.onGetGiftFailed("not connected");
				}
			});
			return;
		}
		if (sGiftAsked) return;
		sGiftAsked = true;
		long coins = Long.getLong("rentevo.gift.coins", 0);
		if (coins <= 0) return;
		try {
			final JSONArray gifts = new JSONArray().put(new JSONObject().put("name", "coin").put("value", Long.toString(coins)));
			main.post(new Runnable() {
				public void run() {
					listener.onGetGift(gifts);
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public static void showOfferButton() {
		if (sOfferButton != null) sOfferButton.setVisibility(View.VISIBLE);
	}

	public static void hideOfferButton() {
		if (sOfferButton != null) sOfferButton.setVisibility(View.GONE);
	}

	// The app's acknowledgement of the gifts it has given.
	public static void setGiftString(String giftString) {
		sGiftString = giftString;
		Log.i(TAG, "gift acknowledged: " + sGiftString);
	}
}
