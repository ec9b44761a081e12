/*
 * Shows a banner in a transparent RelativeLayout that holds one web view. The layout takes the
 * banner's size converted from dp and centers horizontally. The web view is capped to the screen
 * size in dp, or wraps its content when any size is unknown. Content comes from the tag or from
 * the data's URL, depending on the tag type. OverlayWebViewClient reads pageFinished, userTouched
 * and eventsListener to report readiness and clicks, and calls destroyWebView after a click.
 */
package com.cysalor.internal.ads.types.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import com.cysalor.internal.util.AdWebView;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Container for banner.
 */
public final class OverlayView extends RelativeLayout {
    /**
     * Set by the client on the first finished page. setEventsListener reads it so a listener
     * attached late still gets onReady.
     */
    final AtomicBoolean pageFinished = new AtomicBoolean(false);
    private AdWebView webView;
    /**
     * Set by any touch that reaches this layout; the client treats a navigation after it as a
     * click.
     */
    boolean userTouched = false;
    /**
     * Event listener.
     */
    OverlayListener eventsListener;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public OverlayView(final Context context, final BannerData data) {
        super(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AdUtils.dpToPx(context, data.getWidth()),
                AdUtils.dpToPx(context, data.getHeight())
        );
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        setLayoutParams(lp);

        webView = new AdWebView(getContext());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new OverlayChromeClient(this));
        webView.setWebViewClient(new OverlayWebViewClient(this));

        int scrWidth = DisplayInfo.getScreenWidthDp(getContext());
        int scrHeight = DisplayInfo.getScreenHeightDp(getContext());

        RelativeLayout.LayoutParams webViewParams;
        // Example: a 320x50 dp banner on a screen 300 dp wide gives 300x50 dp, and with 2.0 px per
        // dp the web view is 600x100 px.
        if (data.getWidth() > 0 && data.getHeight() > 0 && scrWidth > 0 && scrHeight > 0) {
            final float oneDpInPx = AdUtils.dpToPxFloat(getContext(), 1);
            final int width = Math.min(scrWidth, data.getWidth());
            final int height = Math.min(scrHeight, data.getHeight());
            webViewParams = new RelativeLayout.LayoutParams(
                    (int) (width * oneDpInPx),
                    (int) (height * oneDpInPx)
            );
        } else {
            webViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        }

        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        webView.setLayoutParams(webViewParams);
        webView.setId(AdUtils.generateViewId());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // consume move events so the content cannot scroll
        webView.setOnTouchListener((view, event) -> isMoveEvent(view, event));

        // A tag type above 0 picks the tag and any other value picks the URL field. Type 4 loads
        // the tag with loadUrl; other positive types load it as HTML.
        if (0 < data.getTagType()) {
            if (data.getTagType() != 4) {
                webView.loadDataWithBaseURL(null, data.getTag(), "text/html", "UTF-8", null);
            } else {
                webView.loadUrl(data.getTag());
            }
        } else {
            webView.loadUrl(data.getUrl());
        }

        setBackgroundColor(Color.TRANSPARENT);
        addView(webView);
    }

    private static boolean isMoveEvent(View v, MotionEvent e) {
        // Returning true only for moves consumes them, while downs and ups pass through so taps
        // still reach the page.
        return e.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Removes and destroys the internal web view to free resources.
     */
    public final void destroyWebView() {
        // Once webView is null, repeat calls do nothing. Errors during teardown are swallowed and
        // leave the reference set.
        if (null != webView) {
            try {
                removeView(webView);
                webView.stopLoading();
                webView.destroy();
                webView = null;
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    /**
     * Called when user touches the view.
     */
    @CallSuper
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every event kind, including a move, sets the flag before normal dispatch.
        userTouched = true;
        return super.dispatchTouchEvent(event);
    }

    @CallSuper
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Set the events listener.
     *
     * @param listener Listener instance.
     */
    public final void setEventsListener(final OverlayListener listener) {
        eventsListener = listener;

        // Covers a listener set after the page has already finished: onReady is called at once. If
        // the page finishes later, the client calls it instead.
        if (pageFinished.get()) {
            listener.onReady();
        }
    }

}
