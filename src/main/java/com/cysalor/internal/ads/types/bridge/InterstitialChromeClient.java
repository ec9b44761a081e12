/*
 * Chrome client for the interstitial web view that suppresses JavaScript alerts.
 */
package com.cysalor.internal.ads.types.bridge;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class InterstitialChromeClient extends WebChromeClient {

    final InterstitialWebView webView;

    InterstitialChromeClient(InterstitialWebView view) {
        super();
        this.webView = view;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url,
                             final String message, final JsResult result) {
        // Cancelling the result and returning true answers alert() without showing any dialog.
        result.cancel();
        return true;
    }

}
