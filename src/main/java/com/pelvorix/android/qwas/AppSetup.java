/*
 * Wires the trial and premium managers to the service: init records the install date, gives
 * PremiumManager the application context and registers the service as its listener, while refresh
 * reruns the daily premium check and reschedules the trial notification.
 */
package com.pelvorix.android.qwas;

/**
 * Trial and premium set-up of the service: the install date, the premium listener, and the daily
 * checks each time the input view starts.
 */
public class AppSetup {

    public static void init(QWAS ime) {
        TrialManager.recordInstallDate(ime);
        PremiumManager.setContext(ime.getApplicationContext());
        PremiumManager.addListener(ime);
    }

    public static void refresh(QWAS ime) {
        PremiumManager.checkDailyState();
        TrialManager.scheduleNotification(ime);
    }
}
