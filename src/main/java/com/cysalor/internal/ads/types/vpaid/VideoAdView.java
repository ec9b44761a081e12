/*
 * Hosts a VPAID web view inside the VAST container and holds the playback state that
 * VideoAdEventForwarder updates from web view callbacks. The constructor converts the ad's
 * duration and skip offset to whole seconds and seeds every progress offset as unfired. It then
 * creates the web view with a forwarder bound to this view. setVastEventsListener must be called
 * before any forwarded callback or skip click reaches eventsListener. release drops pending
 * callbacks before tearing down the web view.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysalor.internal.ads.types.container.VastAd;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.container.VastBaseEventsListener;
import com.cysalor.internal.util2.AdUtils;

import java.util.TreeMap;

public final class VideoAdView extends VastAdView
{
    /**
     * Main-looper handler on which the forwarder posts every callback except onFullscreen.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each progress offset to whether it has been tracked; keys stay ascending, and duplicate
     * offsets collapse into one entry.
     */
    final TreeMap<Long, Boolean> progressOffsets;
    final boolean skippable;
    final long skipOffsetSeconds;
    VastBaseEventsListener eventsListener;
    long durationSeconds;
    long realDuration;
    long remainingSeconds;

    private VpaidWebView webView;

    public VideoAdView(final Context context, final VastAd vastAd)
    {
        super(context, vastAd);
        progressOffsets = new TreeMap<>();
        // Integer division truncates, so 15999 becomes 15. remainingSeconds starts at the full
        // duration, so a first report at or below it is not tracked as a rewind.
        durationSeconds = vastAd.getDuration() / 1000L;
        remainingSeconds = durationSeconds;
        skippable = vastAd.isSkipable();
        skipOffsetSeconds = vastAd.getSkipableOffset() / 1000L;

        for (Long offset : vastAd.getProgressOffsets())
        {
            progressOffsets.put(offset, Boolean.FALSE);
        }

        webView = new VpaidWebView(getContext(), vastAd, new VideoAdEventForwarder(this));
        addView(webView);
        if (skipButton != null)
            skipButton.setOnClickListener(this::onSkipClicked);
        setupViews();
    }

    private void onSkipClicked(final View view)
    {
        // Stops the ad in the web view, then reports skip and completion from here.
        webView.stopAd();
        eventsListener.trackEvent("skip", Integer.valueOf(1));
        eventsListener.onComplete();
    }

    @Override
    public final void play()
    {
    }

    @Override
    public final void pause()
    {
    }

    @Override
    public final void release()
    {
        // Removing every pending posted callback keeps queued forwarder work from touching views
        // after release.
        handler.removeCallbacksAndMessages(null);
        if (webView != null)
        {
            // Failures while tearing down the web view are swallowed so that super.release still
            // runs.
            try
            {
                webView.stopLoading();
                webView.destroy();
            }
            catch (Throwable e)
            {
            }

            // updateProgress must not be called after this.
            webView = null;
        }

        super.release();
    }

    @Override
    public final void updateProgress()
    {
        webView.pollRemainingTime();
    }

    @Override
    public final RelativeLayout.LayoutParams getProgressTextViewParams()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.rightMargin = AdUtils.pxToDpOf77(getContext());
        params.topMargin = (int) (3.0F * density);
        return params;
    }

    @Override
    public final int getRemainVideoTime()
    {
        return (int) remainingSeconds;
    }

    @Override
    public final int getVideoDuration()
    {
        // Stays 0 until a duration update from the ad arrives through the forwarder.
        return (int) realDuration;
    }

    public final void setVastEventsListener(final VastBaseEventsListener listener)
    {
        eventsListener = listener;
        super.setVastBaseEventsListener(listener);
    }
}
