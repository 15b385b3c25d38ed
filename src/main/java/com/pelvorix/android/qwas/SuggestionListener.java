/*
 * Receives each finished suggestion lookup; the array is null when the lookup found nothing or
 * failed.
 */
package com.pelvorix.android.qwas;

public interface SuggestionListener {
    void onResults (String[] results);
}
