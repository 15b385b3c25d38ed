/*
 * Checks the settings screen, ImePreferences and its BuyActivity subclass hosting
 * SettingsFragment, against a running keyboard and the premium state kept by PremiumManager.
 * Statics are cleared before each test. open() builds the activity with or without the
 * start-purchase extra. click() taps a preference through its ListView row, so the fragment's own
 * click handling runs. A buy attempt here ends in the error toast until a purchase is recorded
 * through BillingHelper's private recordPurchase. The tests expect premium state 1 before that and
 * 2 after.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.ListView;

import com.pelvorix.android.qwas.billing.BillingHelper;
import com.pelvorix.android.qwas.billing.BillingResult;
import com.pelvorix.android.qwas.billing.Purchase;

import go.patricia.Patricia;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static final String FULL = "com.pelvorix.android.qwas.full";

    @Before
    public void reset() {
        // Needed because some tests build no ImeHost, which would otherwise do this reset.
        ImeHost.resetStatics();
    }

    static SettingsFragment open(Class<? extends ImePreferences> type, boolean buy) {
        // With the extra set to true, the activity starts a purchase as it opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("com.pelvorix.android.qwas.start_purchase", buy);
        ImePreferences activity = Robolectric.buildActivity(type, intent).setup().get();
        ImeHost.idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void click(SettingsFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object; the click passes a null
            // view and no id.
            if (list.getItemAtPosition(i) == f.findPreference(key)) list.performItemClick(null, i, 0);
        }
        ImeHost.idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void toggleReachesRunningKeyboardAndBuyAnswersUnpaid() {
        ImeHost.installedDaysAgo(0);
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        SettingsFragment f = open(ImePreferences.class, false);
        click(f, "pref_space_after_punct");
        // The click flips the preference, so the running keyboard then types the comma with no
        // space after it.
        for (CubeView c : host.cubes()) if (c.getKey(2).character == ',') host.drag(c, 40, -40);
        assertEquals(",", host.text());
        click(f, "pref_lang_ru");
        click(f, "pref_lang_en");
        // Russian on and English off leaves Russian as the only language, and the keyboard's
        // locale follows.
        assertEquals("ru", host.keyboardView.getKeyboard().getLocale());
        click(f, "pref_buy");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: " + str(R.string.bl_purch_err)));
        assertEquals(1, PremiumManager.getPremiumState());
    }

    @Test
    public void clearLearnedWordsWithoutTheKeyboardRunning() {
        // Cleared so that clearing works with no keyboard having set up DictionaryManager.
        DictionaryManager.context = null;
        File user = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fr.dict.user");
        // Adding a word for the "fr.dict" path creates the "fr.dict.user" file that clearing must
        // delete.
        Patricia.AddUserWords(user.getPath().replace(".user", ""), "salut");
        assertTrue(user.exists());
        click(open(ImePreferences.class, false), "pref_clear_user_dictionary");
        assertFalse(user.exists());
    }

    @Test
    public void buySummaryGivesDaysLeftOrTrialOver() {
        ImeHost.installedDaysAgo(3);
        // 3 days since install leaves 7; at 11 days the summary reads that the trial is over.
        assertEquals(String.format(str(R.string.pref_buy_summary), 7), open(ImePreferences.class, false).findPreference("pref_buy").getSummary());
        ImeHost.installedDaysAgo(11);
        assertEquals(str(R.string.pref_buy_trial_over), open(ImePreferences.class, false).findPreference("pref_buy").getSummary());
    }

    @Test
    public void purchaseRemovesBuyEntryAlsoWhileOpen() throws Exception {
        SettingsFragment f = open(BuyActivity.class, true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: " + str(R.string.bl_purch_err)));
        assertNotNull(f.findPreference("pref_buy"));
        Method record = BillingHelper.class.getDeclaredMethod("recordPurchase", Purchase.class);
        record.setAccessible(true);
        // Records a purchase of FULL with an empty token; the next buy click finds it, sets state
        // 2, and removes the entry while the screen is open.
        record.invoke(null, new Purchase(FULL, ""));
        click(f, "pref_buy");
        assertEquals(2, PremiumManager.getPremiumState());
        assertNull(f.findPreference("pref_buy"));
        int toasts = ShadowToast.shownToastCount();
        // Opening again with the buy extra shows no entry and adds no toast, so no purchase was
        // attempted.
        assertNull(open(ImePreferences.class, true).findPreference("pref_buy"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void purchaseListenerRequeriesWithoutHelperAndAcceptsPaid() {
        // Set directly because no activity or service is built in this test.
        PremiumManager.context = RuntimeEnvironment.getApplication();
        // A success code alone is not taken as paid: state stays 1 and no toast shows. The same
        // result a second time is accepted with a thank-you toast.
        PremiumManager.purchaseListener.onPurchaseFinished(new BillingResult(0, ""), new Purchase(FULL, "p"));
        ImeHost.idle();
        assertEquals(1, PremiumManager.getPremiumState());
        assertEquals(0, ShadowToast.shownToastCount());
        PremiumManager.purchaseListener.onPurchaseFinished(new BillingResult(0, ""), new Purchase(FULL, "p"));
        assertEquals(str(R.string.bl_purch_thnk), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PremiumManager.getPremiumState());
    }
}
