/*
 * Robolectric tests of the ten-day trial. Each test sets the install date with
 * ImeHost.installedDaysAgo before building a host. It then checks whether the trial-over banner's
 * container is shown, whether a reminder notification follows a restart of the input view, and
 * which activity a tap opens. Both the reminder and the banner carry the start_purchase extra as
 * true.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelvorix.android.qwas.topstripe.TopStripe;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    static final String EXTRA = "com.pelvorix.android.qwas.start_purchase";
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    static View find(View v, Class<?> type, CharSequence text) {
        // Depth-first, a view before its children, returning the first match or null; with text
        // given the match is cast to TextView, so type must then be a TextView class.
        if (type.isInstance(v) && (text == null || text.toString().equals(((TextView) v).getText().toString()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    View banner(ImeHost host) {
        return find(host.keyboardView, TextView.class, app.getText(R.string.trial_over));
    }

    List<Notification> reopen(ImeHost host) {
        // Restarts the input view with a blank EditorInfo and runs posted work; the list holds
        // every notification still showing, earlier ones included unless cancelled.
        host.ime.onStartInputView(new EditorInfo(), false);
        ImeHost.idle();
        return shadowOf(manager).getAllNotifications();
    }

    Intent started() {
        // Takes the next started activity off the shadow queue, so each call gives a different
        // intent, or null when none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void expiredTrialShowsBannerAndReminderAndLocksDigits() {
        ImeHost.installedDaysAgo(11);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(View.VISIBLE, ((View) banner(host).getParent()).getVisibility());
        List<Notification> shown = reopen(host);
        assertEquals(1, shown.size());
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(BuyActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(EXTRA, false));
        // The third child of view 3001 in the top stripe must open BuyActivity while the keyboard
        // stays the object captured here, as the test name calls digits locked.
        Object keys = host.keyboardView.getKeyboard();
        ((ViewGroup) find(host.keyboardView, TopStripe.class, null).findViewById(3001)).getChildAt(2).performClick();
        assertEquals(BuyActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(keys, host.keyboardView.getKeyboard());
        banner(host).performClick();
        Intent purchase = started();
        assertEquals(ImePreferences.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getBooleanExtra(EXTRA, false));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeBannerOpensPurchase() {
        ImeHost.installedDaysAgo(11);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(View.VISIBLE, ((View) banner(host).getParent()).getVisibility());
        banner(host).performClick();
        assertTrue(started().getBooleanExtra(EXTRA, false));
    }

    @Test
    public void inputViewBuiltAgainShowsBannerInBothOrientations() {
        ImeHost.installedDaysAgo(11);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        for (String orientation : new String[] {"+land", "+port"}) {
            // Adds the orientation to the current qualifiers; the banner is sought in the freshly
            // built view, not in host.keyboardView.
            RuntimeEnvironment.setQualifiers(orientation);
            View view = host.ime.onCreateInputView();
            host.ime.onStartInputView(new EditorInfo(), false);
            ImeHost.idle();
            assertEquals(View.VISIBLE, ((View) find(view, TextView.class, app.getText(R.string.trial_over)).getParent()).getVisibility());
        }
    }

    @Test
    public void remainingDaysCountTenFromTheStoredDate() {
        // Pairs of days since install and days left: 3 ago leaves 7, while 10 ago and a date two
        // days ahead both leave 0. The 7 only holds if recordInstallDate keeps the date already
        // stored.
        int[][] cases = {{0, 10}, {3, 7}, {10, 0}, {-2, 0}};
        for (int[] c : cases) {
            ImeHost.installedDaysAgo(c[0]);
            TrialManager.recordInstallDate(app);
            assertEquals(c[1], TrialManager.getRemainingDays(app));
        }
    }

    @Test
    public void dailyCheckAndOneReminderADay() {
        ImeHost.installedDaysAgo(11);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertNotNull(PremiumManager.helper);
        // The helper exists while the startup check runs, is gone after 20 seconds of looper time,
        // and is still null after a reopen on the same day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(PremiumManager.helper);
        assertEquals(1, reopen(host).size());
        assertNull(PremiumManager.helper);
        manager.cancelAll();
        assertEquals(0, reopen(host).size());
        int yesterday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        // Yesterday's day of the year under notification_day in the hidden preferences lets the
        // next reopen remind again.
        app.getSharedPreferences("com.pelvorix.android.qwas.hidden", 0).edit().putInt("notification_day", yesterday).commit();
        assertEquals(1, reopen(host).size());
    }

    @Test
    public void trialHidesBannerAndReminder() {
        ImeHost.installedDaysAgo(3);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(1, PremiumManager.getPremiumState());
        assertEquals(View.GONE, ((View) banner(host).getParent()).getVisibility());
        assertEquals(0, reopen(host).size());
    }
}
