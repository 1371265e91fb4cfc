/*
 * Wraps a BillingClient that the constructor builds and starts connecting, and feeds its events to
 * one BillingListener. When setup comes back OK, the listener hears that setup finished, and then
 * the owned in-app purchases are queried. Those query results pass through the same
 * onPurchasesUpdated filter as purchase-flow results, so both reach the listener in the same way.
 * mBillingClientResponseCode keeps the last setup result and falls back to -1 on disconnect.
 * destroy ends the connection and drops the client.
 */
package com.quamenix.master.driving.car.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects to the billing client and reports to its listener: setup finished (after which the
 * owned purchases are queried), purchases delivered by a purchase flow or a query, and the
 * result of each consume.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Value of mBillingClientResponseCode before setup completes and after a disconnect, for
     * callers of getBillingClientResponseCode to compare against.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    public interface BillingListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int responseCode);
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingListener mBillingListener;
    private BillingClient mBillingClient;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingManager(Activity activity, BillingListener listener) {
        mActivity = activity;
        mBillingListener = listener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // The connection is asynchronous: the constructor returns before setup finishes, and the
        // result arrives later through these callbacks.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                mBillingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mBillingListener.onBillingClientSetupFinished();
                    // Runs after the listener hears setup finished, so purchases already owned
                    // reach it as onPurchasesUpdated once the client is ready.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the stored code changes here; nothing in this class reconnects.
                mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
            }
        });
    }

    // Only a successful flow or query reaches the listener; a cancelled flow ends here.
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mBillingListener.onPurchasesUpdated(purchases);
        }
    }

    /**
     * The outcome comes back later through onPurchasesUpdated on this object, because the client
     * was built with this as its listener.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    /**
     * The listener receives the token with the response code whether or not the consume succeeded.
     */
    public void consumeAsync(String purchaseToken) {
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                mBillingListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void queryPurchases() {
        // Only in-app products are queried; the result is filtered by onPurchasesUpdated exactly
        // like a purchase flow's.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    public void destroy() {
        // The null check makes a second destroy do nothing.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
