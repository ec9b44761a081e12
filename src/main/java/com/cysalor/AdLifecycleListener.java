/*
 * Callback contract for an ad's readiness, load failure, dismissal and click events.
 */
package com.cysalor;

public interface AdLifecycleListener {
    void onAdReady();

    void onAdFailed(Exception reason);

    void onAdDismissed();

    void onAdClick();
}
