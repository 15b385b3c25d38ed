/*
 * Callback that notifyState invokes with each reported premium state.
 */
package com.pelvorix.android.qwas;

public interface PremiumStateListener {
  public void onStateChanged(int state);
}
