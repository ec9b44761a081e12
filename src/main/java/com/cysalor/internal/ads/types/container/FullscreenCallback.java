package com.cysalor.internal.ads.types.container;

import android.app.Activity;

import com.cysalor.ResettableAdListener;
import com.cysalor.internal.util.ToastHelper;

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
        ToastHelper.log();
        host.notifyShowFailed();
        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();
        ToastHelper.log();
    }

    @Override
    public final void onAdDismissed() {
        host.notifyClosed();  // raise event to parent

        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();  // destroy
        ToastHelper.log();
    }
    @Override
    public final void onAdClick() {
        host.notifyClicked();  // raise event to parent

        activity.setRequestedOrientation(host.originalOrientation);
        activity.finish();  // destroy
        ToastHelper.log();
    }

    @Override
    public final boolean isRetryable() {
        ToastHelper.log();
        host.notifyStopped();
        return !host.adHost.isVpaidCreative();
    }
}
