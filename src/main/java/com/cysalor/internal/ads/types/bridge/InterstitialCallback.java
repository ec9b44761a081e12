package com.cysalor.internal.ads.types.bridge;

import android.app.Activity;

import com.cysalor.ResettableAdListener;
import com.cysalor.internal.util.ToastHelper;

final class InterstitialCallback implements ResettableAdListener {

    final InterstitialActivity presenter;
    final Activity activity;

    InterstitialCallback(final InterstitialActivity avc, final Activity ai) {
        presenter = avc;
        activity = ai;
    }

    @Override
    public void onAdFailed(Exception error) {
        presenter.notifyShowFailed();
        ToastHelper.getInstance();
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
        ToastHelper.getInstance();
        presenter.notifyStopped();
        return true;
    }
}
