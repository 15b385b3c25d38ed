// Stand-in for the inventory type of the Google Play in-app billing helper, which is not available
// here: the purchases owned by the account, by SKU.
package com.pelvorix.android.qwas.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(List<Purchase> owned) {
        for (Purchase p : owned) purchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
