/*
 * Gives page JavaScript in an InterstitialWebView two entry points, open and close. Each one is
 * posted onto the owner view's message queue, so the listener and the view methods run on the UI
 * thread and not on the JavaScript thread.
 */
package com.cysalor.internal.ads.types.bridge;

import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.payload.TextPayload;

final class JsBridge {
    final InterstitialWebView owner;

    JsBridge(InterstitialWebView owner) {
        this.owner = owner;
    }

    @JavascriptInterface
    public final void open(String url) {
        // JavaScript interface calls arrive on a WebView background thread. The click payload is
        // therefore handed to the listener inside a post, and afterOpen runs only after onClick
        // has returned.
        owner.post(() -> {
            owner.listener.onClick(new TextPayload(url));
            InterstitialWebView.afterOpen(owner);
        });
    }

    @JavascriptInterface
    public final void close() {
        owner.post(() -> {
            // The close event is reported only when the listener's onBackPressed returns true.
            if (owner.listener.onBackPressed()) {
                owner.reportCloseEvent();
            }
        });
    }
}
