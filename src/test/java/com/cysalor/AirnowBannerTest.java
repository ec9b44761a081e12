/*
 * Tests the inline banner against the local ad server: display and tracking, clicks, the close
 * delay, refresh, refusal of a second load, failures with retry, retry timing after screen off,
 * and destroy. Each test gets a fresh server and activity, and the listener records events in
 * order for comparison as whole lists.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cysalor.example.Host;
import com.cysalor.example.PrintingListener;

import adserver.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowBannerTest {
    private AdServerStub server;
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test, so recorded events never carry over between
     * tests.
     */
    private final PrintingListener listener = new PrintingListener("banner");

    @Before
    public void setUp() throws Exception {
        server = Host.startAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AirnowSdk.init(activity, "test-key", "test-app");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AirnowBanner load(String placement) {
        AirnowBanner banner = new AirnowBanner(activity);
        activity.setContentView(banner);
        banner.setPlacementName(placement);
        banner.setBannerAdListener(listener);
        banner.load();
        // The helper places the banner as the activity content and waits for either outcome, so it
        // serves both fill and no-fill tests; a failure is found by joining all events and
        // searching the text.
        Host.waitUntil(() -> listener.events.contains("onAdOpened") || String.join(" ", listener.events).contains("Failure"));
        return banner;
    }

    @Test
    public void bannerShowsItsCreativeTracksTheImpressionAndOpensAClick() throws Exception {
        AirnowBanner banner = load("banner");
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened"), listener.events);
        assertEquals(320, banner.getAdWidth());
        assertEquals(50, banner.getAdHeight());
        WebView webView = Host.find(banner, WebView.class);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Inline banner ad"));

        Host.finishPage(webView);
        assertTrue(server.awaitHit("/track/banner?event=14", 5000));
        assertTrue(server.awaitHit("/track/banner/impression", 5000));

        // A link tap should open the exact landing URL through an ACTION_VIEW intent and fire both
        // the click tracking URL and the click beacon.
        Host.tapLink(webView, server.url() + "/landing/banner");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "/landing/banner", intent.getDataString());
        assertTrue(server.awaitHit("/track/banner/click", 5000));
        assertTrue(server.awaitHit("/beacon/banner/click", 5000));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClicked", "onAdLeaveApplication", "onAdCompleted"),
                listener.events);
    }

    @Test
    public void closeButtonWorksOnlyAfterItsDelay() {
        AirnowBanner banner = load("banner");
        // After 1 s the close tap is ignored; after 2.5 s in total it closes and removes the
        // WebView, so the close delay lies between those two times.
        Host.advance(1000);
        Host.find(banner, ImageView.class).performClick();
        assertFalse(listener.events.contains("onAdClosed"));

        Host.advance(1500);
        Host.find(banner, ImageView.class).performClick();
        assertTrue(listener.events.contains("onAdClosed"));
        assertNull(Host.find(banner, WebView.class));
    }

    @Test
    public void bannerRefreshesAfterItsRefreshTime() {
        load("banner");
        // After 30 s the refresh repeats the whole load cycle, giving a second success and open
        // pair and a second ad request.
        Host.advance(30000);
        Host.waitUntil(() -> listener.events.size() == 4);
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdLoadSuccess", "onAdOpened"), listener.events);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void secondLoadReportsAdAlreadyActive() {
        AirnowBanner banner = load("banner");
        banner.load();
        assertEquals("onAdLoadFailure Ad already active", listener.events.get(2));
    }

    @Test
    public void noFillAndServerErrorReachLoadFailureAndRetryAfter45Seconds() throws Exception {
        load("unknown");
        // A no-fill does not stop the banner: it requests again after 45 s, shown by the second
        // server request and the second event.
        assertEquals(List.of("onAdLoadFailure No fill"), listener.events);
        Host.advance(45000);
        Host.waitUntil(() -> listener.events.size() == 2);
        assertEquals(2, server.requests.size());

        listener.events.clear();
        load("broken");
        assertTrue(listener.events.get(0), listener.events.get(0).contains("HTTP response code: 500"));
    }

    @Test
    public void timeHiddenAfterTheScreenGoesOffDoesNotHastenTheRetry() throws Exception {
        AirnowBanner banner = load("unknown");
        // Timeline: 10 s pass, the screen goes off, and 30 s pass while it is off; the window
        // hides and reappears and 2 s more pass. Those 42 s send no retry, because time after
        // screen off is not counted. After 33 s more, 10 + 2 + 33 = 45 counted seconds have passed
        // and the retry arrives.
        Host.advance(10000);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.advance(30000);
        banner.onWindowVisibilityChanged(View.GONE);
        banner.onWindowVisibilityChanged(View.VISIBLE);
        Host.advance(2000);
        // A real sleep gives any background request time to reach the server before the request
        // count is checked.
        Thread.sleep(1000);
        assertEquals(1, server.requests.size());
        Host.advance(33000);
        Host.waitUntil(() -> listener.events.size() == 2);
        assertEquals(2, server.requests.size());
    }

    @Test
    public void destroyClosesTheAdAndStopsRefreshing() {
        AirnowBanner banner = load("banner");
        // destroy reports onAdClosed at once; a minute later only the first request exists, so
        // refreshing has stopped.
        banner.destroy();
        assertEquals("onAdClosed", listener.events.get(2));
        Host.advance(60000);
        assertEquals(1, server.requests.size());
        assertNull(Host.find(banner, WebView.class));
    }
}
