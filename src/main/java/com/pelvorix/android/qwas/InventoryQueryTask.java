/*
 * Deferred inventory query. Results go to the shared InventoryListener.
 */
package com.pelvorix.android.qwas;

class InventoryQueryTask implements Runnable {

  @Override public void run() {
    PremiumManager.helper.queryInventoryAsync(PremiumManager.inventoryListener);
  }
}
