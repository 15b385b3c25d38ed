/*
 * Checks the launcher's three setup steps, each a LightMenuItem fragment, against input-method
 * state faked through Robolectric's shadows. Enabling QWAS in the shadow InputMethodManager, then
 * making it the default in secure settings, each followed by pause and resume, advances the steps'
 * states. Taps on steps start the matching settings screens. states() packs every step into one
 * string, so the whole screen is checked in one assertion.
 */
package com.pelvorix.android.qwas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Field initializers run for each test instance, so every test gets a new activity already
     * taken through setup.
     */
    ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
    LauncherActivity activity = controller.get();

    View step(int id) {
        return activity.getSupportFragmentManager().findFragmentById(id).getView();
    }

    // Each step's state and whether its summary shows, e.g. "1+0-1+".
    String states() {
        String s = "";
        // The order of these ids fixes the order of the string.
        for (int id : new int[] {R.id.step_enable, R.id.step_switch, R.id.step_settings}) {
            s += ((LightMenuItem) activity.getSupportFragmentManager().findFragmentById(id)).state
                    + (step(id).findViewById(R.id.lmi_summary).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return s;
    }

    InputMethodInfo enableQwas() {
        // Describes this package's QWAS service; its getId is later written as the default input
        // method.
        InputMethodInfo qwas = new InputMethodInfo(activity.getPackageName(), QWAS.class.getName(), "QWAS", null);
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(qwas));
        // Pause then resume, because the tests expect the activity to pick up the changed system
        // state when it resumes.
        controller.pause().resume();
        return qwas;
    }

    @Test
    public void stepsFollowSystemStateAndTapsDoThem() {
        // Step_enable at state 1 with its summary shown, step_switch at 0 hidden, step_settings at
        // 1 shown.
        assertEquals("1+0-1+", states());
        step(R.id.step_enable).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the later call
        // sees the next one.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        InputMethodInfo qwas = enableQwas();
        assertEquals("2-1+1+", states());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, qwas.getId());
        controller.pause().resume();
        assertEquals("2-2-1+", states());
        step(R.id.step_settings).performClick();
        assertEquals(ImePreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkedBulletStaysInPlaceWhenScreenShowsAgain() {
        enableQwas();
        View bullet = step(R.id.step_enable).findViewById(R.id.lmi_bullet);
        // The margin is captured after the step is checked; a second resume must leave it
        // unchanged rather than shift the bullet again.
        int margin = ((ViewGroup.MarginLayoutParams) bullet.getLayoutParams()).topMargin;
        controller.pause().resume();
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) bullet.getLayoutParams()).topMargin);
    }
}
