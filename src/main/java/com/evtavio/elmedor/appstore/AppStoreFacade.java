/*
 * Connects the native layer to the app store chosen by AppStore.getInstance. Calls from native
 * code are forwarded to that store with this object as the listener. Results come back as
 * ArrayLists, are turned into arrays with a count, and are passed to native methods. Error codes
 * go straight to native methods with no conversion.
 */
package com.evtavio.elmedor.appstore;

import java.util.ArrayList;

/**
 * A facade which exposes the functionality of our app store classes
 * to the C++ layer
 *
 */
public class AppStoreFacade implements AppStore.ItemDetailsListener, AppStore.PurchasesListener
{
	public AppStoreFacade() 
	{
		createCPPFacade();
	}

	
//////////////////////////////////////////////////////////
//////////// Methods called from the C++ code ////////////
//////////////////////////////////////////////////////////
	
	private native long createCPPFacade();
	
	/**
	 * Passing this as the listener sends the details back through onItemDetailsReceived or the
	 * native error callback.
	 */
	public void _queryInAppStoreItemDetails(String[] skuList) 
	{
		AppStore.getInstance().queryItemDetails(skuList, this);
	}
	
	public void _commitPurchase(String purchase) 
	{
		AppStore.getInstance().consumeItem(purchase);
	}
	
	/**
	 * The purchase result comes back later through onPurchasesReceived once the store's purchase
	 * flow finishes.
	 */
	public void _startPurchase(String sku)
	{
		AppStore.getInstance().purchaseItem(sku, this);
	}
	
///////////////////////////////////////////////////////////
//////////////// Inherited from ItemDetailsListener ///////
///////////////////////////////////////////////////////////

	@Override
	public void onItemDetailsReceived(ArrayList<InAppStoreItem> items) 
	{
		InAppStoreItem[] result = null;
		// A null list, which the Google Play store sends for an empty SKU array, reaches native
		// code as size 0 with a null array rather than an empty one.
		int size = items != null ? items.size() : 0;
		result = items != null ? items.toArray(new InAppStoreItem[size]) : null;
		onInAppStoreItemDetails(size, result);
	}

	protected native void onInAppStoreItemDetails(int size, InAppStoreItem[] items);
	@Override
	public native void onInAppStoreItemDetilsErrorRecieved(int errorCode);
	
////////////////////////////////////////////////////////
//////////////// Inherited from PurchasesListener ///////
////////////////////////////////////////////////////////
	
	@Override
	public void onPurchasesReceived(ArrayList<InAppStoreReceipt> receipts) 
	{
		InAppStoreReceipt[] result = null;
		int size = receipts != null ? receipts.size() : 0;
		result = receipts != null? receipts.toArray(new InAppStoreReceipt[size]) : null;
		onInAppStorePurchases(size, result);
	}

	protected native void onInAppStorePurchases(int size, InAppStoreReceipt[] receipts);
	@Override
	public native void onInAppStorePurchasesErrorRecieved(int errorCode);
}
