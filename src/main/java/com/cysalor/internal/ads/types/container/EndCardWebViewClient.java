/*
 * Web client for EndCardWebView that sends post-tap navigations to the container instead of
 * loading them. It reads the view's userClicked flag and the end card's videoUrl to tell
 * user-driven loads from the card's own page. Load errors are passed on as onError.
 */
package com.cysalor.internal.ads.types.container;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysalor.internal.ads.payload.TextPayload;

final class EndCardWebViewClient extends WebViewClient {
    final EndCardWebView adView;
    final VastAd ad;
    final AdListener listener;

    EndCardWebViewClient(EndCardWebView adView, VastAd ad, AdListener listener) {
        this.adView = adView;
        this.ad = ad;
        this.listener = listener;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A navigation is diverted only after a tap and only when it is not the end card's own
        // videoUrl. Otherwise it is loaded in this same view.
        if (this.adView.userClicked && !(url.equals(this.ad.getEndCard().videoUrl))) {
            String urlLocal = this.adView.wrapUrl(url);
            if (urlLocal != null)
                this.listener.onOpen(new TextPayload(urlLocal));
        } else
            view.loadUrl(url);

        // Always true, so the WebView never handles a navigation itself; every URL either goes to
        // loadUrl or to onOpen.
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any load error of the page or one of its subresources is reported to the listener after
        // the default handling.
        this.listener.onError();
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // With iframeMode 1, after a tap, the first resource other than videoUrl stops the page
        // and is opened through the listener instead.
        if (this.adView.userClicked && this.ad.getAdParams().iframeMode == 1 && !(url.equals(this.ad.getEndCard().videoUrl))) {
            this.adView.stopLoading();
            String urlLocal = this.adView.wrapUrl(url);

            if (urlLocal != null)
                this.listener.onOpen(new TextPayload(urlLocal));
        } else
            super.onLoadResource(view, url);

    }
}
