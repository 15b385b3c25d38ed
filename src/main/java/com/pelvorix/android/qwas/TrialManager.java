/*
 * Tracks a ten-day trial from the app's install date and prompts the user to buy afterwards. The
 * install date comes from the package's first install time or, failing that, the APK file's
 * timestamp. It is stored once in private preferences as a day-precision string, and remaining
 * days are counted from that stored day. scheduleNotification hands the context to
 * NotificationHandler, which calls back into isTrialActive and showNotification.
 */
package com.pelvorix.android.qwas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrialManager {

    /**
     * Dates are stored and parsed at day precision, so a parsed install date is midnight of that
     * day.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static Handler notificationHandler = new NotificationHandler();

    public static Date getInstallDate(PackageManager pack, String name) {
        // Prefers the package's first install time and falls back to the APK file's last-modified
        // time; returns null when neither is available.
        return firstNonNull (getFirstInstallTime (pack, name), getFileInstallDate(pack, name));
    }

    private static Date firstNonNull(Date... dates) {
        for (Date date: dates)
            if (date != null)
                return date;
        return null;
    }

    public static void recordInstallDate(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelvorix.android.qwas.hidden", Context.MODE_PRIVATE);
        // Only the first call writes a date, so later calls keep the first recorded date.
        if (!sharedPref.contains("install_date")) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("install_date", dateFormat.format(getInstallDate(context.getPackageManager(), context.getPackageName())));
            editor.commit();
        }

        // Backup is flagged on every call, whether or not a date was written.
        new BackupManager(context).dataChanged();
    }

    public static boolean isLicensed() {
        return false;
    }

    private static Date getFileInstallDate(PackageManager pack, String name) {
        try {
            ApplicationInfo appInfo = pack.getApplicationInfo(name,0);
            File apkfile = new File(appInfo.sourceDir);
            return apkfile.exists() ? new Date(apkfile.lastModified()) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isTrialActive(Context context) {
        return getRemainingDays(context) > 0;
    }

    public static long getRemainingDays(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.pelvorix.android.qwas.hidden", Context.MODE_PRIVATE);
        String dateStr = sharedPref.getString("install_date", null);
        Date date;

        if (dateStr == null)
            date = getInstallDate(context.getPackageManager(), context.getPackageName());
        else try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            date = getInstallDate(context.getPackageManager(), context.getPackageName());
        }

        // Counts whole days elapsed, rounded down: 3.5 days after the stored day gives 3, so 7
        // days remain.
        long days = (new Date().getTime() - date.getTime()) / 86400000;
        // A date in the future counts as 10 days used, giving 0. Twelve days elapsed gives -2, and
        // isTrialActive treats both as over.
        return 10 - (days < 0 ? 10 : days);
    }

    private static Date getFirstInstallTime(PackageManager pack, String name) {
        long firstInstallTime;
        try {
            //Reads firstInstallTime through reflection
            PackageInfo info = pack.getPackageInfo(name, 0);
            // Looks the field up by name, so a missing field yields null through the catch below
            // instead of failing.
            firstInstallTime = PackageInfo.class.getField("firstInstallTime").getLong(info);
            return new Date(firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e) {
            return null;
        }
    }

    public static void scheduleNotification(Context context) {
        // Skips posting while an earlier request is still queued, so repeated calls before it runs
        // give one check.
        if (!notificationHandler.hasMessages(1))
            notificationHandler.sendMessage(notificationHandler.obtainMessage(1, context));
    }

    static void showNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notify_ic);
        builder.setDefaults(-1);
        builder.setTicker(context.getResources().getText(R.string.nt_title));
        builder.setContentTitle(context.getResources().getText(R.string.nt_title));
        builder.setContentText(context.getResources().getText(R.string.nt_text));
        Intent intent = new Intent(context, BuyActivity.class);
        // Starts the buy screen in a fresh task, with an extra asking it to begin the purchase.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.pelvorix.android.qwas.start_purchase", true);
        // FLAG_UPDATE_CURRENT makes the pending intent for request code 0 carry this intent's
        // extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // Always using ID 1 replaces any earlier notification from here instead of stacking them.
        manager.notify(1, notification);
    }
}
