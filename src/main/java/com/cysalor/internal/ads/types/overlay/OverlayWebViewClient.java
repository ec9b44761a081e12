/*
 * Reports the overlay's first finished page as ready. After the user has touched the overlay, it
 * hands navigated URLs to the listener as clicks and destroys the web view.
 */
package com.cysalor.internal.ads.types.overlay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.TextPayload;

final class OverlayWebViewClient extends WebViewClient {
    final OverlayView overlay;

    OverlayWebViewClient(OverlayView v) {
        super();
        overlay = v;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag is set even when no listener is attached yet, which leaves setEventsListener to
        // deliver onReady.
        if (overlay.pageFinished.compareAndSet(false, true) && null != overlay.eventsListener) {
            overlay.eventsListener.onReady();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (overlay.userTouched) {
            overlay.eventsListener.onClick(new TextPayload(url));
            overlay.destroyWebView();
        }

        // The super result decides whether the URL still loads, including after a click.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
