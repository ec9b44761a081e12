/*
 * Handles console output and fullscreen requests from the VPAID content. Console messages are
 * consumed. A fullscreen custom view is added next to the web view in its parent and removed again
 * on exit, and each change is reported through the web view's listener.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

final class VpaidChromeClient extends WebChromeClient
{
    final VpaidWebView webView;
    private View customView;

    VpaidChromeClient(final VpaidWebView webView)
    {
        this.webView = webView;
    }

    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage)
    {
        // Returning true marks the message as handled, so WebView does not log it.
        return true;
    }

    @Override
    public final void onHideCustomView()
    {
        webView.listener.onEventWithData("exitFullscreen", Integer.valueOf(1));
        try
        {
            if (customView != null)
            {
                final ViewGroup viewGroup = (ViewGroup) customView.getParent();
                viewGroup.removeView(customView);
                customView = null;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    @Override
    public final void onShowCustomView(final View view, final CustomViewCallback customViewCallback)
    {
        final FrameLayout frameLayout = (FrameLayout) view;
        customView = view;
        final ViewGroup viewGroup = (ViewGroup) webView.getParent();
        // The view is added before onFullscreen runs, so the controls it brings to front end up
        // above this new view.
        viewGroup.addView(frameLayout);
        webView.listener.onFullscreen();
        webView.listener.onEventWithData("fullscreen", Integer.valueOf(1));
    }
}
