// Stand-in for the Android Market in-app billing sample's ("Dungeons") BillingService: the store. Billing
// is supported, and a purchase request is answered, on the registered observer's handler, as not bought
// (RESULT_USER_CANCELED): UNPAID.
// sPaid is the one switch to "bought" (RESULT_OK, then PURCHASED). ONLY TEST CODE sets it; no setting,
// property or app code may.
package com.android.dungeons;

import android.content.Context;

import com.android.dungeons.Consts.PurchaseState;
import com.android.dungeons.Consts.ResponseCode;

public class BillingService {
	/** Test-only switch: true answers purchases as bought. Only tests set it. */
	public static volatile boolean sPaid = false;

	private Context mContext = null;

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		if (mContext == null) return false;
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		if (mContext == null) return false;
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (productId == null || productId.length() == 0) {
			ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_ITEM_UNAVAILABLE);
		} else if (sPaid) {
			ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_OK);
			ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload);
		} else {
			ResponseHandler.responseCodeReceived(request, ResponseCode.RESULT_USER_CANCELED);
		}
		return true;
	}

	public void unbind() {
		mContext = null;
	}

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}
}
