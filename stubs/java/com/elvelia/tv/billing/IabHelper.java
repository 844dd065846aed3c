// Stand-in for the in-app billing service's client: there is no store here, so it answers unpaid.
// Every purchase flow finishes as a failure and buys nothing.
package com.elvelia.tv.billing;

import android.app.Activity;

public class IabHelper {

    /** The store's answer when billing is not available. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public void endAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
            PurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // Fails at once with no purchase, where the real helper opens the store's buy screen.
        listener.onPurchaseFinished(new PurchaseResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "No store here: " + productId + " was not bought"), null);
    }
}
