/*
 * Deferred task that starts the purchase flow for the full-version SKU in the given activity,
 * using request code 10011 and sending results to PurchaseListener.
 */
package com.pelvorix.android.qwas;

import android.app.Activity;
import android.util.Log;

public class UpgradePurchaseTask implements Runnable {

  private Activity activity;

  public UpgradePurchaseTask(Activity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    Log.d("QWAS", "Upgrade button clicked; launching purchase flow for upgrade.");

    String payload = "";

    // Skipped when the state is already 2, so no purchase flow opens for a premium user.
    if (PremiumManager.premiumState != 2) {
      PremiumManager.helper.launchPurchaseFlow(activity, "com.pelvorix.android.qwas.full", 10011,
        PremiumManager.purchaseListener, payload);
    }
  }
}
