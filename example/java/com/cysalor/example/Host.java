/*
 * Stands in for the Android device and the user where Robolectric does not. It points the SDK's
 * static endpoint fields at the stub and fakes a Wi-Fi connection, and it drives the main looper
 * either by polling in wall-clock time or by simulated time. It also searches view trees, launches
 * the last requested activity in the matching orientation, and calls the web view client and
 * JavaScript interfaces that the SDK registered. All methods are static and act on Robolectric's
 * shared application and main looper, so they run on the test thread.
 */
package com.cysalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysalor.internal.util.http.HttpClient;
import com.cysalor.internal.util2.NetworkUtils;

import adserver.AdServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
        // The base URL is stored Base64-encoded, and NO_WRAP keeps line breaks out of the
        // encoding.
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
        // The 20 s limit is on the wall clock, not the looper's clock, because the SDK's own
        // threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each turn runs the main-looper tasks now due, then sleeps 10 ms to give the SDK's
            // threads time.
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
        // Moves the looper clock forward and runs each task that falls due along the way, such as
        // a postDelayed retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view of the type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // A null result casts to null.
        return type.cast(find(root, type::isInstance));
    }

    private static View find(View root, Predicate<View> wanted) {
        // Pre-order: the root is tested before its children, so a matching root returns itself.
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Android starts the activity that the app asked for last, as it would on a device held
     * upright; when the activity asks for landscape, the device turns.
     */
    public static <T extends Activity> T launch(Class<T> type) {
        // Every launch starts with the device upright, whatever the previous ad left.
        RuntimeEnvironment.setQualifiers("+port");
        // Takes the next started intent off Robolectric's queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        int requested = controller.get().getRequestedOrientation();
        // Only these two landscape values turn the device, and any other request leaves it
        // upright.
        if (requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            // configurationChange applies the new qualifiers to the running activity.
            controller.configurationChange();
        }
        controller.windowFocusChanged(true);
        waitUntil(() -> true);
        return controller.get();
    }

    /** The device plays the video to its end, reporting its position every half second. */
    public static void playVideo(VideoView video, int durationMillis) {
        // Positions run 0, 500 and so on up to durationMillis inclusive: for 10000 that is 21
        // seeks and 10.5 s of looper time.
        for (int position = 0; position <= durationMillis; position += 500) {
            video.seekTo(position);
            advance(500);
        }
        // Completion is raised by hand with a null player, so the SDK's listener gets no
        // MediaPlayer.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /**
     * The page's script calls a method of the JavaScript interface that the SDK registered under
     * the name; Robolectric runs no script itself.
     */
    public static void callJs(WebView webView, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // getMethods lists public methods only, and the first one with the right name and argument
        // count is invoked without checking argument types.
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                // 20 ms pass so that work the bridge posted to the main looper runs.
                advance(20);
                return;
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The first text view under root whose text starts with the given text, or null. */
    public static TextView findText(View root, String text) {
        // Matches by prefix, so "Reward in" finds a countdown whatever its number.
        return (TextView) find(root, view -> view instanceof TextView
                && ((TextView) view).getText().toString().startsWith(text));
    }

    /** The page of the web view has finished loading. */
    public static void finishPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
    }

    /**
     * The person taps the web view on a link to url, and the page navigates there. Robolectric
     * gives web views no size, so no hit test finds them: the tap goes to the web view's parent
     * and to the web view, as Android would pass it down.
     */
    public static void tapLink(WebView webView, String url) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One event at (1, 1) with zero times serves both the parent and the web view, and it
            // is recycled after both dispatches.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
            ((View) webView.getParent()).dispatchTouchEvent(event);
            webView.dispatchTouchEvent(event);
            event.recycle();
        }
        // The String form of shouldOverrideUrlLoading is called after the touch, so the client
        // sees a navigation that follows a tap.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
