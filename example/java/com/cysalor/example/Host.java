package com.cysalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysalor.internal.util.http.HttpClient;
import com.cysalor.internal.util2.NetworkUtils;

import adserver.AdServerStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's part where Robolectric does not: it runs the main looper while the SDK
 * works on its own threads, lets time pass, finishes pages and taps links in web views (whose
 * pages Robolectric does not load), through the web view client the SDK set.
 */
public final class Host {

    /**
     * Starts the ad-server stand-in and points the SDK at it: the ad requests through
     * HttpClient.baseUrlEncoded, the reachability check through its host and port. The device is
     * on Wi-Fi.
     */
    public static AdServerStub startAdServer() throws IOException {
        AdServerStub server = new AdServerStub();
        HttpClient.baseUrlEncoded = Base64.encodeToString(server.url().getBytes(), Base64.NO_WRAP);
        NetworkUtils.reachabilityHost = "127.0.0.1";
        NetworkUtils.reachabilityPort = server.port();
        connectWifi();
        return server;
    }

    /** The device is on a connected Wi-Fi network, as a real one reports it. */
    private static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric leaves the type name that a device always reports unset.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the given time pass on the main looper. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view of the type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the web view has finished loading. */
    public static void finishPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
    }

    /** The person taps the web view on a link to url, and the page navigates there. */
    public static void tapLink(WebView webView, String url) {
        int[] at = new int[2];
        webView.getLocationInWindow(at);
        float x = at[0] + webView.getWidth() / 2f;
        float y = at[1] + webView.getHeight() / 2f;
        View root = webView.getRootView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
