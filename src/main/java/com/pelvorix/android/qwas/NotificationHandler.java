/*
 * Shows the purchase notification at most once per day of the year. It only does so when the
 * premium state equals 1 and the trial is no longer active. It then compares today's day of year
 * with the one stored after the last notification.
 */
package com.pelvorix.android.qwas;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class NotificationHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Context context = (Context) msg.obj;
                if (PremiumManager.getPremiumState() == 1 && !TrialManager.isTrialActive(context)) {
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    SharedPreferences sharedPref = context.getSharedPreferences("com.pelvorix.android.qwas.hidden", Context.MODE_PRIVATE);
                    // DAY_OF_YEAR starts at 1, so the default 0 never matches and the first check
                    // always shows the notification.
                    if (today != sharedPref.getInt("notification_day", 0)) {
                        //Only a single notification per day
                        TrialManager.showNotification(context);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("notification_day", today);
                        editor.commit();
                    }
                }
        }
    }
}
