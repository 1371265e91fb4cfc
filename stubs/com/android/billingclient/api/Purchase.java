// Stand-in for Play Billing 1.x: com.android.billingclient.api.Purchase, under the short names the game calls (b() = token, d() = sku).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final String sku;

    Purchase(String purchaseToken, String sku) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
    }

    /** The purchase token (getPurchaseToken). */
    public String b() {
        return purchaseToken;
    }

    /** The product id (getSku). */
    public String d() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
