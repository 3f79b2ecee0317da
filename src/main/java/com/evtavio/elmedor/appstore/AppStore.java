package com.evtavio.elmedor.appstore;

import android.content.Intent;

import com.evtavio.elmedor.ElmeDorApp;

import java.util.ArrayList;

/**
 * Abstract the in-app-store business so that we have the same interface
 * across different distribution channels.
 * 
 * Each distribution channel implementation may have a different mechanism for
 * doing things (eg. operation may be asynchronous/ synchronous).
 * 
 */
public abstract class AppStore
{
	/**
	 * The field is volatile but creation is unsynchronised, so two threads racing on the first
	 * call may each build an instance; the last write wins.
	 */
	private static volatile AppStore instance;
	
	public static AppStore getInstance() 
	{
		if (instance == null) 
		{
			// The channel name must not be null, or equals throws. Any name not listed falls
			// through to NoOpFallbackAppStore.
			String distributionChannelName = ElmeDorApp.getInstance()._getClientDownloadSource();
			instance = distributionChannelName.equals("GooglePlay") ? new GooglePlayAppStore() :
				 distributionChannelName.equals("Amazon") ? new NoOpAmazonAppStore() : 
			     distributionChannelName.equals("Samsung") ? new NoOpSamsungAppStore() :
				 distributionChannelName.equals("Yandex") ? new NoOpYandexAppStore() : new NoOpFallbackAppStore();
		}
		return instance;
	}
	
	protected AppStore() {}
	
	/**
	 * Consume Item, should only be used for consumable Items. Responsible for
	 * managing service business
	 */
	public abstract void consumeItem(String purchaseToken);
	
	/**
	 * Hook from the main activity's onActvityResult semantics
	 * @param requestCode
	 * @param data
	 * @returns true if handled 
	 */
	public abstract boolean handleActivityResult(int requestCode, Intent data);

	/**
	 * Queries for Item details (title, description, price) using the supplied
	 * skuList and notifying the listener. Responsible for managing service
	 * business
	 */
	public abstract void queryItemDetails(String[] skuList,
			ItemDetailsListener listener);
	
	/**
	 * Request purchases for the known SkuLists. Responsible for managing service
	 * business
	 */
	public abstract void requestPurchases(PurchasesListener listener);

	/**
	 * Purchase an item, identified by skuItem. Responsible for managing service
	 * business
	 */
	public abstract void purchaseItem(String skuItem, PurchasesListener listener);
	
	/**
	 * Each request gets exactly one of the two callbacks in the Google Play path. The no-op stores
	 * call neither.
	 */
	public interface ItemDetailsListener
	{
		/**
		 * Notifies listeners that the Item details have been returned
		 * 
		 * @param items -
		 *            returned Item details
		 */
		public void onItemDetailsReceived(ArrayList<InAppStoreItem> items);
		
		public void onInAppStoreItemDetilsErrorRecieved(final int errorCode);
	}
	
	/**
	 * The same listener receives both the result of a single purchase and the owned-purchases
	 * query.
	 */
	public interface PurchasesListener
	{
		/**
		 * Notifies listeners that the purchases have been returned
		 * 
		 * @param receipts -
		 *            returned purchase receipts
		 */
		public void onPurchasesReceived(ArrayList<InAppStoreReceipt> receipts); 
		
		public void onInAppStorePurchasesErrorRecieved(int errorCode);
	}
}
