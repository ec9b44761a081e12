/*
 * Tests the full-screen interstitial against the local ad server with HTML, VAST video and VPAID
 * creatives. The tests cover impression and click tracking, the guard on show, the VAST wrapper
 * chain and the media cache, end card taps, VPAID events and timeout, VAST error codes and no
 * fill. Listener events are compared as ordered lists, and each test checks that the ad activity
 * finishes where that applies.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cysalor.example.Host;
import com.cysalor.example.PrintingListener;
import com.cysalor.internal.ads.types.container.EndCardWebView;
import com.cysalor.internal.util.ApvCache;

import adserver.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowInterstitialTest {
    private AdServerStub server;
    private Activity activity;
    private final PrintingListener listener = new PrintingListener("interstitial");

    @Before
    public void setUp() throws Exception {
        server = Host.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowSdk.init(activity, "test-key", "test-app");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AirnowInterstitial load(String placement) {
        AirnowInterstitial interstitial = new AirnowInterstitial(activity, placement);
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        // Any first event ends the wait, success or failure, so each test then asserts which one
        // arrived.
        Host.waitUntil(() -> !listener.events.isEmpty());
        return interstitial;
    }

    private Activity show(AirnowInterstitial interstitial) {
        interstitial.show();
        // Robolectric only records the intent started by show, so the ad activity is launched here
        // explicitly before waiting for onAdOpened.
        Activity shown = Host.launch(AirnowActivity.class);
        Host.waitUntil(() -> listener.events.contains("onAdOpened"));
        return shown;
    }

    @Test
    public void htmlInterstitialShowsTracksAndOpensAClick() throws Exception {
        AirnowInterstitial interstitial = load("interstitial");
        assertEquals(List.of("onAdLoadSuccess"), listener.events);
        assertTrue(interstitial.isLoaded());

        Activity shown = show(interstitial);
        WebView page = Host.find(shown.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Interstitial ad"));
        Host.finishPage(page);
        assertTrue(server.awaitHit("/track/interstitial/impression", 5000));
        assertTrue(server.awaitHit("/track/interstitial?event=43", 5000));

        Host.tapLink(page, server.url() + "/landing/interstitial");
        // The click intent is read from the application's shadow rather than the host activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "/landing/interstitial", intent.getDataString());
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClicked", "onAdLeaveApplication", "onAdCompleted"),
                listener.events);
        assertTrue(server.awaitHit("/track/interstitial/click", 5000));
        // After a click the interstitial finishes its activity and still reports onAdCompleted.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void showStartsNothingBeforeALoadOrTwice() {
        AirnowInterstitial interstitial = new AirnowInterstitial(activity, "interstitial");
        // show before any load starts no activity.
        interstitial.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        interstitial = load("interstitial");
        Activity shown = show(interstitial);
        // After one show the ad is no longer loaded, so a second show starts nothing.
        assertFalse(interstitial.isLoaded());
        interstitial.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The back press dismisses the ad, which gives onAdClosed and finishes the activity.
        shown.onBackPressed();
        Host.waitUntil(() -> listener.events.contains("onAdClosed"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void vastVideoPlaysThroughWrapperTracksAndShowsItsEndCard() throws Exception {
        AirnowInterstitial interstitial = load("video");
        assertEquals(List.of("onAdLoadSuccess"), listener.events);
        // The inline VAST document is fetched before the media file, and both are fetched during
        // load, before onAdLoadSuccess.
        assertTrue(server.hits.indexOf("/vast/inline.xml") < server.hits.indexOf("/media/video.mp4"));
        String[] cached = new File(ApvCache.apvDir).list();
        // Cached media files are named with ten lower-case letters plus .mp4, for example
        // abcdefghij.mp4, and every file in the cache directory follows that pattern.
        assertTrue(cached.length > 0 && Arrays.stream(cached).allMatch(name -> name.matches("[a-z]{10}\\.mp4")));

        Activity shown = show(interstitial);
        // The video ad switches the activity to landscape.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, shown.getResources().getConfiguration().orientation);
        // The impression URLs of both the wrapper and the inline ad are pinged.
        assertTrue(server.awaitHit("/track/wrapper/impression", 5000));
        assertTrue(server.awaitHit("/track/video/impression", 5000));
        // Playing the 10 s video through fires every quartile URL, complete, and the end card's
        // own tracking event, and leaves the end card WebView showing.
        Host.playVideo(Host.find(shown.getWindow().getDecorView(), VideoView.class), 10000);
        for (String event : List.of("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "endcard")) {
            assertTrue(event, server.awaitHit("/track/video/" + event, 5000));
        }
        assertTrue(Host.find(shown.getWindow().getDecorView(), WebView.class) != null);

        // The end card's X control is tapped after 1 s, which counts as a close, not a click.
        Host.advance(1000);
        Host.findText(shown.getWindow().getDecorView(), "X").performClick();
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClosed", "onAdCompleted"), listener.events);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void endCardTapOpensItsClickThroughThroughTheTrackUrl() throws Exception {
        Activity shown = show(load("video"));
        Host.playVideo(Host.find(shown.getWindow().getDecorView(), VideoView.class), 10000);
        Host.advance(1000);
        // A single touch-down at (1,1) on the end card counts as a click; no up event is sent.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        Host.find(shown.getWindow().getDecorView(), EndCardWebView.class).dispatchTouchEvent(down);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click-through opens the tracking URL with src=sdk and the URL-encoded landing URL as
        // rurl, not the landing URL directly.
        assertEquals(server.url() + "/track/video/endcard-click?src=sdk&rurl="
                + URLEncoder.encode(server.url() + "/landing/endcard", "UTF-8"), intent.getDataString());
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClicked", "onAdLeaveApplication", "onAdCompleted"),
                listener.events);
    }

    @Test
    public void vpaidCreativeRunsOnTheEventsOfItsPage() throws Exception {
        Activity shown = show(load("vpaid"));
        WebView vpaid = Host.find(shown.getWindow().getDecorView(), WebView.class);
        // The VPAID page loads its creative script from the server, and the WebView has file
        // access and universal access from file URLs turned off.
        assertTrue(shadowOf(vpaid).getLastLoadDataWithBaseURL().data.contains(server.url() + "/media/vpaid.js"));
        assertFalse(vpaid.getSettings().getAllowFileAccess());
        assertFalse(vpaid.getSettings().getAllowUniversalAccessFromFileURLs());

        // The test plays the creative's side of the bridge: onLoad first, then each VPAID event by
        // name through vpaidNative.
        Host.callJs(vpaid, "vpaidNative", "onLoad");
        for (String event : List.of("AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdVideoMidpoint")) {
            Host.callJs(vpaid, "vpaidNative", "eventReceived", event);
        }
        assertTrue(server.awaitHit("/track/vpaid/impression", 5000));
        assertTrue(server.awaitHit("/track/vpaid/midpoint", 5000));
        // AdUserClose ends the ad as a close, and complete tracking is never fired.
        Host.callJs(vpaid, "vpaidNative", "eventReceived", "AdUserClose");
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClosed", "onAdCompleted"), listener.events);
        assertFalse(server.hits.contains("/track/vpaid/complete"));
    }

    @Test
    public void vpaidCreativeThatLoadsButNeverStartsTimesOut() throws Exception {
        Activity shown = show(load("vpaid"));
        WebView vpaid = Host.find(shown.getWindow().getDecorView(), WebView.class);
        Host.callJs(vpaid, "vpaidNative", "onLoad");
        Host.callJs(vpaid, "vpaidNative", "eventReceived", "AdLoaded");
        // AdLoaded without AdStarted, followed by 6 s, makes the ad give up with onAdShowFailure
        // Internal error and finish its activity.
        Host.advance(6000);
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdShowFailure Internal error", "onAdCompleted"),
                listener.events);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void vastErrorsFillTheErrorCodeAndFailTheLoad() throws Exception {
        load("badmedia");
        // Media that cannot be prepared fails the load and pings the VAST error URL with code 401.
        assertEquals(List.of("onAdLoadFailure Creative prepare failed"), listener.events);
        assertTrue(server.awaitHit("/track/badmedia/error?code=401", 5000));

        listener.events.clear();
        load("wrapperloop");
        assertEquals(List.of("onAdLoadFailure No fill"), listener.events);
        // The looping wrapper document is fetched exactly twice before the load stops with No fill
        // and reports code 302.
        assertTrue(server.awaitHit("/track/wrapperloop/error?code=302", 5000));
        assertEquals(2, server.hits.stream().filter(hit -> hit.equals("/vast/wrapperloop.xml")).count());
    }

    @Test
    public void noFillReachesLoadFailure() {
        // An unknown placement gets no ad and reports No fill.
        load("unknown");
        assertEquals(List.of("onAdLoadFailure No fill"), listener.events);
    }
}
