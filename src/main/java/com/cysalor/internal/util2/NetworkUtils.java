package com.cysalor.internal.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Network utility functions.
 */
public final class NetworkUtils {
    /** Host and port that canReachInternet connects to; read on every check. */
    public static String reachabilityHost = "8.8.8.8";
    public static int reachabilityPort = 53;

    /**
     * Soft reference so the cached manager can be reclaimed under memory pressure;
     * isNetworkAvailable fetches it again once cleared.
     */
    private static SoftReference<ConnectivityManager> connectivityRef =
            new SoftReference<ConnectivityManager>(null);
    /**
     * Filled by getWebViewUserAgent and only read by getUserAgent, so getUserAgent falls back
     * until the first WebView lookup has run.
     */
    private static String cachedUserAgent;

    /**
     * Returns user agent string of the WebView and caches it.
     *
     * @param ctx  Application context.
     */
    public static String getWebViewUserAgent(@NonNull Context ctx) {
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }
        String userAgent;
        // WebSettings.getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1), so older
        // versions read the agent through reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Read the user agent through the hidden WebSettingsClassic class.
            try {
                Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
                Class<?> webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
                Constructor<?> constructor = webSettingsClassicClass.getDeclaredConstructor(Context.class, webViewClassicClass);
                constructor.setAccessible(true);
                Object webView = constructor.newInstance(ctx, null);
                Method getUserAgentStringMethod = webSettingsClassicClass.getMethod("getUserAgentString");
                cachedUserAgent = (String) getUserAgentStringMethod.invoke(webView);
                return cachedUserAgent;
            } catch (Exception e) {
                    // Any reflection failure falls back to the http.agent property; a null result
                    // leaves the cache empty, so the next call tries again.
                    userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = WebSettings.getDefaultUserAgent(ctx);
        }
        cachedUserAgent = userAgent;
        return cachedUserAgent;
    }

    /**
     * Returns the cached user agent, or else the http.agent system property.
     */
    public static String getUserAgent() {
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }
        // System.getProperty may throw SecurityException, in which case "unknown" is returned.
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns `true` if network available.
     *
     * @param ctx Context.
     * @return Network state.
     */
    public static boolean isNetworkAvailable(@NonNull Context ctx) {
        boolean connected;

        ConnectivityManager connectivity = connectivityRef.get();
        if (connectivity == null) {
            connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityRef = new SoftReference<ConnectivityManager>(connectivity);
        }

        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } else {
            connected = false;
        }

        // Both checks must pass: an active connected network and a TCP connect to a public DNS
        // host, which blocks for up to 2 seconds and must not run on the main thread.
        return (connected && canReachInternet());
    }

    /**
     * Try to open socket to the reachability host, by default the Google public DNS server, to guess that the internet is available.
     *
     * @return The state of network connectivity.
     */
    private static boolean canReachInternet() {
        try {
            // Tags this thread's socket traffic in TrafficStats, keyed by the thread's hash code.
            TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
            try (Socket sock = new Socket()) {
                SocketAddress socketAddress = new InetSocketAddress(reachabilityHost, reachabilityPort);
                // Timeout is 2000 ms; any IOException, timeout included, counts as unreachable.
                sock.connect(socketAddress, 2000);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
