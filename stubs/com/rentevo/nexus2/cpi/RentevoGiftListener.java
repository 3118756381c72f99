// Stand-in for the Rentevo Nexus2 CPI offerwall SDK's RentevoGiftListener: gifts for the player, or why
// there are none.
package com.rentevo.nexus2.cpi;

import org.json.JSONArray;

public interface RentevoGiftListener {
	public void onGetGift(JSONArray gifts);

	public void onGetGiftFailed(String errorReason);
}
