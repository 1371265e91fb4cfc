// Stand-in for Play Billing 1.x: com.android.billingclient.api.BillingClient; answers unpaid unless a test armed one paid purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    // Paid and not yet consumed, JVM-wide like a store account: token -> purchase.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchaseSucceeds = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener purchasesListener;
    private boolean ended = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    /**
     * The context is ignored in this stub; Play Billing's builder uses it to reach the store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Test hook, the only way to get paid: the next purchase flow (one only; the flag is cleared
     * by it) delivers a purchase of its sku with a fresh token, owned until consumed.
     */
    public static synchronized void setNextPurchaseSucceedsForTest(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /**
     * Setup always answers OK here, unlike Play Billing, which can report failures such as an
     * unavailable billing service.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    // No setup or purchase callbacks after this; consume answers still arrive.
    public void endConnection() {
        ended = true;
        purchasesListener = null;
    }

    // The flow ends on the main looper: USER_CANCELED with no purchase, unless a test armed it.
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen appears; in Play Billing the user's
        // choice on that screen decides the answer.
        final Purchase purchase;
        synchronized (BillingClient.class) {
            if (nextPurchaseSucceeds) {
                nextPurchaseSucceeds = false;
                purchase = new Purchase(UUID.randomUUID().toString(), params.getSku());
                owned.put(purchase.b(), purchase);
            } else {
                purchase = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PurchasesUpdatedListener listener = purchasesListener;
                if (listener == null) {
                    return;
                }
                if (purchase != null) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    // The owned, unconsumed purchases (the game sells in-app products only).
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored in this stub, unlike Play Billing, which lists only purchases of the
        // requested type.
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned.values()));
        }
    }

    // OK for an owned purchase (then it is gone), ITEM_NOT_OWNED otherwise; answered on the main looper.
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            code = owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }
}
