package com.pelvorix.android.qwas;

/**
 * Opened when digits or emoji are locked and from the reminder: the settings screen with its buy
 * entry.
 */
public class BuyActivity extends ImePreferences {
}
