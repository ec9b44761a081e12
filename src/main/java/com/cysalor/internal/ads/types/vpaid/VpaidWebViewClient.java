package com.cysalor.internal.ads.types.vpaid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VpaidWebViewClient extends WebViewClient
{
    final VpaidWebView webView;

    VpaidWebViewClient(final VpaidWebView webView)
    {
        this.webView = webView;
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url)
    {
        super.onPageFinished(webView, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // Once the ad has been clicked (markAdClicked sets adClicked), every navigation is handed
        // to the listener as a URL event and not loaded in the WebView. Before that, default
        // handling applies.
        if (webView.adClicked)
        {
            webView.listener.onClickThrough(url);
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

}
