/*
 * Stand-in for the in-app billing helper's Inventory (a billing service): the purchases the store
 * reports as owned, by SKU.
 */
package util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    Inventory(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            mPurchases.put(purchase.getSku(), purchase);
        }
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    /** The purchase of the SKU; null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
