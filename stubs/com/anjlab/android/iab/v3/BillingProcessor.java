// Stand-in for the in-app billing library's BillingProcessor (a billing service, not rebuilt
// here). It charges nothing and answers unpaid: purchase() reports a billing error to the handler
// and grants nothing, unless a test's own call to markPaid has marked that product paid; then it
// reports onProductPurchased. consumePurchase ends that paid mark.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Error code reported for a purchase that was not paid. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Set<String> paidProducts = new HashSet<>();

    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** For tests only: the next purchase of this product is reported as paid. */
    public static void markPaid(String productId) {
        paidProducts.add(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        if (handler == null) {
            return false;
        }
        if (paidProducts.contains(productId)) {
            handler.onProductPurchased(productId, new TransactionDetails());
        } else {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
        }
        return true;
    }

    public boolean consumePurchase(String productId) {
        return paidProducts.remove(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
    }
}
