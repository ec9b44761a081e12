/*
 * Web view that renders an interstitial's HTML with JavaScript on, a JsBridge exposed as Overlay,
 * alerts suppressed and scrollbars hidden, and routes its page events to an
 * InterstitialEventListener. The touch listener and the web view client share its touched,
 * redirected and pageLoaded flags to make impressions and clicks fire once. Tracking events come
 * from the ad's API URL template, filled with a numeric code chosen by the dialog flag.
 */
package com.cysalor.internal.ads.types.bridge;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.cysalor.internal.stats.StatisticsEvent;
import com.cysalor.internal.util.AdWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialWebView extends AdWebView {

    /**
     * Set by the client on the first finished page, so the impression fires once.
     */
    final AtomicBoolean pageLoaded = new AtomicBoolean(false);
    /**
     * Set on the first click-through, so later navigations are not treated as clicks.
     */
    boolean redirected = false;
    boolean touched = false;
    InterstitialEventListener listener;
    final InterstitialAd adData;


    public InterstitialWebView(Context context, InterstitialAd adData) {
        super(context);
        this.adData = adData;

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setWebChromeClient(new InterstitialChromeClient(this));
        this.addJavascriptInterface(new JsBridge(this), "Overlay");
        this.setOnTouchListener(new InterstitialTouchListener(this));
        this.setWebViewClient(new InterstitialWebViewClient(this, adData));
        this.loadDataWithBaseURL(null, adData.getContent(), "text/html", "UTF-8", null);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Content and file-URL access are turned off. The two file-URL settings are applied only
        // from API 16 (Jelly Bean) on.
        this.getSettings().setAllowContentAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    final StatisticsEvent buildEvent(final String type) {
        StatisticsEvent result = null;
        // Without the %event% placeholder no event is built and null is handed to the listener.
        // For example, a template ending e=%event% with code 25 becomes e=25.
        if (this.adData.getApiUrl().contains("%event%")) {
            result = StatisticsEvent.create(this.adData.getApiUrl().replace("%event%", type));
        }
        return result;
    }

    /**
     * Sends the click event of an opened link.
     */
    static void afterOpen(InterstitialWebView webView) {
        // Dialog ads report one code and other ads another; the same split is used for load, error
        // and close events.
        if (webView.adData.isDialog()) {
            webView.listener.onTrackingEvent(webView.buildEvent("44"));
        } else {
            webView.listener.onTrackingEvent(webView.buildEvent("24"));
        }
    }

    protected final void reportCloseEvent() {
        if (adData.isDialog()) {
            listener.onTrackingEvent(buildEvent("45"));
        } else listener.onTrackingEvent(buildEvent("25"));
    }

    public void setListener(InterstitialEventListener listener) {
        this.listener = listener;
    }
}
