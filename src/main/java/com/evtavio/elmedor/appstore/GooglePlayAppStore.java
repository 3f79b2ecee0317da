/*
 * Wraps the Play billing service (API version 3, "inapp" items) behind the AppStore operations,
 * binding to it only while work is pending. A public operation runs at once when billingService is
 * set. Otherwise it queues a command object and calls bindBillingService, and once the service
 * connects and reports v3 support, processCommandQueue dispatches the queued commands.
 * pendingRequests counts outstanding operations: each operation adds one, and each run method
 * gives one back through releaseBillingService, which unbinds at zero. Purchase results arrive
 * separately, through handleActivityResult and the saved purchaseListener.
 */
package com.evtavio.elmedor.appstore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evtavio.elmedor.ElmeDorApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper of the Play Store service. We rely on this business controlling sensible
 * access to the service, with the actual service acquisition dealt with in a lazy
 * lifecycle.
 * 
 * A singleton instance of GooglePlayAppStore will be used in the app, with various
 * operations managing the service lifecycle as they work.
 * 
 */
public class GooglePlayAppStore extends AppStore
{
	/**
	 * Created by each first bind and handed to unbindService on release; null while no binding is
	 * held.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Set in onServiceConnected before the v3 check and cleared on disconnect or release; the
	 * public methods treat non-null as "run now" instead of queueing.
	 */
	private com.android.vending.billing.IInAppBillingService billingService;
	
	// Policy for servicing multiple in appstore operations
	AtomicInteger pendingRequests = new AtomicInteger();
	/**
	 * Makes the counter check and the bind or unbind happen as one step across threads.
	 */
	private final Lock lock = new ReentrantLock();
	
	// A queue for scheduling commands. If there is no current connection to the service
	// we dispatch a commnad to the below command queue and then lazily startup a connection.
	// When the connection is eventually acquired, the decision to process the queue is made  
	private static LinkedBlockingQueue<Object> commandQueue = new LinkedBlockingQueue<Object>();
	
	/**
	 * Used for binding, package-manager lookups and the package name sent with every billing call.
	 */
	private final Context context =  ElmeDorApp.getInstance().getApplicationContext();
	
	// the last purchase listener - only one instance of this can be active at any one time
	private PurchasesListener purchaseListener;
	
	/**
	 * Holds a details request until the service connects; processCommandQueue tells command kinds
	 * apart by exact class.
	 */
	private class ItemDetailsCommand
	{
		private final String[] skus;
		private final ItemDetailsListener listener;

		public ItemDetailsCommand(String[] skus, ItemDetailsListener listener)
		{
			this.skus = skus;
			this.listener = listener;
		}

		public ItemDetailsListener getListener()
		{
			return listener;
		}

		public String[] getSkus()
		{
			return skus;
		}
	}
	
	/**
	 * Queued form of requestPurchases, carrying only the listener for owned receipts.
	 */
	private class PurchasesCommand
	{
		private final PurchasesListener listener;

		public PurchasesCommand(PurchasesListener listener)
		{
			this.listener = listener;
		}

		public PurchasesListener getListener()
		{
			return listener;
		}
	}

	/**
	 * Queued form of consumeItem.
	 */
	private class ConsumeCommand
	{
		private final String purchaseToken;

		public ConsumeCommand(String purchaseToken)
		{
			this.purchaseToken = purchaseToken;
		}

		public String getPurchaseToken() 
		{
			return purchaseToken;
		}
	}
	
	/**
	 * Queued form of purchaseItem; the listener may be null.
	 */
	private class PurchaseCommand
	{
		private final PurchasesListener listener;
		private final String sku;
		
		public PurchaseCommand(String sku, PurchasesListener listener)
		{
			this.listener = listener;
			this.sku = sku;
		}
		
		public PurchasesListener getListener()
		{
			return listener;
		}
		
		public String getSku()
		{
			return sku;
		}
	}
	
	/**
	 * Counts one more outstanding request and binds only when it is the first. Returns true when a
	 * bind is started or already under way, and false when no billing service resolves or an
	 * exception is thrown. Example: the counter going from 0 to 1 binds, while a second call
	 * during connection takes it to 2 and returns true without binding again.
	 */
	private boolean bindBillingService() 
	{
		try
		{
			lock.lock();
			// Above one, an earlier call already holds or is opening the connection, and that
			// connection will drain the queue.
			if (pendingRequests.incrementAndGet() > 1)
				return true;
			
			// this gets set when our inner service connection is invoked
			serviceConnection = new ServiceConnection() 
			{
				@Override
	            public void onServiceConnected(ComponentName name, IBinder service) 
	            {
		            logInfo("Billing service connected");
		            
		            billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
		            String packageName = context.getPackageName();
		            
		            try 
		            {
		                // check for v3 support
		                int response = billingService.isBillingSupported(3, packageName, "inapp");
		                
		                // Only 0 ("OK") lets queued commands run; otherwise they stay queued and
		                // no listener is notified.
		                if (response == 0) 
		                	processCommandQueue();   
		                else reportError("Error checking for billing v3 support");
		            } 
		            catch (RemoteException e) 
		            {
		                reportException("Exeption while checking for billing v3 support", e);
		            }
	            }

				@Override
	            public void onServiceDisconnected(ComponentName name) 
	            {
					logInfo("Billing service disconnected");
					// Later public calls see null and take the queueing path.
					billingService = null; 
	            }
			};

			// The explicit package limits the bind to the Play Store's billing service.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			
			 // Check if there is actually some service which can handle our request
            if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) 
            {
                // Callers that check this result report error code 1 to their listener.
                reportError("Google billing service unavailable on device");
                return false;
            } 
            // The connection callback arrives asynchronously, so commands wait in the queue until
            // onServiceConnected drains it.
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE); 
            return true;
		}
		catch (Exception e)
		{ 
			return false; 
		}
		finally 
		{
			lock.unlock();
		}
	}
	
	/**
	 * Gives back one request. At zero or below it unbinds, drops the service and resets the count
	 * to 0. Example: with two detail queries in flight, the first release goes from 2 to 1 and
	 * keeps the binding, and the second goes from 1 to 0 and unbinds.
	 */
	private void releaseBillingService() 
	{
		try
		{
			lock.lock();
			
			if (pendingRequests.decrementAndGet() <= 0) 
			{
				logInfo("Disposing billing service");
				if (serviceConnection != null) 
				{
					context.unbindService(serviceConnection);
					serviceConnection = null;
				}
				billingService = null;
				pendingRequests.set(0);
			}
		}
		finally { lock.unlock();}
	}
	
	/**
	 * consumePurchase is a blocking remote call, so it runs on a new thread. The outcome is only
	 * logged, and release follows on every path, including a RemoteException.
	 */
	private void runConsumeCommand(final ConsumeCommand command) 
	{
		// Consume the token off the calling thread
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					int responseCode = billingService.consumePurchase(3, context.getPackageName(), command.getPurchaseToken());

					if (responseCode == 0)
					    logInfo("Successfully consumed purchase with token: " + command.getPurchaseToken());
					else reportError("Error consuming consuming purchase with token " + command.getPurchaseToken() +". " + responseCodeToString(responseCode));
				} 
				catch (RemoteException ex) 
				{
					reportException("Remote exception while requesting consuming", ex);
				}
				releaseBillingService();
			}
		}).start();
	}
	
	/**
	 * Asks for a buy intent and launches it through the app. The listener gets 4 when the response
	 * is not OK and 3 on a RemoteException, and it is cleared in both cases. The service is
	 * released as soon as the intent is launched, because the result is read in
	 * handleActivityResult without the service.
	 */
	private void runPurchaseCommand(final PurchaseCommand command)
	{
		try
		{
			// Must be set before launching because handleActivityResult reports to it; only the
			// latest purchase's listener is kept.
			purchaseListener = command.getListener();
			Bundle purchaseIntentBundle = billingService.getBuyIntent(3, context.getPackageName(), command.getSku(), "inapp", null);
			int responseCode = getResponseCode(purchaseIntentBundle);
			
			if (responseCode == 0)
			{
				PendingIntent pendingIntent = purchaseIntentBundle.getParcelable("BUY_INTENT");
				ElmeDorApp.getInstance().launchPendingIntent(pendingIntent);
				logInfo("Launching Google App Store buy intent for sku : " + command.getSku());
				
			}
			else 
			{
				reportError("Unable to buy item, Error response: " + responseCodeToString(responseCode));
				if (purchaseListener != null) 
				{
					purchaseListener.onInAppStorePurchasesErrorRecieved(4);
					purchaseListener = null;
				}
			}
		}
		catch(RemoteException e) 
		{
			reportException("RemoteException while launching purchase flow for sku : " + command.getSku(), e);
			if (purchaseListener != null) 
			{
				purchaseListener.onInAppStorePurchasesErrorRecieved(3);
				purchaseListener = null;
			}
		}
		finally
		{
			releaseBillingService();
		}
	}
	
	private void runItemDetailsCommand(final ItemDetailsCommand command) 
	{	
		// Created on the calling thread so the callback and the release run there, not on the
		// worker; this Handler constructor needs that thread to have a Looper.
		final Handler handler = new Handler(); 
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final ArrayList<InAppStoreItem> itemDetails = new ArrayList<InAppStoreItem>();
				// fetchItemDetails yields 0, 3 or 5, and any nonzero code reaches the error
				// callback unchanged.
				final int responseCode = fetchItemDetails(command.getSkus(), itemDetails);

				handler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (responseCode == 0) 
							command.getListener().onItemDetailsReceived(itemDetails);
						else command.getListener().onInAppStoreItemDetilsErrorRecieved(responseCode);
						releaseBillingService();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same worker-then-handler split as runItemDetailsCommand. A null result from
	 * queryOwnedPurchases means failure: the listener then gets no callback, but the service is
	 * still released.
	 */
	private void handlePurchasesRequest(final PurchasesCommand command) 
	{
		// query on a worker thread and deliver the result through a handler on the calling thread
		final Handler handler = new Handler();
		final PurchasesListener listener = command.getListener();

		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final ArrayList<InAppStoreReceipt> receipts = queryOwnedPurchases(handler, listener);
				handler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (receipts != null) 
							listener.onPurchasesReceived(receipts);
						releaseBillingService();
					}	
				});
			}
		});
		
		thread.start();
	}
	
	// Blocking query for owned purchases. It loops over continuation tokens to handle paging
	private ArrayList<InAppStoreReceipt> queryOwnedPurchases(Handler handler, PurchasesListener listener) 
	{
		// A null token requests the first page.
		String continueToken = null;
		ArrayList<InAppStoreReceipt> receipts = new ArrayList<InAppStoreReceipt>();
		
		do 
		{
			try 
			{
				logInfo("Calling getPurchases with continuation token: " + continueToken);
				Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", continueToken);
				
				final int responseCode = getResponseCode(ownedItems);
				logInfo("Owned items response: " + String.valueOf(responseCode));
				
				if (responseCode != 0) 
				{
					reportError("getPurchases() failed: " + responseCodeToString(responseCode));
					// A non-OK page discards receipts collected from earlier pages.
					return null;
				}
				
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))
				{
					reportError("Bundle returned from getPurchases() doesn't contain required fields");
					return null;
				}
				
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				
				// Data and signature lists are read by the same index, so entry i of one pairs
				// with entry i of the other.
				for (int i = 0; i < purchaseDataList.size(); ++i) 
				{
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					
					try 
					{
						JSONObject purchaseJson = new JSONObject(purchaseData);
						logInfo("Pending purchase with Id: " + purchaseJson.optString("productId") + ", transaction Id: " + purchaseJson.optString("orderId"));
						// The transaction is the "token" field, falling back to "purchaseToken"; a
						// malformed entry is logged and skipped without ending the loop.
						receipts.add(new InAppStoreReceipt(purchaseJson.optString("token", purchaseJson.optString("purchaseToken")), purchaseData, signature));
					}
					catch(JSONException e) 
					{ 
						reportException("Error parsing JSON response while requesting purchaeses", e); 
					}
				}
				
				// A missing or empty token ends the loop after this page.
				continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} 
			catch (RemoteException e) 
			{
				// continueToken keeps its old value. A failure on the first page therefore ends
				// the loop with an empty list, while a failure on a later page asks for that same
				// page again.
				reportException("Remote exception while requesting purchaeses", e);
			}
		} while (!TextUtils.isEmpty(continueToken));
		return receipts;
	}
	
	// The response code may be transferred as an "int" or a "long" value, so both are handled
	private int getResponseCode(Bundle bundle) 
	{
		Object response = bundle.get("RESPONSE_CODE");
		if (response == null) 
		{
			// A missing code is treated as 0 (OK).
			logInfo("Bundle with no response code, assuming OK (known issue)");
			return 0;
		}
		    
		else if (response instanceof Integer) return ((Integer) response).intValue();
		else if (response instanceof Long) return (int) ((Long) response).longValue();
		else
		{
			reportError("Unexpected type for bundle response code: " + response.getClass().getName());
			// Any other type maps to 4, which responseCodeToString labels "Item unavailable".
			return 4;
		}
	}
	
	/**
	 * Indexes a nine-entry table by code, so 7 gives "7:Item Already Owned"; codes outside 0..8,
	 * such as 12, give "12:Unknown".
	 */
	public static String responseCodeToString(int responseCode)
	{
		String[] splitResponseCodes = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned"
				.split("/");
		if (responseCode >= 0 && responseCode < splitResponseCodes.length)
			return splitResponseCodes[responseCode];
		
		return String.valueOf(responseCode) + ":Unknown";
	}
	
	private void reportError(String errorMsg) 
	{
		// Errors go to the app's logger at level 3; logInfo writes to the Android log instead.
		ElmeDorApp.getInstance().logMessage(3, errorMsg);
	}
	
	private void reportException(String preamble, Exception err)
	{
		reportError(preamble + " : " + err.getMessage());
	}
	
	private void logInfo(String msg)
	{
		Log.i("Google App Store", msg);
	}
	
	// This assumes a service has been binded when it is called, as we are about to hand
	// across the queued request to the business methods.
	private void processCommandQueue() 
	{
		try 
		{
			// Checking isEmpty first keeps take() from waiting. Each queued command was already
			// counted by bindBillingService, and runPurchaseCommand runs synchronously on this
			// thread.
			while(!commandQueue.isEmpty()) 
			{
				Object command = commandQueue.take();
				Class<?> cls = command.getClass();
				
				// Exact class match; an unrecognised command is dropped after logging.
				if (cls.equals(PurchasesCommand.class))
					handlePurchasesRequest((PurchasesCommand) command);
				else if (cls.equals(ItemDetailsCommand.class))
					runItemDetailsCommand((ItemDetailsCommand)command);
				else if (cls.equals(ConsumeCommand.class))
					runConsumeCommand((ConsumeCommand) command);
				else if (cls.equals(PurchaseCommand.class))
					runPurchaseCommand((PurchaseCommand)command);
				else reportError("Unknown Google App Store command");
			}
		}
		catch (InterruptedException ex1) 
		{
			reportException("Google App Store command was interrupted", ex1);
		}
	}
	
	// Fetch Item Details for the list of Skus
	int fetchItemDetails(String[] skuList, ArrayList<InAppStoreItem> itemDetailsList) 
	{
		// Clearing leaves only this call's results in the caller's list.
		itemDetailsList.clear();

		ArrayList<String> skuArray = new ArrayList<String>();
		skuArray.addAll(Arrays.asList(skuList));
		
		Bundle asItems = new Bundle();
		asItems.putStringArrayList("ITEM_ID_LIST", skuArray);

		try 
		{
			Bundle response = billingService.getSkuDetails(3, context.getPackageName(), "inapp", asItems);
			
			if (!response.containsKey("DETAILS_LIST")) 
			{
				int responseCode = getResponseCode(response);
				if (responseCode != 0) 
					reportError("getSkuDetails() failed: " + responseCodeToString(responseCode));
				
				else reportError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
				// 5 is returned whenever DETAILS_LIST is absent, whatever the bundle's own
				// response code was.
				return 5;
			}
			
			ArrayList<String> responseList = response.getStringArrayList("DETAILS_LIST");

			for (String thisResponse : responseList) 
			{
				logInfo("In App Store Item response : " + thisResponse);
				
				try
				{
					JSONObject object = new JSONObject(thisResponse);
					
					// The image URL is always null for this store.
					InAppStoreItem item = new InAppStoreItem(
							object.optString("productId"),
							object.optString("title"),
							object.optString("description"),
							object.optString("price"),
							null,
							object.optString("price_currency_code")
					);

					itemDetailsList.add(item);
				} 
				catch (JSONException e) 
				{
					reportException("Error parsing JSON response while requesting item details", e);
				}
			}
			
			// Returns 0 even when some entries failed to parse, so the list may be shorter than
			// skuList.
			return 0;
		} 
		catch (RemoteException e) 
		{
			reportException("Remote exception while requesting item details", e);
			return 3;
		}
	}
	
	public GooglePlayAppStore()
	{
		
	}
	
	@Override
	public void consumeItem(String purchaseToken)
	{
		// A null token is dropped with only an error log.
		if (purchaseToken == null) 
		{
			reportError("Purchase token to consume is null");
			return;
		}
		
		ConsumeCommand command = new ConsumeCommand(purchaseToken);
		// The direct path increments the counter itself because it skips bindBillingService, which
		// keeps one release per request.
		if (billingService != null) 
		{
			// optimise for immediate call
			pendingRequests.incrementAndGet();
			runConsumeCommand(command);
		}
		else 
		{
			try
			{
				commandQueue.put(command);
			}
			catch (InterruptedException ex) 
			{
				reportException("ConsumeItem command was interruped", ex);
			}					
			// The result is not checked, so on failure the command stays queued until a later
			// connection drains it.
			bindBillingService();
		}
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, Intent data) 
	{
		String errorMsg;
		
		if (data != null) 
		{
			int responseCode = getResponseCodeFromIntent(data);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// requestCode is compared against Activity result constants; success needs RESULT_OK
			// and a billing response of 0.
			if (requestCode != Activity.RESULT_OK || responseCode != 0) 
			{
				if (requestCode == Activity.RESULT_OK) 
					reportError("Result code was OK but in-app billing response was not OK : " + responseCodeToString(responseCode));
				
				else if (requestCode == Activity.RESULT_CANCELED) 
					logInfo("Purchase canceled by user");
				
				else reportError("Purchase failed. Result code: " + Integer.toString(requestCode) + ". Response: " + responseCodeToString(responseCode));
				
				// Every path clears purchaseListener and returns true; on this failure path the
				// listener gets no callback.
				purchaseListener = null;
				return true;
			}
			
			logInfo("Successful resultcode from Google App Store purchase activity");
			
			if (purchaseData != null && signature != null)
			{
				try 
				{
					JSONObject json = new JSONObject(purchaseData);
					// The purchase is delivered as a one-receipt list, and only when a listener is
					// waiting.
					if (purchaseListener != null) 
					{
						ArrayList<InAppStoreReceipt> receipts = new ArrayList<InAppStoreReceipt>();
						receipts.add(new InAppStoreReceipt(json.optString("token", json.optString("purchaseToken")), purchaseData, signature));
						
						logInfo("Purchased product with Id: " + json.optString("productId") + ", transaction Id: " + json.optString("orderId"));
						purchaseListener.onPurchasesReceived(receipts);
					}
				}
				catch(JSONException e) 
				{ 
					reportException("Error parsing JSON response while purchasing", e); 
				}
				
				purchaseListener = null;
				return true;
			}
			errorMsg = "Either purchaseData or dataSignature is null. Extras : " + data.getExtras().toString();
		}
		else errorMsg = "Google App Store purchase intent data is empty";
		
		reportError(errorMsg);
		purchaseListener = null;
		return true;
	}
	
	@Override
	public void queryItemDetails(String[] skuList, ItemDetailsListener listener)
	{
		if (listener == null) 
		{
			reportError("InAppStoreItemDetilsListener is null");
			return;
		}
		
		if (skuList == null || skuList.length == 0) 
		{
			reportError("Sku array to detail is null or empty");
			// Empty input is answered at once with null, which AppStoreFacade turns into size 0.
			listener.onItemDetailsReceived(null);
			return;
		}
		
		ItemDetailsCommand command = new ItemDetailsCommand(skuList, listener);
		if (billingService != null)
		{
			pendingRequests.incrementAndGet();
			runItemDetailsCommand(command);
		}
		else 
		{
			try
			{
				commandQueue.put(command);
			}
			catch (InterruptedException ex) 
			{
				reportException("QueryItemDetails command was interruped", ex);
			}
			
			// On failure the listener gets 1, and the command is removed so a later connection
			// does not run it too.
			if (!bindBillingService())
			{
				reportError("Unable to connect to Google App Store service");
				listener.onInAppStoreItemDetilsErrorRecieved(1);
				commandQueue.remove(command);
			}
		}
	}
 
	@Override
	public void requestPurchases(PurchasesListener listener) 
	{
		if (listener == null)
		{
			reportError("InAppStorePurchasesListener is null");
			return;
		}	
		
		PurchasesCommand purchase = new PurchasesCommand(listener);
		// When queueing, a failed bind is not reported to the listener.
		if (billingService != null)
		{
			pendingRequests.incrementAndGet();
			handlePurchasesRequest(purchase);
		}
		else 
		{
			try
			{
				commandQueue.put(purchase);
			}
			catch (InterruptedException ex) 
			{
				reportException("RequestPurchases command was interruped", ex);
			}
			bindBillingService();
		}
	}
	
	@Override
	public void purchaseItem(String sku, PurchasesListener listener)
	{
		if (sku == null)
		{
			reportError("Sku to purchase is null");
			return;
		}
		
		// The listener may be null; runPurchaseCommand and handleActivityResult check for it.
		PurchaseCommand command = new PurchaseCommand(sku, listener);
		if (billingService != null) 
		{
			pendingRequests.incrementAndGet();
			runPurchaseCommand(command);
		}
		else 
		{
			try
			{
				commandQueue.put(command);	
			}
			catch (InterruptedException ex) 
			{
				reportException("Purchase command was interruped", ex);
			}
			
			if (!bindBillingService())
			{
				reportError("Unable to connect to Google App Store service");
				if (listener != null)
					listener.onInAppStorePurchasesErrorRecieved(1);
				commandQueue.remove(command);
			}
		}
	}
	
	int getResponseCodeFromIntent(Intent i) 
	{
	    // Reads the intent's extras, so int and long response codes are handled alike.
	    return getResponseCode(i.getExtras());
	}
}
