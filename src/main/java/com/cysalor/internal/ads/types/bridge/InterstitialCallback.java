/*
 * Relays ad outcomes from the provider it is attached to into the presenting
 * InterstitialActivity's notifications, and finishes the host activity after a failure, a
 * dismissal or a click.
 */
package com.cysalor.internal.ads.types.bridge;

import android.app.Activity;

import com.cysalor.ResettableAdListener;

final class InterstitialCallback implements ResettableAdListener {

    final InterstitialActivity presenter;
    final Activity activity;

    InterstitialCallback(final InterstitialActivity presenter, final Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onAdFailed(Exception error) {
        presenter.notifyShowFailed();
        activity.finish();
    }

    @Override
    public void onAdDismissed() {
        presenter.notifyClosed();
        activity.finish();
    }

    @Override
    public void onAdClick() {
        presenter.notifyClicked();
        activity.finish();
    }

    @Override
    public void onAdReady() {
        // do nothing
    }

    @Override
    public boolean isRetryable() {
        presenter.notifyStopped();
        return true;
    }
}
