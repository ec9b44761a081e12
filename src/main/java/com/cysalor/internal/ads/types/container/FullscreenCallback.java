/*
 * Ends the fullscreen activity when the ad fails, is dismissed or is clicked. In each case it
 * first notifies the host handler, then restores the orientation the host recorded, then finishes
 * the activity. isRetryable also reports a stop to the host.
 */
package com.cysalor.internal.ads.types.container;

import android.app.Activity;

import com.cysalor.ResettableAdListener;

final class FullscreenCallback implements ResettableAdListener {
    final FullscreenOrientationHandler host;
    final Activity activity;
    FullscreenCallback(FullscreenOrientationHandler host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onAdReady() {
    }

    @Override
    public final void onAdFailed(Exception exception) {
        host.notifyShowFailed();
        // Restoring before finish returns the screen to the orientation saved in
        // onActivityCreated; it stays UNSPECIFIED if the lock was never taken.
        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();
    }

    @Override
    public final void onAdDismissed() {
        host.notifyClosed();  // raise event to parent

        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();  // destroy
    }
    @Override
    public final void onAdClick() {
        host.notifyClicked();  // raise event to parent

        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();  // destroy
    }

    @Override
    public final boolean isRetryable() {
        host.notifyStopped();
        // Retry is allowed for every creative except VPAID ones. The stop notice is sent whether
        // or not a retry is allowed.
        return !host.adHost.isVpaidCreative();
    }
}
