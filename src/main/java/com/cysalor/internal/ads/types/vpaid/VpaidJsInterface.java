/*
 * Exposes methods that the VPAID page script calls through the WebView JavaScript bridge, and
 * turns its events and getter results into listener calls and flags on the VpaidWebView. Bridge
 * methods run on a WebView background thread, not the main thread, so listener calls are made from
 * that thread. eventReceived drives the ad lifecycle: it starts the ad once it has loaded and
 * issues script queries for duration, volume, remaining time and companions. Several setters are
 * accepted but ignored.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.types.container.VastParser;
import com.cysalor.internal.ads.types.vast.model.Tracking;

final class VpaidJsInterface
{
    final VpaidWebView webView;

    VpaidJsInterface(final VpaidWebView webView)
    {
        this.webView = webView;
    }

    @JavascriptInterface
    public final void handshakeVersion(final String version)
    {
    }

    @JavascriptInterface
    public final void onLoad()
    {
        VpaidWebView.markPageReady(webView);
        VpaidWebView.cancelLoadTimeout(webView);
    }

    @JavascriptInterface
    public final void setAdWidth(final int width)
    {
    }

    @JavascriptInterface
    public final void setAdHeight(final int height)
    {
    }

    @JavascriptInterface
    public final void setAdExpanded(final boolean expanded)
    {
    }

    @JavascriptInterface
    public final void setAdSkippableState(final boolean skippable)
    {
    }

    @JavascriptInterface
    public final void setAdRemainingTime(final long remainingTime)
    {
        webView.listener.onTimeUpdate(remainingTime);
    }

    @JavascriptInterface
    public final void setAdIcons(final boolean hasIcons)
    {
    }

    @JavascriptInterface
    public final void setAdLinear(final boolean linear)
    {
    }

    @JavascriptInterface
    public final void setAdVolume(final int volume)
    {
        // Volume is ignored until the ad has loaded. A zero volume always reports and sets
        // muted. A non-zero volume reports only while muted is set, then clears it, so
        // repeated non-zero values report once per preceding zero.
        if (webView.adLoaded)
        {
            if (volume == 0)
            {
                webView.listener.onMute();
                webView.muted = true;
            }
            else if (webView.muted)
            {
                webView.listener.onUnmute();
                webView.muted = false;
            }
        }
    }

    @JavascriptInterface
    public final void setAdDuration(final int duration)
    {
        // The int is widened to long and passed on with no unit conversion.
        webView.listener.onDurationUpdate(duration);
    }

    @JavascriptInterface
    public final void setAdCompanions(final String data)
    {
        if (!TextUtils.isEmpty(data))
        {
            // The end card is set and onAdParams sent only when parsing yields tracking with a
            // URL; otherwise neither happens.
            final Tracking tracking = VastParser.parseCompanions(webView.adParams, data);
            if (tracking != null && tracking.hasUrl())
            {
                webView.adParams.setEndCard(tracking);
                webView.listener.onAdParams(webView.adParams);
            }
        }
    }

    @JavascriptInterface
    public final void adClicked(final String url, final String id, final boolean callback)
    {
        // Once the click is marked, VpaidWebViewClient hands every later navigation to
        // onClickThrough instead of loading it.
        VpaidWebView.markAdClicked(webView);
        // Only a null url falls back to the ad's video click-through; an empty string is kept as
        // it is.
        final String videoClickThrough = url != null ? url : this.webView.adParams.getVideoClickThrough();
        // With callback false the click is only marked, and nothing is reported.
        if (callback)
        {
            this.webView.listener.onClickThrough(videoClickThrough);
            this.webView.listener.onEventWithData("click", Integer.valueOf(1));
        }
    }

    @JavascriptInterface
    public final void adError(final String message)
    {
        // The error event and onError are reported before the ad is stopped.
        webView.listener.onEventWithData("error", Integer.valueOf(1));
        webView.listener.onError();
        webView.stopAd();
    }

    @JavascriptInterface
    public final void adLog(String message)
    {
    }

    @JavascriptInterface
    public final void eventReceived(final String eventName)
    {
        try
        {
            // valueOf throws for a null name or a name that is not a VpaidEvent constant, and the
            // catch below ignores it, so unknown events do nothing.
            switch (VpaidEvent.valueOf(eventName))
            {
                case AdLoaded:
                    // Setting the loaded flag here is what lets setAdVolume start reporting mute
                    // changes.
                    VpaidWebView.markAdLoaded(webView);
                    webView.runScript("vpaid.startAd();");
                    // Companions are queried only while adParams has no end card yet.
                    if (webView.adParams.getEndCard() == null)
                        webView.runScript("getAdCompanions();");
                    break;

                case AdImpression:
                    webView.listener.onImpression();
                    break;

                case AdStarted:
                    VpaidWebView.markAdStarted(webView);
                    webView.listener.onEventWithData("creativeView", Integer.valueOf(1));
                    webView.runScript("getAdDuration();");
                    webView.runScript("getAdVolume();");
                    break;

                case AdVideoStart:
                    webView.listener.onEventWithData("start", Integer.valueOf(1));
                    break;

                case AdVideoFirstQuartile:
                    webView.listener.onEventWithData("firstQuartile", Integer.valueOf(1));
                    break;

                case AdVideoMidpoint:
                    webView.listener.onEventWithData("midpoint", Integer.valueOf(1));
                    break;

                case AdVideoThirdQuartile:
                    webView.listener.onEventWithData("thirdQuartile", Integer.valueOf(1));
                    break;

                case AdVideoComplete:
                    webView.listener.onEventWithData("complete", Integer.valueOf(1));
                    webView.listener.onComplete();
                    break;

                case AdVolumeChange:
                    // The event name carries no level, so the volume is queried again.
                    webView.runScript("getAdVolume();");
                    break;

                case AdSkipped:
                    webView.listener.onEventWithData("skip", Integer.valueOf(1));
                    webView.listener.onComplete();
                    break;

                case AdPaused:
                    webView.listener.onPause();
                    break;

                case AdUserAcceptInvitation:
                    webView.listener.onEventWithData("acceptInvitationLinear", Integer.valueOf(1));
                    break;

                case AdUserClose:
                    webView.listener.onEventWithData("closeLinear", Integer.valueOf(1));
                    webView.listener.onClose();
                    break;

                case AdPlaying:
                    webView.listener.onResume();
                    break;

                case AdDurationChange:
                    webView.runScript("getAdDuration();");
                    webView.runScript("getAdRemainingTime();");
                    break;

                case AdRemainingTimeChange:
                    webView.runScript("getAdRemainingTime();");

                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }

    }
}
