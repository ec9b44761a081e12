/*
 * Chrome client for OverlayView's web view that answers every JavaScript alert by cancelling it
 * and showing nothing.
 */
package com.cysalor.internal.ads.types.overlay;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OverlayChromeClient extends WebChromeClient {
    final OverlayView overlay;

    OverlayChromeClient(OverlayView v) {
        super();
        overlay = v;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        result.cancel();
        return true;
    }


}
