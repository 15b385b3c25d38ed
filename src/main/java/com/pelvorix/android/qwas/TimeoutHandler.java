/*
 * Handles PremiumManager's idle timeout. Message 1 disposes the billing helper and nulls it, so
 * the next request builds a new helper and sets it up again.
 */
package com.pelvorix.android.qwas;

import android.os.Handler;
import android.os.Message;

class TimeoutHandler extends Handler {

  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        if (PremiumManager.helper != null) {
          PremiumManager.helper.dispose();
          PremiumManager.helper = null;
        }
        break;
    }
  }
}
