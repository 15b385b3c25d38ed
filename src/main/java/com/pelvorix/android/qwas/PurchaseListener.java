/*
 * Handles the end of a purchase flow. Every outcome re-arms the idle timeout, and each path
 * without a confirmed premium purchase falls back to an inventory query so the state is derived
 * again from billing.
 */
package com.pelvorix.android.qwas;

import android.util.Log;

import com.pelvorix.android.qwas.billing.BillingResult;
import com.pelvorix.android.qwas.billing.Purchase;
import com.pelvorix.android.qwas.billing.PurchaseFinishedListener;

class PurchaseListener implements PurchaseFinishedListener {

  @Override
  public void onPurchaseFinished(BillingResult result, Purchase purchase) {
    Log.d("QWAS", "Purchase finished: " + result + ", purchase: " + purchase);
    PremiumManager.scheduleTimeout();
    // If the timeout disposed the helper meanwhile, queryInventory builds and sets up a new one
    // before querying.
    if (PremiumManager.helper == null)
      PremiumManager.queryInventory();
    else if (result.isFailure()) {
      PremiumManager.showError(PremiumManager.context.getString(R.string.bl_purch_err) + result);
      PremiumManager.queryInventory();
    } else if (!PremiumManager.consumePurchase(purchase)) {
      PremiumManager.showError(PremiumManager.context.getString(R.string.bl_purch_err_payload));
      PremiumManager.notifyState(1);
      PremiumManager.queryInventory();
    } else {
      Log.d("QWAS", "Purchase successful.");
      // A successful purchase of any other SKU changes no state and shows nothing.
      if (purchase.getSku().equals("com.pelvorix.android.qwas.full")) {
        Log.d("QWAS", "Purchase is premium upgrade. Congratulating user.");
        PremiumManager.showToast(PremiumManager.context.getString(R.string.bl_purch_thnk));
        PremiumManager.notifyState(2);
      }
    }
  }
}
