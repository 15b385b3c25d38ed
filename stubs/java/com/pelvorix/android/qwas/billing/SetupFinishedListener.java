// Stand-in for a callback of the Google Play in-app billing helper, which is not available here.
package com.pelvorix.android.qwas.billing;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
