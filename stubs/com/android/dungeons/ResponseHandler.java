// Stand-in for the Android Market in-app billing sample's ("Dungeons") ResponseHandler: hands the store's
// answers to the registered observer, posted on the observer's handler.
package com.android.dungeons;

import com.android.dungeons.BillingService.RequestPurchase;
import com.android.dungeons.Consts.PurchaseState;
import com.android.dungeons.Consts.ResponseCode;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(supported);
			}
		});
	}

	static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static synchronized void purchaseResponse(final PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null) return;
		observer.post(new Runnable() {
			public void run() {
				// The quantity is always 1 here, while the billing sample reports the count its
				// purchase database returns after recording the purchase.
				observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
			}
		});
	}
}
