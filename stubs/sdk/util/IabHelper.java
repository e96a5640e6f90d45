/*
 * Stand-in for the in-app billing helper IabHelper (a billing service): it binds no store. Setup
 * succeeds; the inventory holds the owned purchases, which are none; a purchase flow starts nothing
 * and ends at once as cancelled by the user, so nothing is ever bought and premium stays off.
 * Only tests (in this package, under src/test/java) can fill sOwnedPurchases to play a store that
 * reports a purchase; no main code writes it.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    // What the store reports as bought: empty, and filled by tests alone.
    static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    /** Told when setup has finished. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** Told the owned items once the inventory has been queried. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /** Told how a purchase flow ended, with the purchase when one was made. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown by the real helper while another operation runs; the stand-in runs none. */
    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(sOwnedPurchases));
    }

    /** The same inventory: owned items do not depend on the SKUs whose details are asked for. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        finishPurchase(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        finishPurchase(sku, listener);
    }

    /** False: no purchase screen was started, so no result is the helper's own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    // The user cancels, unless a test has put this SKU among the owned purchases.
    private void finishPurchase(String sku, OnIabPurchaseFinishedListener listener) {
        Purchase purchase = new Inventory(sOwnedPurchases).getPurchase(sku);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }
}
