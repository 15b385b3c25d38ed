/*
 * Handles the result of an asynchronous inventory query. It arms the idle timeout, reports a
 * failed query as an error, and otherwise publishes premium state 2 or 1.
 */
package com.pelvorix.android.qwas;

import android.util.Log;

import com.pelvorix.android.qwas.billing.BillingResult;
import com.pelvorix.android.qwas.billing.Inventory;
import com.pelvorix.android.qwas.billing.InventoryFinishedListener;
import com.pelvorix.android.qwas.billing.Purchase;

class InventoryListener implements InventoryFinishedListener {

  @Override
  public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
    Log.d("QWAS", "Query inventory finished.");
    PremiumManager.scheduleTimeout();
    // The timeout is armed before this check, so it is queued even when the result is dropped
    // because the helper was already disposed.
    if (PremiumManager.helper == null)
      return;

    if (result.isFailure()) {
      PremiumManager.showError(PremiumManager.context.getString(R.string.bl_inv_query) + result);
    } else {
      Log.d("QWAS", "Query inventory was successful.");
      Purchase purchase = inventory.getPurchase("com.pelvorix.android.qwas.full");
      // State 2 needs both a purchase of the full SKU and consumePurchase returning true;
      // otherwise the state is 1.
      PremiumManager.notifyState((purchase != null && PremiumManager.consumePurchase(purchase)) ? 2 : 1);
    }
  }
}
