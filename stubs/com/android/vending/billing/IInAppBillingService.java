// Stand-in for the Play Billing v3 AIDL interface com.android.vending.billing.IInAppBillingService
// and its Stub, which apps compile from IInAppBillingService.aidl; there is no AIDL compiler in this
// build and no Play Store to bind. Only the members that the app calls.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * An in-process billing service that answers unpaid: it owns no purchases, refuses every buy
     * and has nothing to consume. It knows only the items that a test gives it with addSkuDetails,
     * and reports their details. Only API version 3 and the "inapp" type are supported.
     */
    class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;
        static final int RESULT_ITEM_UNAVAILABLE = 4;
        static final int RESULT_ERROR = 6;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        private final Map<String, String> skuDetails = new LinkedHashMap<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder handed to onServiceConnected is this in-process service. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // The AIDL-generated Stub wraps a binder from another process in a proxy. This stub
            // throws for one instead.
            throw new IllegalArgumentException("Not an in-process billing service: " + obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Makes an item known by its SKU details JSON (the "productId" field names it). */
        public synchronized void addSkuDetails(String skuDetailsJson) throws JSONException {
            skuDetails.put(new JSONObject(skuDetailsJson).getString("productId"), skuDetailsJson);
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Only version 3 and "inapp" are accepted here. The Play Store also accepts "subs" and
            // later versions.
            return supports(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (!supports(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            } else if (skus == null) {
                result.putInt("RESPONSE_CODE", RESULT_ERROR);
            } else {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skus) {
                    if (skuDetails.containsKey(sku)) {
                        details.add(skuDetails.get(sku));
                    }
                }
                result.putInt("RESPONSE_CODE", RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", details);
            }
            return result;
        }

        /** No payment can be taken: a known item is refused as billing unavailable. */
        @Override
        public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                                String developerPayload) {
            Bundle result = new Bundle();
            // Play answers a known item that is not owned with RESPONSE_CODE 0 and a BUY_INTENT.
            // This stub never does.
            if (!supports(apiVersion, type) || skuDetails.containsKey(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            } else {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            }
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            if (!supports(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return apiVersion == 3 ? RESULT_ITEM_NOT_OWNED : RESULT_BILLING_UNAVAILABLE;
        }

        private static boolean supports(int apiVersion, String type) {
            return apiVersion == 3 && "inapp".equals(type);
        }
    }
}
