/*
 * Callbacks HomeWatcher makes for the home key and the recent-apps key.
 */
package com.GalnoVik.popupVideoModule;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
