/*
 * Settings activity that hosts SettingsFragment and routes purchase results to PremiumManager.
 */
package com.pelvorix.android.qwas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The settings screen. The extra com.pelvorix.android.qwas.start_purchase starts the purchase at
 * once.
 */
public class ImePreferences extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PremiumManager gets the application context before any purchase can start from this
        // screen.
        PremiumManager.setContext(getApplicationContext());
        // replace, not add, so a recreated activity holds one fragment rather than stacking
        // another.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        if (getIntent().getBooleanExtra("com.pelvorix.android.qwas.start_purchase", false)) {
            PremiumManager.launchUpgrade(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that PremiumManager recognises stop here; all others go to the default handling.
        if (!PremiumManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
