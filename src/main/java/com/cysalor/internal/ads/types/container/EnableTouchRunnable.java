/*
 * Enables touch handling on an EndCardWebView when it runs, after being posted with the ad's close
 * delay.
 */
package com.cysalor.internal.ads.types.container;

class EnableTouchRunnable implements Runnable {
    final EndCardWebView webView;

    EnableTouchRunnable(EndCardWebView webView) {
        this.webView = webView;
    }

    public void run() {
        this.webView.touchEnabled = true;
    }
}
