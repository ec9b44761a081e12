/*
 * Object exposed to end-card JavaScript as "mraid". It forwards open, close and close-button
 * requests straight to the EndCardWebView's listener. These methods run on the WebView's
 * JavaScript thread and do not post to the main thread.
 */
package com.cysalor.internal.ads.types.container;

import android.webkit.JavascriptInterface;

import com.cysalor.internal.ads.payload.TextPayload;

@SuppressWarnings({"JavaJniMissingFunction", "RedundantSuppression"})
final class MraidBridge {
    final EndCardWebView owner;

    MraidBridge(EndCardWebView owner) {
        this.owner = owner;
    }

    @JavascriptInterface
    public final void open(String url) {
        // wrapUrl decides whether anything opens: a null result, from an empty URL or an encoding
        // failure, sends nothing. The call also clears the view's userClicked flag.
        String urlLocal = this.owner.wrapUrl(url);

        if (urlLocal != null)
            this.owner.listener.onOpen(new TextPayload(url));

    }

    @JavascriptInterface
    public final void close() {
        this.owner.listener.onClose();
    }

    @JavascriptInterface
    public final void closeAd() {
        this.owner.listener.onClose();
    }

    @JavascriptInterface
    public final void addCloseButton() {
        this.owner.listener.onShowCloseButton();
    }

    @JavascriptInterface
    public final void useCustomClose(boolean b) {
        // The boolean argument is ignored, and the close button is requested in every case.
        this.owner.listener.onShowCloseButton();
    }
}
