/*
 * Drives an interstitial once its container view exists. isLoaded wires an InterstitialListener to
 * the web view, adds the view to the ad container, starts a top-right countdown and records the
 * start time used for back presses. When the countdown fires, a close button appears if the
 * creative asks for one. Pressing it dismisses the ad, reports the close event and destroys the
 * web view. refresh drops pending main-thread callbacks and destroys the web view.
 */
package com.cysalor.internal.ads.types.bridge;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.cysalor.internal.ad.AdListener;
import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.util.AdContainer;

public final class InterstitialController extends AdViewHolder<InterstitialContainer, InterstitialAd> {
    /**
     * Milliseconds at display time; InterstitialListener compares it with the close delay.
     */
    long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialController(@NonNull AdContainer container,
                                  @NonNull InterstitialContainer view,
                                  @NonNull InterstitialAd creative,
                                  @NonNull AdListener listener) {
        super(container, view, creative, listener);
    }

    /**
     * Notifies the listener, reports the close event and destroys the web view.
     * Used as the close button action.
     */
    private void releaseViews() {
        // handleClose must run before destroyWebView, because destroying nulls the web view and
        // handleClose then skips the close report.
        listener.onDismiss();
        view.handleClose();
        view.destroyWebView();
    }

    /**
     * Attaches the web view to the container and schedules the close button.
     *
     * @return always true
     */
    @MainThread
    @Override
    public boolean isLoaded() {
        view.setListener(new InterstitialListener(this));

        container.addView(view);
        // The close delay is in milliseconds and is passed to the timer in whole seconds,
        // truncated; for example, 5500 ms gives 5.
        container.addTimer(AdContainer.RIGHT_TOP, (int) (creative.getCloseDelay() / 1000L), this::showCloseButton);
        this.startTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void refresh() {
        handler.removeCallbacksAndMessages(null);
        view.destroyWebView();
    }

    /**
     * Adds the close button if the creative requires one.
     */
    void showCloseButton() {
        // Without the flag no button is added and the cached icon file is left untouched.
        if (!creative.isNeedAddClose()) return;
        container.addCloseButton(AdContainer.RIGHT_TOP, creative.getCloseButtonImage(), this::releaseViews);
    }
}
