// Stand-in for the Android Market in-app billing sample's ("Dungeons") PurchaseDatabase: the app only
// opens and closes it; the stand-in store keeps no purchase history.
package com.android.dungeons;

import android.content.Context;

public class PurchaseDatabase {
	public PurchaseDatabase(Context context) {
	}

	public void close() {
	}
}
