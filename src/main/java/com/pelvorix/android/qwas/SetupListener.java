/*
 * Completion callback for billing setup that holds one deferred task. On success it marks setup
 * done and runs the task; on failure it shows an error and drops the task.
 */
package com.pelvorix.android.qwas;

import com.pelvorix.android.qwas.billing.BillingResult;
import com.pelvorix.android.qwas.billing.SetupFinishedListener;

class SetupListener implements SetupFinishedListener {

  private Runnable callback;

  SetupListener(Runnable onsuccess) {
    callback = onsuccess;
  }

  @Override
  public void onSetupFinished(BillingResult result) {
    if (!result.isSuccess())
      PremiumManager.showError(PremiumManager.context.getString(R.string.bl_setup_problem) + result);
    else if (PremiumManager.helper != null) {
      PremiumManager.setupDone = true;
      callback.run();
    }
  }
}
