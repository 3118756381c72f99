// Stand-in for the Android Market in-app billing sample's ("Dungeons") PurchaseObserver: the store's
// answers reach it on its handler.
package com.android.dungeons;

import android.app.Activity;
import android.os.Handler;

import com.android.dungeons.BillingService.RequestPurchase;
import com.android.dungeons.BillingService.RestoreTransactions;
import com.android.dungeons.Consts.PurchaseState;
import com.android.dungeons.Consts.ResponseCode;

public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * The activity is ignored here, unlike the billing sample, whose observer keeps it to start
	 * the buy page.
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void post(Runnable r) {
		mHandler.post(r);
	}
}
