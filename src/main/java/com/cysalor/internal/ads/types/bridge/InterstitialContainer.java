/*
 * Wraps one InterstitialWebView in a RelativeLayout sized from the ad. Full-page ads fill the
 * parent. Other ads wrap the web view, which takes the ad's width and height as pixels, or wraps
 * its content when either value is not positive. Callers forward the event listener to the web
 * view, ask it to report a close event, and tear it down. destroyWebView proceeds at most once and
 * nulls the view, after which handleClose does nothing.
 */
package com.cysalor.internal.ads.types.bridge;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public final class InterstitialContainer extends RelativeLayout {
    /**
     * Keeps a second teardown from running, even when calls overlap.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private InterstitialWebView webView;

    @SuppressWarnings("deprecation")
    public InterstitialContainer(Context ctx, InterstitialAd dataObject) {
        super(ctx);
        webView = new InterstitialWebView(ctx, dataObject);
        RelativeLayout.LayoutParams params;
        RelativeLayout.LayoutParams webParams;

        if (dataObject.isFullPage()) {
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            );
            webParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
        } else {
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
            // A width or height of 0, as the parser leaves for missing keys, falls back to
            // wrapping the content.
            if (dataObject.getWidth() > 0 && dataObject.getHeight() > 0) {
                webParams = new RelativeLayout.LayoutParams(dataObject.getWidth(), dataObject.getHeight());
            } else {
                webParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(params);
        webParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setBackgroundColor(Color.WHITE);
        webView.setLayoutParams(webParams);
        this.addView(webView);
    }


    public final void handleClose() {
        if (null != webView) {
            webView.reportCloseEvent();
        }
    }

    public final synchronized void destroyWebView() {
        if (null == webView) {
            return;
        }

        // Only the first caller that finds a live view proceeds; later calls return here.
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }

        try {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        } catch (Throwable error) {
        }
    }

    /**
     * Replaces the listener that the web view and its clients notify;
     * InterstitialController.isLoaded sets it.
     */
    public void setListener(InterstitialEventListener listener) {
        webView.setListener(listener);
    }
}
