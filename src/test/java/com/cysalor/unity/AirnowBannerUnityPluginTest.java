/*
 * Drives AirnowBannerUnityPlugin through the UnityPlayer stub and the local ad server. It requests
 * a 320x50 banner at position codes 0, 1 and 2 and checks where each one is laid out. It also
 * hides and shows the banner, and taps a link to produce a click-tracking hit. The full sequence
 * of AirnowManager messages is compared exactly.
 */
package com.cysalor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysalor.AirnowBanner;
import com.cysalor.example.Host;
import com.unity3d.player.UnityPlayer;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowBannerUnityPluginTest {
    /**
     * Expected message texts; the loaded event carries the unit name followed by width and height
     * as strings.
     */
    private static final String LOADED = "AirnowManager.EmitBannerLoadedEvent([\"unit\",\"320\",\"50\"])";
    private static final String OPENED = "AirnowManager.EmitBannerOpenedEvent([\"unit\"])";
    private static final String CLOSED = "AirnowManager.EmitBannerClosedEvent([\"unit\"])";

    private Activity activity;
    /**
     * Created once, so every request after a destroyBanner call goes through the same plugin
     * instance.
     */
    private final AirnowBannerUnityPlugin plugin = new AirnowBannerUnityPlugin("unit", "banner");

    @Test
    public void bannerIsLaidOutHiddenDestroyedAndRequestedAgain() throws Exception {
        AdServerStub server = Host.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // The plugins receive no activity as an argument; this static field is where the test
        // supplies it before initializeSdk.
        UnityPlayer.currentActivity = activity;
        AirnowUnityPlugin.initializeSdk("unity-key", "unity-app");

        AirnowBanner banner = request(0);
        View screen = activity.findViewById(android.R.id.content);
        // Position 0 is expected at the top-left corner at the full requested size.
        assertEquals(List.of(0, 0, 320, 50), List.of(banner.getLeft(), banner.getTop(), banner.getWidth(), banner.getHeight()));

        plugin.hideBanner(true);
        assertEquals(View.GONE, banner.getVisibility());
        plugin.hideBanner(false);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Page loading is finished before the tap; the tap on the landing URL must then cause a
        // GET containing /track/banner/click within 5 s.
        Host.finishPage(Host.find(banner, WebView.class));
        Host.tapLink(Host.find(banner, WebView.class), server.url() + "/landing/banner");
        assertTrue(server.awaitHit("/track/banner/click", 5000));
        plugin.destroyBanner();
        // After destroyBanner the expected order is loaded, opened, clicked, leave application,
        // completed, closed.
        assertEquals(List.of(LOADED, OPENED, "AirnowManager.EmitBannerClickedEvent([\"unit\"])",
                "AirnowManager.EmitBannerLeaveApplicationEvent([\"unit\"])",
                "AirnowManager.EmitBannerCompletedEvent([\"unit\"])", CLOSED), UnityPlayer.messages);
        banner = request(1);
        // Position 1 centres the banner vertically; for example, a content height of 470 with a
        // height of 50 gives a top of (470 − 50) / 2 = 210.
        assertEquals((screen.getHeight() - banner.getHeight()) / 2, banner.getTop());
        plugin.destroyBanner();
        banner = request(2);
        // Position 2 sits at the bottom: the same numbers give 470 − 50 = 420.
        assertEquals(screen.getHeight() - banner.getHeight(), banner.getTop());
        assertEquals(3, server.requests.size());
        server.stop();
    }

    /** Requests a banner at the position, waits for it and returns its laid-out view. */
    private AirnowBanner request(int position) {
        // Cleared so that the assertion below sees only the messages of this request.
        UnityPlayer.messages.clear();
        plugin.requestBanner(320, 50, position);
        Host.waitUntil(() -> UnityPlayer.messages.contains(OPENED));
        assertEquals(List.of(LOADED, OPENED), UnityPlayer.messages);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The plugin's layout is taken to be the last child added to the content view, with the
        // banner as its first child.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        Host.advance(100);
        return (AirnowBanner) layout.getChildAt(0);
    }
}
