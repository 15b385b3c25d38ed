// Stand-in for the purchase type of the Google Play in-app billing helper, which is not available
// here: an owned SKU and its developer payload.
package com.pelvorix.android.qwas.billing;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }

    @Override public String toString() { return "Purchase(" + sku + ")"; }
}
