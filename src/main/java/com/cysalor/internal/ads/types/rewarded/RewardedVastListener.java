package com.cysalor.internal.ads.types.rewarded;

import com.cysalor.internal.ad.RewardedAdListener;
import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.ads.payload.TextPayload;
import com.cysalor.internal.ads.types.container.VastErrorCode;
import com.cysalor.internal.ads.types.container.VastBaseEventsListener;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.ApvCache;
import com.cysalor.internal.util.IntentLauncher;

/**
 * Turns VAST player events into tracking calls, listener callbacks and teardown for a rewarded ad.
 * Most final events call presenter.refresh, which stops the progress poller and releases the view,
 * and then delete the cached video file if one was downloaded. The reward is granted on completion
 * or on a video click; onRewardEarned reaches the listener only when it is a RewardedAdListener.
 * End-card errors are coordinated with onComplete through the presenter's completed and
 * pendingClose flags, so whichever of the two arrives second carries out the failure teardown.
 */
final class RewardedVastListener extends VastBaseEventsListener
{
    final RewardedPresenter presenter;

    RewardedVastListener(RewardedPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public final void onMute()
    {
        trackEvent("mute", 1);
        // Only a VastVideoView has volume control; other views just get the tracking event.
        if (presenter.view instanceof VastVideoView)
        {
            ((VastVideoView) presenter.view).setVolume(0);
        }
    }

    @Override
    public final void onEndCardClick(Payload payload)
    {
        StatisticsManager.getInstance().logEvent(presenter.creative.getEndCard().getClickUrls());
        // The click is reported to the listener before teardown, and the URL is opened with the
        // application context.
        IntentLauncher.openUrl(presenter.appContext, payload);
        presenter.listener.onClick();
        // Release the ad and delete the cached video.
        presenter.refresh();
        if (presenter.creative.getDownloadedVideoLocalUri() != null)
        {
            ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void onVideoClick(String alternateClickUri)
    {
        IntentLauncher.openUrl(presenter.appContext, new TextPayload(alternateClickUri));
        // A video click logs both complete and skip URLs and grants the reward, even if playback
        // has not finished.
        StatisticsManager.getInstance().logEvent(presenter.creative.getEvents().getCompleteUrls());
        StatisticsManager.getInstance().logEvent(presenter.creative.getEvents().getSkipUrls());
        if (presenter.listener instanceof RewardedAdListener)
        {
            ((RewardedAdListener) presenter.listener).onRewardEarned();
        }
        presenter.listener.onClick();
        // Release the ad and delete the cached video.
        presenter.refresh();
        if (presenter.creative.getDownloadedVideoLocalUri() != null)
        {
            ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void trackEvent(String eventType, Object value)
    {
        if (eventType.equals("progress")
                && value instanceof Long)
        {
            // Progress events are keyed by their value: "progress" with 25L looks up the URLs for
            // "progress25". A value that is not a Long keeps the plain key.
            eventType = eventType + value;
        }
        StatisticsManager.getInstance().logEvent(presenter.creative.getEvents().getEventUrls(eventType));
    }

    @Override
    public final void onUnmute()
    {
        trackEvent("unmute", 1);
        if (presenter.view instanceof VastVideoView)
        {
            ((VastVideoView) presenter.view).setVolume(100);
        }
    }

    @Override
    public final void onReady()
    {
        if (presenter.listener instanceof RewardedAdListener)
        {
            ((RewardedAdListener) presenter.listener).onRewardedAdStarted();
        }
    }

    @Override
    public final void onComplete()
    {
        if (presenter.listener instanceof RewardedAdListener)
        {
            ((RewardedAdListener) presenter.listener).onRewardEarned();
        }
        // With no end card, the ad is torn down and dismissed at once. With one, the end card is
        // shown and dismissal is left to a later event such as onClose.
        if (presenter.view.hasEndCard())
        {
            presenter.completed = true;
            // A companion error was reported before completion.
            if (presenter.pendingClose)
            {
                // An earlier end-card error was deferred. Now that completed is true,
                // onEndCardError carries out the failure teardown instead of showing the end card.
                onEndCardError();
                return;
            }
            StatisticsManager.getInstance().logEvent(presenter.creative.getEndCard().getImpressionUrls());
            presenter.view.showEndCard();
            return;
        }
        // Release the ad and delete the cached video.
        presenter.refresh();
        if (presenter.creative.getDownloadedVideoLocalUri() != null)
        {
            ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
        }
        // onDismiss is reported here only when there is no end card, and only after teardown.
        presenter.listener.onDismiss();
    }

    @Override
    public final void onVideoError()
    {
        StatisticsManager.getInstance().logEvent(presenter.creative.getEvents().getErrorUrls(VastErrorCode.LINEAR_ERROR.code));
        // The listener hears of the failure before the view is released.
        presenter.listener.onFailure();
        // Release the ad and delete the cached video.
        presenter.refresh();
        if (presenter.creative.getDownloadedVideoLocalUri() != null)
        {
            ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
        }
    }

    @Override
    public final void onEndCardError()
    {
        // Only handled once playback has completed.
        if (presenter.completed)
        {
            // After completion the companion error is final: it is logged, reported as a failure,
            // and the ad is torn down without a dismiss callback.
            StatisticsManager.getInstance().logEvent(presenter.creative
                    .getEvents().getErrorUrls(VastErrorCode.COMPANION_AD_ERROR.code));
            presenter.listener.onFailure();
            // Release the ad and delete the cached video.
            presenter.refresh();
            if (presenter.creative.getDownloadedVideoLocalUri() != null)
            {
                ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
            }
            return;
        }
        // Handled later, when playback completes.
        presenter.pendingClose = true;
    }

    @Override
    public final void onClose()
    {
        // Release the ad and delete the cached video.
        presenter.refresh();
        if (presenter.creative.getDownloadedVideoLocalUri() != null)
        {
            ApvCache.deleteFile(presenter.creative.getDownloadedVideoLocalUri());
        }
        // Dismissal is reported only after the view is released and the cached file deleted.
        presenter.listener.onDismiss();
    }

    @Override
    public final void onStart()
    {
        StatisticsManager.getInstance().logEvent(presenter.creative.getEvents().getStartUrls());
    }

    @Override
    public final void onPause()
    {
        // Clearing all handler work stops the progress poller while paused.
        presenter.handler.removeCallbacksAndMessages(null);
        trackEvent("pause", 1);
        presenter.view.pause();
    }

    @Override
    public final void onResume()
    {
        // Restarts the progress poller that onPause removed.
        presenter.handler.post(presenter.progressRunnable);
        trackEvent("resume", 1);
        presenter.view.play();
    }

}
