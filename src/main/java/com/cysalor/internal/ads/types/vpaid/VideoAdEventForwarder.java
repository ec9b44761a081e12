/*
 * Relays VPAID playback callbacks to the VideoAdView's events listener and drives that view's
 * countdown text, skip button and progress tracking. Each incoming callback is posted to the
 * view's main-thread handler, where a private forward method calls the matching eventsListener
 * method. Listener calls and writes to the view's remainingSeconds, realDuration and
 * progressOffsets therefore happen on the main thread. Most logic lives in handleProgress, which
 * uses realDuration from onDurationUpdate when it is positive and the view's durationSeconds
 * otherwise.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.text.TextUtils;
import android.view.View;

import com.cysalor.internal.ads.types.container.VastAd;
import com.cysalor.internal.util2.TimeUtils;

import java.util.Map;

/**
 * Adapts VpaidListener callbacks to the view's eventsListener. Every callback except onFullscreen is
 * posted to the main handler and runs in the order it arrived. The pairing of callbacks to
 * eventsListener methods is fixed here.
 */
final class VideoAdEventForwarder extends VpaidListener
{
    /**
     * The view whose package-private fields this class reads and writes; the forwarder keeps no
     * state of its own.
     */
    final VideoAdView videoView;

    VideoAdEventForwarder(final VideoAdView videoView)
    {
        this.videoView = videoView;
    }

    private void showAdInfo(final VastAd vastAd)
    {
        videoView.showAdInfo(vastAd);
    }

    private void clickThrough(final String url)
    {
        // A null or empty URL is dropped without tracking anything, so neither the click nor
        // onVideoClick is reported.
        if (!TextUtils.isEmpty(url))
        {
            videoView.eventsListener.trackEvent("click", Integer.valueOf(1));
            videoView.eventsListener.onVideoClick(url);
        }
    }

    private void forwardEvent(final String eventName, final Object data)
    {
        videoView.eventsListener.trackEvent(eventName, data);
    }

    private void setRealDuration(final long duration)
    {
        videoView.realDuration = duration;
    }

    private void handleProgress(final long currentTime)
    {
        // A negative reported time only hides the countdown and skip button; remainingSeconds
        // keeps its old value and no progress is tracked.
        if (currentTime < 0L)
        {
            videoView.progressTextView.setVisibility(View.GONE);
            if (videoView.skipButton != null)
                videoView.skipButton.setVisibility(View.GONE);
            return;
        }

        // A reported value larger than the last stored one means the count went back up, which is
        // tracked as a rewind; the first update compares against durationSeconds, the view's
        // starting remainingSeconds.
        if (videoView.remainingSeconds < currentTime)
        {
            videoView.eventsListener.trackEvent("rewind", Integer.valueOf(1));
        }
        videoView.remainingSeconds = currentTime;

        final String formattedTime = TimeUtils.formatDuration(currentTime);
        final String text = !videoView.skippable && videoView.isReward ? "Reward in " + formattedTime : formattedTime;
        videoView.progressTextView.setText(text);

        // remainingTime here is total minus the reported value. Example: total 30 and reported 25
        // give 5, so with skipOffsetSeconds 10 the button reads "Skip in 5s"; reported 20 gives
        // 10, which enables "Skip Ad ".
        final long totalDuration = videoView.realDuration > 0L ? videoView.realDuration : videoView.durationSeconds;
        final long remainingTime = totalDuration - currentTime;

        // With the reported value at zero or more, remainingTime < totalDuration holds only while
        // that value is above zero, so a reported 0 leaves the skip button unchanged.
        if (remainingTime < totalDuration && videoView.skippable)
        {
            if (remainingTime < videoView.skipOffsetSeconds)
            {
                final long skipInSeconds = videoView.skipOffsetSeconds - remainingTime;
                if (videoView.skipButton != null)
                {
                    final String prefix = !videoView.isReward ? "Skip in " : "Reward in ";
                    videoView.skipButton.setText(prefix + skipInSeconds + "s");
                }
            }
            else
            {
                if (videoView.skipButton != null)
                {
                    videoView.skipButton.setEnabled(true);
                    videoView.skipButton.setText("Skip Ad ");
                    videoView.skipButton.setClickable(true);
                }
            }
        }

        // Fire each progress offset (in ms) once the elapsed time has reached it
        for (Map.Entry<Long, Boolean> entry : videoView.progressOffsets.entrySet())
        {
            // Fired entries keep the value true, so each offset is tracked at most once, even
            // after a rewind.
            if (entry.getValue())
                continue;

            // TreeMap iterates keys in ascending order, so the first key above the threshold ends
            // the scan. Example: remainingTime 5 gives 5000; keys 2000 and 5000 fire and 8000
            // stops the loop.
            if (entry.getKey() > 1000L * remainingTime)
                break;

            entry.setValue(true);
            videoView.eventsListener.trackEvent("progress", entry.getKey());
        }
    }

    private void forwardVideoError()
    {
        videoView.eventsListener.onVideoError();
    }

    private void forwardComplete()
    {
        videoView.eventsListener.onComplete();
    }

    private void forwardClose()
    {
        videoView.eventsListener.onClose();
    }

    private void forwardUnmute()
    {
        videoView.eventsListener.onUnmute();
    }

    private void forwardMute()
    {
        videoView.eventsListener.onMute();
    }

    private void forwardResume()
    {
        videoView.eventsListener.onResume();
    }

    private void forwardPause()
    {
        videoView.eventsListener.onPause();
    }

    private void forwardStart()
    {
        videoView.eventsListener.onStart();
    }

    @Override
    public final void onImpression()
    {
        // An impression is relayed to the listener as onStart.
        videoView.handler.post(this::forwardStart);
    }

    @Override
    public final void onTimeUpdate(final long currentTime)
    {
        videoView.handler.post(() -> this.handleProgress(currentTime));
    }

    @Override
    final void onAdParams(final VastAd vastAd)
    {
        videoView.handler.post(() -> this.showAdInfo(vastAd));
    }

    @Override
    public final void onClickThrough(final String url)
    {
        videoView.handler.post(() -> this.clickThrough(url));
    }

    @Override
    final void onEventWithData(final String eventName, final Object data)
    {
        videoView.handler.post(() -> this.forwardEvent(eventName, data));
    }

    @Override
    final void onPause()
    {
        videoView.handler.post(this::forwardPause);
    }

    @Override
    public final void onDurationUpdate(final long duration)
    {
        // Stored as given; handleProgress uses it only when positive, and getVideoDuration returns
        // it.
        videoView.handler.post(() -> this.setRealDuration(duration));
    }

    @Override
    final void onResume()
    {
        videoView.handler.post(this::forwardResume);
    }

    @Override
    final void onMute()
    {
        videoView.handler.post(this::forwardMute);
    }

    @Override
    final void onUnmute()
    {
        videoView.handler.post(this::forwardUnmute);
    }

    @Override
    final void onClose()
    {
        videoView.handler.post(this::forwardClose);
    }

    @Override
    final void onComplete()
    {
        videoView.handler.post(this::forwardComplete);
    }

    @Override
    public final void onError()
    {
        videoView.handler.post(this::forwardVideoError);
    }

    /**
     * Runs directly on the caller's thread instead of being posted. Calling bringToFront in this
     * order leaves the progress text on top, then the skip button, end card and info view.
     */
    @Override
    final void onFullscreen()
    {
        videoView.infoView.bringToFront();
        if (videoView.endCardView != null)
            videoView.endCardView.bringToFront();
        if (videoView.skipButton != null)
            videoView.skipButton.bringToFront();
        videoView.progressTextView.bringToFront();
    }
}
