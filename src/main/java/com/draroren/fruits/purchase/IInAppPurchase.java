/*
 * Contract for an in-app purchase flow: library setup, finishing, purchasing, and three server
 * requests.
 */
package com.draroren.fruits.purchase;

public interface IInAppPurchase {
	public void initializeLibrary();
	public void finishPurchase();
	public void purchase();
	
	public void requestProductInfo();
	public void requestOrder();
	public void requestBillCertification();
}
