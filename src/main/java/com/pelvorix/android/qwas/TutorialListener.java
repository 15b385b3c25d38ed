/*
 * Notified once the tutorial's fade-out ends and the tutorial view is hidden.
 */
package com.pelvorix.android.qwas;

public interface TutorialListener {
    void onDismissed ();
}
