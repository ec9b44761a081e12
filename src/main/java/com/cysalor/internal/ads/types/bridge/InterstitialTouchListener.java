/*
 * Marks the interstitial web view as touched when a gesture ends as a tap, which
 * InterstitialWebViewClient requires before it treats a navigation as a click.
 */
package com.cysalor.internal.ads.types.bridge;

import android.view.MotionEvent;
import android.view.View;

import com.cysalor.internal.util2.AdUtils;

final class InterstitialTouchListener implements View.OnTouchListener {

    final InterstitialWebView webView;
    private boolean pendingTap;

    InterstitialTouchListener(InterstitialWebView webView) {
        this.webView = webView;
        this.pendingTap = true;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pendingTap = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move outside the view cancels the tap and a move back inside restores it.
                // Returning true keeps move events from reaching the web view.
                this.pendingTap = AdUtils.isTouchInside(webView, event);
                return true;

            case MotionEvent.ACTION_UP:
                if (pendingTap) {
                    // touched is never reset here, so one tap enables click handling for every
                    // later navigation the client checks.
                    webView.touched = true;
                }
                break;
        }

        return false;
    }

}
