// Stand-in for the Google Play in-app billing helper, a host service that is not available here:
// setup succeeds, the inventory holds only purchases recorded by tests, and a purchase flow is
// answered as not paid.
package com.pelvorix.android.qwas.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static final List<Purchase> store = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pendingRequest = -1;

    public BillingHelper(Context ctx, String base64PublicKey) {
    }

    static synchronized void recordPurchase(Purchase p) { store.add(p); }

    static synchronized void clearPurchases() { store.clear(); }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener l) {
        post(new Runnable() {
            @Override public void run() { l.onSetupFinished(new BillingResult(0, "Setup successful (billing stand-in)")); }
        });
    }

    public void queryInventoryAsync(final InventoryFinishedListener l) {
        final Inventory inv;
        synchronized (BillingHelper.class) {
            inv = new Inventory(store);
        }
        post(new Runnable() {
            @Override public void run() { l.onQueryInventoryFinished(new BillingResult(0, "Inventory refreshed (billing stand-in)"), inv); }
        });
    }

    /**
     * Activity, sku and payload are ignored and no purchase screen opens, unlike the store helper,
     * which starts one.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final PurchaseFinishedListener l, String developerPayload) {
        pendingRequest = requestCode;
        post(new Runnable() {
            @Override public void run() { l.onPurchaseFinished(new BillingResult(1, "Purchase not paid (billing stand-in)"), null); }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequest) return false;
        pendingRequest = -1;
        return true;
    }

    /** Drops callbacks not yet delivered. */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable r) { handler.post(r); }
}
