/*
 * Handles player events for a VastAdPresenter. It logs the matching VAST tracking, error or
 * end-card URLs through StatisticsManager, drives the view (pause, play, volume, end card) and
 * reports to the outer AdListener. Each terminal path calls refresh and deletes the downloaded
 * video file, if there is one. onComplete and onEndCardError work together through the presenter's
 * completed and pendingClose flags.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.ads.payload.TextPayload;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.ApvCache;
import com.cysalor.internal.util.IntentLauncher;

final class VastEventListener extends VastBaseEventsListener {
    final VastAdPresenter outer;

    VastEventListener(VastAdPresenter outer) {
        this.outer = outer;
    }

    @Override
    public final void onClose() {
        // Teardown runs before the dismiss callback, and the cached video is deleted on this path
        // as well.
        this.outer.refresh();
        if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
            ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
        }

        this.outer.listener.onDismiss();
    }

    @Override
    public final void onStart() {
        StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getStartUrls());
    }

    @Override
    public final void onPause() {
        // Clearing the handler stops the progress ticker while playback is paused.
        this.outer.handler.removeCallbacksAndMessages(null);
        this.trackEvent("pause", 1);
        this.outer.view.pause();
    }

    @Override
    public final void onResume() {
        // Reposting the ticker restarts progress updates; onPause had removed it.
        this.outer.handler.post(this.outer.progressRunnable);
        this.trackEvent("resume", 1);
        this.outer.view.play();
    }

    @Override
    public final void trackEvent(String eventName, Object eventValueObj) {
        // Only progress events take their value into the key: "progress" with 5000L becomes
        // "progress5000". Other events ignore the value.
        if (eventName.equals("progress") && eventValueObj instanceof Long) {
            eventName += eventValueObj;
        }

        StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getEventUrls(eventName));
    }

    @Override
    public final void onComplete() {
        this.outer.handler.removeCallbacksAndMessages(null);
        // When an end card exists, completion either shows it or, if an end-card error was held
        // back, ends with that error.
        if (this.outer.view.hasEndCard()) {
            this.outer.completed = true;
            // With completed now true, onEndCardError takes its reporting branch and does not set
            // the flag again.
            if (this.outer.pendingClose) {
                this.onEndCardError();
            } else {
                StatisticsManager.getInstance().logEvent(this.outer.creative.getEndCard().getImpressionUrls());
                this.outer.view.showEndCard();
            }
        } else {
            // Without an end card, completion tears down, removes the cached video and dismisses,
            // just as onClose does.
            this.outer.refresh();
            if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
                ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
            }

            this.outer.listener.onDismiss();
        }
    }

    @Override
    public final void onMute() {
        this.trackEvent("mute", 1);
        if (this.outer.view instanceof VastVideoView) {
            ((VastVideoView) this.outer.view).setVolume(0);
        }
    }

    @Override
    public final void onUnmute() {
        this.trackEvent("unmute", 1);
        if (this.outer.view instanceof VastVideoView) {
            ((VastVideoView) this.outer.view).setVolume(100);
        }
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onVideoError() {
        // The LINEAR_ERROR error URLs are logged before failure is reported and the view is torn
        // down.
        StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getErrorUrls(VastErrorCode.LINEAR_ERROR.code));
        this.outer.listener.onFailure();
        this.outer.refresh();
        if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
            ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
        }

    }

    @Override
    public final void onEndCardError() {
        // Before completion an end-card error is only recorded; onComplete handles it later, once
        // the video has ended.
        if (this.outer.completed) {
            StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getErrorUrls(VastErrorCode.COMPANION_AD_ERROR.code));
            this.outer.listener.onFailure();
            this.outer.refresh();
            if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
                ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
            }

        } else {
            this.outer.pendingClose = true;
        }
    }

    @Override
    public final void onEndCardClick(Payload payload) {
        // The end card's click URLs are logged before the URL is opened and the click is reported.
        StatisticsManager.getInstance().logEvent(this.outer.creative.getEndCard().getClickUrls());
        IntentLauncher.openUrl(this.outer.context, payload);
        this.outer.listener.onClick();
        this.outer.refresh();
        if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
            ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
        }

    }

    @Override
    public final void onVideoClick(String url) {
        IntentLauncher.openUrl(this.outer.context, new TextPayload(url));
        // A video click logs both the complete and the skip URLs, because playback ends here.
        StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getCompleteUrls());
        StatisticsManager.getInstance().logEvent(this.outer.creative.getEvents().getSkipUrls());
        this.outer.listener.onClick();
        this.outer.refresh();
        if (this.outer.creative.getDownloadedVideoLocalUri() != null) {
            ApvCache.deleteFile(this.outer.creative.getDownloadedVideoLocalUri());
        }

    }
}
