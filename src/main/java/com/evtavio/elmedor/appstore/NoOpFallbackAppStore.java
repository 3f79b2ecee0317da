package com.evtavio.elmedor.appstore;

import android.content.Intent;

/**
 * An empty implementation of AppStore used as the implementation of 
 * distribution channels we have no app store type for
 * 
 */
public class NoOpFallbackAppStore extends AppStore
{

	/**
	 * Every operation is ignored, and no listener is ever called.
	 */
	@Override
	public void consumeItem(String sku) {}

	/**
	 * Returning false tells the caller that the activity result was not consumed here.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, Intent data) { return false; }

	@Override
	public void queryItemDetails(String[] skuList, ItemDetailsListener listener) {}

	@Override
	public void requestPurchases(PurchasesListener listener) {}

	@Override
	public void purchaseItem(String sku, PurchasesListener listener) {}	
}
