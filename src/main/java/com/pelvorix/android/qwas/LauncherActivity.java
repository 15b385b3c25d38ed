/*
 * Setup screen whose three steps are LightMenuItem fragments found by id. Each onResume recomputes
 * their states from the enabled input methods and the default one, so coming back from the system
 * settings or the picker updates them. A tap opens the matching system screen or the settings
 * activity.
 */
package com.pelvorix.android.qwas;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * The app's launcher screen: the setup steps, each showing from the system's state whether it is
 * still to do, and doing it on a tap.
 */
public class LauncherActivity extends FragmentActivity implements MenuItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
    }

    private LightMenuItem step(int id) {
        return (LightMenuItem) getSupportFragmentManager().findFragmentById(id);
    }

    // The id of this keyboard when the system has it enabled, else null.
    private String enabledId() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // Matched by package name, so any input method of this app counts as this keyboard.
            if (info.getPackageName().equals(getPackageName())) return info.getId();
        }
        return null;
    }

    // States: 0 disabled, 1 to do, 2 done.
    @Override
    protected void onResume() {
        super.onResume();
        String id = enabledId();
        boolean current = id != null && id.equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
        // Example: enabled but not the default gives enable 2 and switch 1; not enabled gives
        // enable 1 and switch 0.
        step(R.id.step_enable).setState(id != null ? 2 : 1);
        step(R.id.step_switch).setState(id == null ? 0 : current ? 2 : 1);
        // The settings step is never marked done.
        step(R.id.step_settings).setState(1);
    }

    @Override
    public void onMenuItemClicked(LightMenuItem item) {
        if (item.getId() == R.id.step_enable) {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else if (item.getId() == R.id.step_switch) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
        } else {
            startActivity(new Intent(this, ImePreferences.class));
        }
    }
}
