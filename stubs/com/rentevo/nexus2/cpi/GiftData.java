// Stand-in for the Rentevo Nexus2 CPI offerwall SDK's GiftData: whether the offerwall is available
// (once RentevoGift.connect has run).
package com.rentevo.nexus2.cpi;

public class GiftData {
	public static boolean isOfferwallEnabled = false;
}
