/*
 * Base interstitial listener that forwards each callback unchanged to a wrapped listener, so
 * subclasses override only the events they handle. Every forward is skipped when the wrapped
 * listener is null, so a null delegate silently drops events instead of throwing.
 */
package com.cysalor;

public abstract class ForwardingInterstitialAdListener implements AirnowInterstitialAdListener {
    /**
     * Package-private and mutable, and read on every callback, so code in this package can swap or
     * clear the delegate after construction.
     */
    AirnowInterstitialAdListener listener;

    public ForwardingInterstitialAdListener(AirnowInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The error string is passed through as received, including null.
     */
    public void onAdShowFailure(String adError) {
        if (this.listener != null) {
            this.listener.onAdShowFailure(adError);
        }
    }

    public void onAdLoadSuccess() {
        if (this.listener != null) {
            this.listener.onAdLoadSuccess();
        }
    }

    public void onAdLoadFailure(String adError) {
        if (this.listener != null) {
            this.listener.onAdLoadFailure(adError);
        }
    }

    public void onAdOpened() {
        if (this.listener != null) {
            this.listener.onAdOpened();
        }
    }

    public void onAdClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }
    }

    public void onAdCompleted() {
        if (this.listener != null) {
            this.listener.onAdCompleted();
        }
    }

    public void onAdClosed() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }
    }

    public void onAdLeaveApplication() {
        if (this.listener != null) {
            this.listener.onAdLeaveApplication();
        }
    }
}
