/*
 * Shows a banner overlay in its container and drives its timed reload. isLoaded attaches the view,
 * listeners and screen receiver, and starts a refresh timer that ends in listener.reload(). The
 * timer counts only time the ad is visible: window visibility changes and screen broadcasts call
 * onScreenChanged, which pauses the timer and later reposts only what remains. refresh() undoes
 * all of this, and after a close or a click a new timer is started from the creative's close or
 * click refresh time. All delayed work runs through one main-looper handler.
 */
package com.cysalor.internal.ads.types.overlay;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;

import com.cysalor.internal.ad.AdListener;
import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.util2.AdUtils;

public final class BannerController extends AdViewHolder<OverlayView, BannerData> {

    /**
     * Cancelling everything on this handler also drops a pending close button and click enabling,
     * not just the refresh timer.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final com.cysalor.internal.util.WindowVisibilityListener visibilityListener;
    private BroadcastReceiver screenReceiver;
    Runnable refreshRunnable;
    long lastResumeUptime;

    /**
     * Last known window visibility, written by WindowVisibilityListener and read by
     * ScreenReceiver, which ignores broadcasts unless it is VISIBLE.
     */
    int windowVisibility;

    public BannerController(AdContainer adContainer, OverlayView overlayView,
                     BannerData bannerData, AdListener adListener) {
        super(adContainer, overlayView, bannerData, adListener);
        this.visibilityListener = new WindowVisibilityListener(this);
        this.windowVisibility = adContainer.getWindowVisibility();
    }

    /**
     * Refresh period in ms; it keeps the one-minute default until scheduleRefresh gets a positive
     * delay.
     */
    Long refreshDelay = DateUtils.MINUTE_IN_MILLIS;
    long accumulatedVisibleTime = 0L;

    final void scheduleRefresh(int refreshDelaySeconds) {
        lastResumeUptime = SystemClock.uptimeMillis();
        accumulatedVisibleTime = 0;
        refreshRunnable = () -> onRefreshTimeout();
        // With zero or less nothing is posted, yet refreshRunnable is still set, so the next
        // VISIBLE event in onScreenChanged posts it using the previous refreshDelay.
        if (refreshDelaySeconds > 0) {
            refreshDelay = refreshDelaySeconds * 1000L;
            handler.postDelayed(refreshRunnable, refreshDelay);
        }
    }

    // Resumes the pending refresh when the ad becomes visible, pauses it otherwise
    void onScreenChanged(int visibility) {
        // Only the remaining part of the refresh delay is rescheduled.
        if (visibility == View.VISIBLE) {
            lastResumeUptime = SystemClock.uptimeMillis();
            if (refreshRunnable != null) {
                cancelRefresh();
                // For example, a refreshDelay of 30000 with 12000 ms already visible reposts after
                // 18000 ms; an overdrawn budget waits one second, and exactly zero runs at once.
                long selectedRefreshDelay = refreshDelay - accumulatedVisibleTime;
                if (selectedRefreshDelay < 0) {
                    selectedRefreshDelay = DateUtils.SECOND_IN_MILLIS;
                }
                handler.postDelayed(refreshRunnable, selectedRefreshDelay);
            }
            return;
        }
        accumulatedVisibleTime += SystemClock.uptimeMillis() - lastResumeUptime;
        cancelRefresh();
    }

    private void unregisterScreenReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // repeated refresh calls are absorbed here.
            container.getContext().unregisterReceiver(screenReceiver);
        } catch (Exception unused) {
        }
    }

    private void scheduleCloseButton(){
        handler.post(() -> closeButtonHandle());
    }

    private void onCloseClicked() {
        refresh();
        listener.onDismiss();
        // This must come before scheduleRefresh, or the newly posted timer would be removed too.
        handler.removeCallbacksAndMessages(null);
        scheduleRefresh(creative.getCloseRefreshTime());
        if (creative.getType().equals("ABU")) {
            StatisticsManager.getInstance().logEvent(creative.getApCloseEvent());
        }
    }

    @Override
    public final boolean isLoaded() {
        OverlayListener eventsListener = new BannerEventsListener(this);
        view.setEventsListener(eventsListener);
        container.addOnWindowVisibilityChangedListener(visibilityListener);
        scheduleRefresh(creative.getRefreshTime());
        // Clicks are enabled only after this delay in ms; a refresh before then cancels it.
        handler.postDelayed(() -> enableClicks(), creative.getClickableDelayMills());
        container.addView(view);
        if (creative.isNeedAddCloseButton()) {
            // Delays above 99 seconds go through the handler in milliseconds. Delays from 1 to 99
            // use the container's timer at RIGHT_TOP, and zero or less shows the button at once.
            if (creative.getClosableDelay() > 99) {
                handler.postDelayed(() -> scheduleCloseButton(), creative.getClosableDelay() * 1000L);
            } else if (creative.getClosableDelay() > 0) {
                container.addTimer(AdContainer.RIGHT_TOP, creative.getClosableDelay(), () -> scheduleCloseButton());
            } else {
                scheduleCloseButton();
            }
        }
        screenReceiver = new ScreenReceiver(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        container.getContext().registerReceiver(screenReceiver, intentFilter);
        return true;
    }

    private void onRefreshTimeout() {
        // Cleared first so that later visibility changes find no runnable and post nothing.
        refreshRunnable = null;
        listener.reload();
    }

    final void cancelRefresh() {
        if(refreshRunnable != null)
            handler.removeCallbacks(refreshRunnable);
    }

    private void enableClicks() {
        view.setEnabled(true);
    }

    private void closeButtonHandle() {
        container.addCloseButton(AdContainer.RIGHT_TOP, creative.getCloseButtonImage(),
                () -> onCloseClicked());
    }

    @Override
    public final boolean isVisible() {
        return AdUtils.isAdViewVisible(container);
    }

    @Override
    public final void refresh() {
        unregisterScreenReceiver();
        container.removeOnWindowVisibilityChangedListener(visibilityListener);
        container.removeTimer();
        container.removeCloseButton();
        view.destroyWebView();
        handler.removeCallbacksAndMessages(null);
        container.destroyContainer();
    }
}
