/*
 * Hosts a VPAID creative inside a WebView. The constructor configures the view, attaches the
 * chrome and web clients and a JavaScript bridge, then loads HTML built from an embedded template
 * with the creative script URL and the screen size filled in. Java reaches the page only through
 * runScript, which posts scripts to the view's UI thread in call order. The static mark helpers
 * let other classes in this package set the volatile stage flags. The owner must call
 * pollRemainingTime repeatedly; it reads those flags to either query remaining time or count down
 * the current stage's timeout.
 */
package com.cysalor.internal.ads.types.vpaid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import com.cysalor.internal.ads.types.container.VastAd;
import com.cysalor.internal.util.AdWebView;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util2.DisplayInfo;
import java.util.Locale;

public class VpaidWebView extends AdWebView {
    /**
     * Supplies the creative URL and the VPAID parameters passed to initAd; it is dereferenced in
     * the constructor, so it is never null afterwards.
     */
    final VastAd adParams;
    final VpaidListener listener;

    /**
     * These are counts of pollRemainingTime calls, not time units: with a value of 10, ten calls
     * bring it to 0 and the eleventh makes it -1, which reports onError.
     */
    private int playbackTimeout = 10;
    private int loadTimeout = 10;
    private int startTimeout = 10;

    /**
     * These are volatile so that a flag set through the static helpers from another thread is seen
     * by the next pollRemainingTime call.
     */
    volatile boolean adLoaded = false;
    volatile boolean adStarted = false;
    volatile boolean pageLoaded = false;
    boolean muted = false;
    volatile boolean adClicked;

    public VpaidWebView(final Context context, final VastAd adParams,
            final VpaidListener vpaidListener) {
        super(context);
        // Only the web URL is checked here; a null adParams also fails on this call, before any
        // view setup.
        if (adParams.getVideoWebUrl() == null) {
            throw new NullPointerException("Url can not be null");
        } else {
            adClicked = false;
            this.adParams = adParams;
            listener = vpaidListener;

            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            setBackgroundColor(Color.BLACK);
            WebSettings webSettings = getSettings();
            // Script must run because both the creative and the vpaidNative bridge depend on it.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            // From API 17 on, the creative's video may start without a tap; older devices keep the
            // platform default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            // The page gets no file: access, and on API 16+ file URLs cannot reach other origins,
            // while content: URLs stay loadable.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            // Both clients receive this view so they can update its flags through the static
            // helpers.
            this.setWebChromeClient(new VpaidChromeClient(this));
            this.setWebViewClient(new VpaidWebViewClient(this));
            // Remote WebView inspection is switched on only in debuggable app builds on KitKat and
            // later; the setting is static and applies to every WebView in the process.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Page script reaches Java under the global name vpaidNative; registering it before
            // the load makes it present when the page's scripts run.
            addJavascriptInterface(new VpaidJsInterface(this), "vpaidNative");
            String videoWebUrl = adParams.getVideoWebUrl();
            // The decoded text must contain the MEDIA_FILE_URL, WIDTH and HEIGHT placeholders
            // replaced below; any that are missing simply stay unreplaced.
            String encodedTemplate = "PCFET0NUWVBFIGh0bWw+PGh0bWw+PGhlYWQ+PG1ldGEgaHR0cC1lcXVpdj0nQ29udGVudC1UeXBlJyBjb250ZW50PSd0ZXh0L2h0bWw7IGNoYXJzZXQ9dXRmLTgnPjxtZXRhIGh0dHAtZXF1aXY9J1gtVUEtQ29tcGF0aWJsZScgY29udGVudD0nSUU9ZWRnZSxjaHJvbWU9MSc+PG1ldGEgbmFtZT0ndmlld3BvcnQnIGNvbnRlbnQ9J3dpZHRoPWRldmljZS13aWR0aCxtaW5pbXVtLXNjYWxlPTEsbWF4aW11bS1zY2FsZT0xLGluaXRpYWwtc2NhbGU9MSx1c2VyLXNjYWxhYmxlPW5vJz48c2NyaXB0IHR5cGU9J3RleHQvamF2YXNjcmlwdCcgc3JjPSdbTUVESUFfRklMRV9VUkxdJyA+PC9zY3JpcHQ+PC9oZWFkPjxib2R5IHN0eWxlPSdtYXJnaW46MCc+PGRpdiBpZD0ndmlkZW9TbG90Jz48dmlkZW8gaWQ9J3ZpZGVvSWQnIHdlYmtpdC1wbGF5c2lubGluZSBwbGF5c2lubGluZSBzdHlsZT0nd2lkdGg6MTAwJTsgaGVpZ2h0OjEwMCU7Jz48L3ZpZGVvPjwvZGl2PjxzY3JpcHQgdHlwZT0ndGV4dC9qYXZhc2NyaXB0Jz52YXIgdnBhaWQsIHdpZHRoLCBoZWlnaHQsIG9FbnZWYXJzID0ge307ZnVuY3Rpb24gc3Vic2NyaWJlVnBhaWQoKXt2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZExvYWRlZCIpfSwiQWRMb2FkZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFNraXBwZWQiKX0sIkFkU2tpcHBlZCIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkU3RhcnRlZCIpfSwiQWRTdGFydGVkIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRTdG9wcGVkIil9LCJBZFN0b3BwZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZExpbmVhckNoYW5nZSIpfSwiQWRMaW5lYXJDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZEV4cGFuZGVkQ2hhbmdlIil9LCJBZEV4cGFuZGVkQ2hhbmdlIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRSZW1haW5pbmdUaW1lQ2hhbmdlIil9LCJBZFJlbWFpbmluZ1RpbWVDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZvbHVtZUNoYW5nZSIpfSwiQWRWb2x1bWVDaGFuZ2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZEltcHJlc3Npb24iKX0sIkFkSW1wcmVzc2lvbiIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkVmlkZW9TdGFydCIpfSwiQWRWaWRlb1N0YXJ0IiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRWaWRlb0ZpcnN0UXVhcnRpbGUiKX0sIkFkVmlkZW9GaXJzdFF1YXJ0aWxlIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWRWaWRlb01pZHBvaW50Iil9LCJBZFZpZGVvTWlkcG9pbnQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZpZGVvVGhpcmRRdWFydGlsZSIpfSwiQWRWaWRlb1RoaXJkUXVhcnRpbGUiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFZpZGVvQ29tcGxldGUiKX0sIkFkVmlkZW9Db21wbGV0ZSIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkVXNlckFjY2VwdEludml0YXRpb24iKX0sIkFkVXNlckFjY2VwdEludml0YXRpb24iKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFVzZXJNaW5pbWl6ZSIpfSwiQWRVc2VyTWluaW1pemUiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFVzZXJDbG9zZSIpfSwiQWRVc2VyQ2xvc2UiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFBhdXNlZCIpfSwiQWRQYXVzZWQiKSx2cGFpZC5zdWJzY3JpYmUoZnVuY3Rpb24oKXt2cGFpZE5hdGl2ZS5ldmVudFJlY2VpdmVkKCJBZFBsYXlpbmciKX0sIkFkUGxheWluZyIpLHZwYWlkLnN1YnNjcmliZShhZENsaWNrZWQsIkFkQ2xpY2tUaHJ1IiksdnBhaWQuc3Vic2NyaWJlKGFkTG9nLCJBZExvZyIpLHZwYWlkLnN1YnNjcmliZShhZEVycm9yLCJBZEVycm9yIiksdnBhaWQuc3Vic2NyaWJlKGZ1bmN0aW9uKCl7dnBhaWROYXRpdmUuZXZlbnRSZWNlaXZlZCgiQWREdXJhdGlvbkNoYW5nZSIpfSwiQWREdXJhdGlvbkNoYW5nZSIpLHZwYWlkLnN1YnNjcmliZShmdW5jdGlvbigpe3ZwYWlkTmF0aXZlLmV2ZW50UmVjZWl2ZWQoIkFkU2tpcHBhYmxlU3RhdGVDaGFuZ2UiKX0sIkFkU2tpcHBhYmxlU3RhdGVDaGFuZ2UiKX1mdW5jdGlvbiBhZENsaWNrZWQoZSl7aWYoIWUpe2NvbnNvbGUubG9nKCJBZCBjbGlja2VkIGV2ZW50OiAiK2UudG9TdHJpbmcoKSk7dmFyIGk9ZS5kYXRhLnBsYXllckhhbmRsZXMsZD1lLmRhdGEudXJsLGE9ZS5kYXRhLmlkO3ZwYWlkTmF0aXZlLmFkQ2xpY2tlZChkLGEsaSl9fWZ1bmN0aW9uIGFkQ2xpY2tlZChlLGksZCl7Y29uc29sZS5sb2coIkFkIGNsaWNrZWQiKSx2cGFpZE5hdGl2ZS5hZENsaWNrZWQoZSxpLGQpfWZ1bmN0aW9uIGFkTG9nKGUpe3ZwYWlkTmF0aXZlLmFkTG9nKGUpfWZ1bmN0aW9uIGFkRXJyb3IoZSl7dnBhaWROYXRpdmUuYWRFcnJvcihlKX1mdW5jdGlvbiBoYW5kc2hha2VWZXJzaW9uKCl7dnBhaWROYXRpdmUuaGFuZHNoYWtlVmVyc2lvbih2cGFpZC5oYW5kc2hha2VWZXJzaW9uKCIyLjAiKSl9ZnVuY3Rpb24gZ2V0QWRIZWlnaHQoKXt2cGFpZE5hdGl2ZS5zZXRBZEhlaWdodCh2cGFpZC5nZXRBZEhlaWdodCgpKX1mdW5jdGlvbiBnZXRBZExpbmVhcigpe3ZwYWlkTmF0aXZlLnNldEFkTGluZWFyKHZwYWlkLmdldEFkTGluZWFyKCkpfWZ1bmN0aW9uIGdldEFkV2lkdGgoKXt2cGFpZE5hdGl2ZS5zZXRBZFdpZHRoKHZwYWlkLmdldEFkV2lkdGgoKSl9ZnVuY3Rpb24gZ2V0QWRJY29ucygpe3ZwYWlkTmF0aXZlLnNldEFkSWNvbnModnBhaWQuZ2V0QWRJY29ucygpKX1mdW5jdGlvbiBnZXRBZFNraXBwYWJsZVN0YXRlKCl7dnBhaWROYXRpdmUuc2V0QWRTa2lwcGFibGVTdGF0ZSh2cGFpZC5nZXRBZFNraXBwYWJsZVN0YXRlKCkpfWZ1bmN0aW9uIGdldEFkUmVtYWluaW5nVGltZSgpe3ZwYWlkTmF0aXZlLnNldEFkUmVtYWluaW5nVGltZSh2cGFpZC5nZXRBZFJlbWFpbmluZ1RpbWUoKSl9ZnVuY3Rpb24gZ2V0QWREdXJhdGlvbigpe3ZwYWlkTmF0aXZlLnNldEFkRHVyYXRpb24odnBhaWQuZ2V0QWREdXJhdGlvbigpKX1mdW5jdGlvbiBnZXRBZFZvbHVtZSgpe3ZwYWlkTmF0aXZlLnNldEFkVm9sdW1lKHZwYWlkLmdldEFkVm9sdW1lKCkpfWZ1bmN0aW9uIGdldEFkQ29tcGFuaW9ucygpe3ZwYWlkTmF0aXZlLnNldEFkQ29tcGFuaW9ucyh2cGFpZC5nZXRBZENvbXBhbmlvbnMoKSl9ZnVuY3Rpb24gZ2V0QWRFeHBhbmRlZCgpe3ZwYWlkTmF0aXZlLnNldEFkRXhwYW5kZWQodnBhaWQuZ2V0QWRFeHBhbmRlZCgpKX1kb2N1bWVudC5hZGRFdmVudExpc3RlbmVyKCJET01Db250ZW50TG9hZGVkIiwgZnVuY3Rpb24oKXt3aW5kb3cudnBhaWQ9Z2V0VlBBSURBZCgpOyBzdWJzY3JpYmVWcGFpZCgpOyB3aW5kb3cudnBhaWROYXRpdmUub25Mb2FkKCk7fSk7d2lkdGg9W1dJRFRIXTsgaGVpZ2h0PVtIRUlHSFRdO29FbnZWYXJzWyJzbG90Il0gPSB3aW5kb3cuZG9jdW1lbnQuZ2V0RWxlbWVudEJ5SWQoInZpZGVvU2xvdCIpO29FbnZWYXJzWyJ2aWRlb1Nsb3QiXSA9IHdpbmRvdy5kb2N1bWVudC5nZXRFbGVtZW50QnlJZCgidmlkZW9JZCIpOzwvc2NyaXB0PjwvYm9keT48L2h0bWw+";
            String decoded = AdUtils.decodeBase64String(encodedTemplate);
            // String.replace substitutes every occurrence of a placeholder, not just the first.
            String html = decoded.replace("[MEDIA_FILE_URL]", videoWebUrl);
            // Width and height are in dp and are inserted as plain decimal integers.
            html = html.replace("[WIDTH]", String.valueOf(DisplayInfo.getScreenWidthDp(getContext())));
            html = html.replace("[HEIGHT]", String.valueOf(DisplayInfo.getScreenHeightDp(getContext())));
            // With a null base URL, the platform gives the page an about:blank origin.
            this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Posting defers the script to the UI thread and keeps calls in order. On KitKat and later it
     * goes through evaluateJavascript; older versions load a javascript: URL. The destroyed check
     * runs when the posted task executes, not when it is queued.
     */
    final void runScript(final String script) {
        this.post(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? () -> {
            evaluateJs(script);
        } : () -> {
            loadJavascriptUrl(script);
        });
    }

    // Negotiates the VPAID version and initialises the creative with the ad parameters.
    void initAd() {
        // Both scripts are posted, so the version handshake always runs before initAd. The width,
        // height and oEnvVars names used next must exist as globals on the loaded page.
        runScript("handshakeVersion();");
        // String.valueOf turns a null parameter value into the text null. The value is escaped so
        // it stays within the single-quoted literal.
        runScript("vpaid.initAd(width, height, 'normal', 0, '"
                + escapeJsString(String.valueOf(adParams.getVpaidParams())) + "', oEnvVars);");
    }

    private static String escapeJsString(final String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-' || c == ':') {
                sb.append(c);
            } else {
                // Four lowercase hex digits cover every char value, 0 to 0xffff.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void loadJavascriptUrl(String script) {
        // When the view is already destroyed, the script is dropped without notice.
        if (!this.isDestroyed()) {
            this.loadUrl("javascript:" + script);
        }

    }

    private void evaluateJs(final String script) {
        if (!this.isDestroyed()) {
            // The platform delivers the result string on the UI thread.
            this.evaluateJavascript(script, result -> {
                onJsResult(result);
            });
        }

    }

    private static void onJsResult(final String jsResult) {
    }

    // JS onLoad: the page is ready, so the creative is initialised.
    static void markPageReady(VpaidWebView w) {
        w.initAd();
    }

    // Ends the page-load stage of pollRemainingTime.
    static void cancelLoadTimeout(VpaidWebView w) {
        w.pageLoaded = true;
    }

    // AdLoaded: ends the start stage; volume reports are accepted from here.
    static void markAdLoaded(VpaidWebView w) {
        w.adLoaded = true;
    }

    // AdStarted: ends the playback stage; remaining-time polling starts.
    static void markAdStarted(VpaidWebView w) {
        w.adStarted = true;
    }

    // After a click, VpaidWebViewClient sends later navigations to the click-through.
    static void markAdClicked(VpaidWebView w) {
        w.adClicked = true;
    }

    /**
     * It is queued behind any scripts already posted, so an initAd still pending runs first.
     */
    protected final void stopAd() {
        this.runScript("vpaid.stopAd();");
    }

    // Polls the remaining time once the ad runs; otherwise counts down the timeout of the current stage.
    protected void pollRemainingTime() {
        // Checking adStarted first means that once the ad runs, the other flags and counters are
        // ignored. Otherwise the first unmet stage is counted down: the page load, then adLoaded,
        // then adStarted.
        if (adStarted) {
            runScript("getAdRemainingTime();");
        } else if (!pageLoaded) {
            // Each stage has its own counter, so time spent in one stage does not use up the
            // budget of the next.
            --loadTimeout;
            if (loadTimeout < 0) {
                listener.onError();
            }
        } else if (!adLoaded) {
            // Example: if the page loads after 3 calls, loadTimeout stays at 7 and startTimeout
            // starts counting from 10.
            --startTimeout;
            if (startTimeout < 0) {
                listener.onError();
            }
        } else {
            // Only the still-pending stage is decremented; counters of stages already passed keep
            // their final values.
            --playbackTimeout;
            if (playbackTimeout < 0) {
                listener.onError();
            }
        }

    }
}
