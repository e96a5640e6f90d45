/*
 * Stand-in for the in-app billing helper's Purchase (a billing service): an owned item or
 * subscription. Only tests make one, as the stand-in store sells nothing.
 */
package util;

public class Purchase {

    private final String mSku;
    private final long mPurchaseTime;
    private final boolean mAutoRenewing;

    Purchase(String sku, long purchaseTime, boolean autoRenewing) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mAutoRenewing = autoRenewing;
    }

    public String getSku() {
        return mSku;
    }

    /** When it was bought, in milliseconds since the epoch. */
    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    /** Whether a subscription renews by itself. */
    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }
}
