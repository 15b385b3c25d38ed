/*
 * Static hub for the premium state. It lazily creates the billing helper, runs setup, and then
 * runs queued work (an inventory query or the purchase flow) through runWhenSetUp. The listener
 * classes write back into its package-private fields and call notifyState, which stores the state
 * and calls each registered PremiumStateListener. States seen here are 0 before any report, 1 when
 * there is no accepted purchase, and 2 when licensed or purchased. setContext must come first,
 * because helper creation, error strings and toasts all read context.
 */
package com.pelvorix.android.qwas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pelvorix.android.qwas.billing.BillingHelper;
import com.pelvorix.android.qwas.billing.InventoryFinishedListener;
import com.pelvorix.android.qwas.billing.Purchase;
import com.pelvorix.android.qwas.billing.PurchaseFinishedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PremiumManager {

  static int premiumState = 0;
  /**
   * Epoch milliseconds of the last check. It starts at 0, so the first checkDailyState call always
   * checks.
   */
  private static long lastCheckTime;
  /**
   * A raw list of PremiumStateListener. Adding the same listener twice makes it get each state
   * twice, and remove drops only one copy.
   */
  private static List listeners = new ArrayList();
  private static Handler handler = new TimeoutHandler();
  static Context context;
  static BillingHelper helper;
  static boolean setupDone;
  static InventoryFinishedListener inventoryListener = new InventoryListener();
  static PurchaseFinishedListener purchaseListener = new PurchaseListener();

  private static char xorChar(char c, int n) {
    return (char) (QWAS.extraCodes[n] ^ c);
  }

  private static String xorString(String s, int key) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++)
      chars[i] = xorChar(chars[i], key);
    return String.valueOf(chars);
  }

  // Re-checks the premium state at most once a day.
  public static void checkDailyState() {
    // 86,400,000 ms is 24 hours. lastCheckTime is set before the check runs, so a failed query is
    // not repeated until a day later.
    final long delta = 86400000;
    Date now = new Date();
    if (now.getTime() - lastCheckTime >= delta) {
      lastCheckTime = now.getTime();
      if (TrialManager.isLicensed()) {
        notifyState(2);
      } else {
        queryInventory();
      }
    }
  }

  public static void launchUpgrade(Activity activity) {
    runWhenSetUp(new UpgradePurchaseTask(activity));
  }

  public static void setContext(Context ctx) {
    context = ctx;
  }

  public static void addListener(PremiumStateListener listener) {
    listeners.add(listener);
  }

  private static void runWhenSetUp(Runnable runnable) {
    // A new helper needs its own setup, so setupDone is reset whenever one is built.
    if (helper == null) {
      String base64EncodedPublicKey = xorString("",
        0);
      helper = new BillingHelper(context, base64EncodedPublicKey);
      helper.enableDebugLogging(false);
      setupDone = false;
    } else {
      // Reusing the helper cancels any pending idle disposal so it is not disposed mid-operation;
      // the listeners re-arm the timeout when they finish.
      handler.removeMessages(1);
    }

    // When setup is not done, the runnable waits for SetupListener, which runs it only if setup
    // succeeds and the helper still exists.
    if (setupDone)
      runnable.run();
    else
      helper.startSetup(new SetupListener(runnable));
  }

  public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // With no helper, the activity result is reported as not handled (false).
    if (helper == null)
      return false;
    else
      return helper.handleActivityResult(requestCode, resultCode, data);
  }

  public static void reset() {
  }

  static boolean consumePurchase(Purchase purchase) {
    purchase.getDeveloperPayload();
    return true;
  }

  static void notifyState(int state) {
    premiumState = state;
    // Every report reaches each listener, even when the state has not changed.
    for (Object listener : listeners)
      ((PremiumStateListener) listener).onStateChanged(premiumState);
  }

  public static void removeListener(PremiumStateListener listener) {
    listeners.remove(listener);
  }

  public static int getPremiumState() {
    return premiumState;
  }

  static void showError(String s) {
    Log.e("QWAS", "**** Error: " + s);
    showToast("Error: " + s);
  }

  public static void dispose() {
    // Drops every pending message, including the idle timeout. context is cleared only when a
    // helper existed.
    handler.removeCallbacksAndMessages(null);
    if (helper != null) {
      helper.dispose();
      helper = null;
      context = null;
    }
  }

  static void showToast(String msg) {
    Log.d("QWAS", "Showing alert dialog: " + msg);
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }

  // Releases the billing helper if it stays unused for a while.
  static void scheduleTimeout() {
    // 20,000 ms. Each call queues another message, and whichever fires first disposes the helper.
    final long delay = 20000;
    handler.sendEmptyMessageDelayed(1, delay);
  }

  static void queryInventory() {
    runWhenSetUp(new InventoryQueryTask());
  }
}
