/*
 * Connects Unity calls to one interstitial ad: a request creates and loads it on the UI thread,
 * show plays it once it is loaded, and destroy releases it. Listener callbacks go to Unity as
 * events keyed by the ad unit id.
 */
package com.cysalor.unity;

import android.text.TextUtils;

import com.cysalor.AirnowInterstitial;
import com.cysalor.AirnowInterstitialAdListener;

public class AirnowInterstitialUnityPlugin extends AirnowUnityPlugin implements AirnowInterstitialAdListener {

    private AirnowInterstitial mAirnowInterstitial;
    private String mPlacementName;

    public AirnowInterstitialUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    public AirnowInterstitialUnityPlugin(String adUnitId, String placementName) {
        super(adUnitId);
        this.mPlacementName = placementName;
    }

    @Override
    public boolean isPluginReady() {
        return mAirnowInterstitial != null;
    }

    public void requestInterstitial() {

        // Each request builds a new interstitial that replaces any earlier one, and passes the
        // placement name only when it is non-empty.
        runSafelyOnUiThread(() -> {
            mAirnowInterstitial = TextUtils.isEmpty(mPlacementName)
                    ? new AirnowInterstitial(getActivity())
                    : new AirnowInterstitial(getActivity(), mPlacementName);
            mAirnowInterstitial.setInterstitialAdListener(AirnowInterstitialUnityPlugin.this);
            mAirnowInterstitial.load();
        });
    }

    public boolean isInterstitialReady() {
        // Ready means an instance exists and has finished loading.
        return isPluginReady() && mAirnowInterstitial.isLoaded();
    }

    public void showInterstitial() {
        if (!isPluginReady()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            // Readiness is checked again on the UI thread, and an unloaded ad sends Unity a
            // show-failure event instead of doing nothing.
            if (!isInterstitialReady()) {
                UnityEvent.InterstitialShowFailure.Emit(mAdUnitId, "No interstitial ad is available at this time.");
            } else {
                mAirnowInterstitial.show();
            }
        });
    }

    public void destroyInterstitial() {
        if (!isPluginReady()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            // The reference stays set after destroy, so isPluginReady keeps returning true until a
            // new request replaces the instance.
            mAirnowInterstitial.destroy();
        });
    }

    @Override
    public void onAdLoadSuccess() {
        UnityEvent.InterstitialLoadSuccess.Emit(mAdUnitId);
    }

    @Override
    public void onAdLoadFailure(final String message) {
        UnityEvent.InterstitialLoadFailure.Emit(mAdUnitId, message);
    }

    @Override
    public void onAdClicked() {
        UnityEvent.InterstitialClicked.Emit(mAdUnitId);
    }

    @Override
    public void onAdOpened() {
        UnityEvent.InterstitialOpened.Emit(mAdUnitId);
    }

    @Override
    public void onAdClosed() {
        UnityEvent.InterstitialClosed.Emit(mAdUnitId);
    }

    @Override
    public void onAdLeaveApplication() {
        UnityEvent.InterstitialLeaveApplication.Emit(mAdUnitId);
    }

    @Override
    public void onAdCompleted() {
        UnityEvent.InterstitialCompleted.Emit(mAdUnitId);
    }

    @Override
    public void onAdShowFailure(String error) {
        // Show failures from the SDK and from showInterstitial reach Unity as the same event.
        UnityEvent.InterstitialShowFailure.Emit(mAdUnitId, error);
    }
}
