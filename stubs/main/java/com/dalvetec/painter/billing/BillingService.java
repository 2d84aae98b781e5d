package com.dalvetec.painter.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play in-app billing, the store PurchaseManager asks about the app's skus.
 * No store is reached: every sku answers unpaid, and a purchase flow ends at once without a
 * purchase. Only a test's own call to setOwned marks an item owned.
 */
public class BillingService {

    private static final Set<String> owned = new HashSet<String>();

    public BillingService(Context context) {
    }

    public boolean isOwned(String sku) {
        synchronized (owned) {
            return owned.contains(sku);
        }
    }

    /**
     * Starts buying the sku. With no store to show, the flow ends here and nothing is bought, as
     * when the user backs out of the store's sheet; no activity result follows.
     */
    public IabResult purchase(Activity activity, String sku, int requestCode) {
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED,
                "The purchase of " + sku + " ended without a purchase");
    }

    public void dispose() {
    }

    /**
     * For tests only: the store's record that the sku is (or is no longer) owned.
     */
    public static void setOwned(String sku, boolean isOwned) {
        synchronized (owned) {
            if (isOwned) {
                owned.add(sku);
            } else {
                owned.remove(sku);
            }
        }
    }
}
