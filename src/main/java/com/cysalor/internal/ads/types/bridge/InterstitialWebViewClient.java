/*
 * Maps the interstitial web view's page events to listener calls. The first finished page counts
 * as the impression. A load error logs an error event and closes the ad. The first navigation
 * after a tap becomes a click that hands the URL to the listener.
 */
package com.cysalor.internal.ads.types.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.TextPayload;

final class InterstitialWebViewClient extends WebViewClient {
    final InterstitialWebView webView;
    final InterstitialAd adData;

    InterstitialWebViewClient(InterstitialWebView v, InterstitialAd data) {
        this.webView = v;
        adData = data;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // compareAndSet lets only the first finished page fire the impression, even when later
        // pages or redirects finish again.
        if (webView.pageLoaded.compareAndSet(false, true)) {
            webView.listener.onImpression();
            if (adData.isDialog())
                webView.listener.onTrackingEvent(webView.buildEvent("43"));
            else webView.listener.onTrackingEvent(webView.buildEvent("23"));
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (adData.isDialog()) {
            webView.listener.onTrackingEvent(webView.buildEvent("184"));
        } else {
            webView.listener.onTrackingEvent(webView.buildEvent("183"));
        }
        // With InterstitialListener, closing destroys the web view, so the stopLoading that
        // follows may throw; that is ignored.
        webView.listener.onClose();
        try {
            webView.stopLoading();
        } catch (Throwable throwable) {
            // do nothing
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Navigations without a prior tap load inside the web view. After the first click,
            // redirected lets later navigations load in place too. Returning true cancels the
            // clicked load.
            if (webView.touched && !webView.redirected) {
                webView.redirected = true;
                webView.listener.onClick(new TextPayload(url));
                webView.stopLoading();
                InterstitialWebView.afterOpen(webView);
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }
}
