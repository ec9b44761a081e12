/*
 * Runs an app banner against the local ad server from load to close, then checks that a second
 * load is refused. It checks that the banner sits over the activity content aligned to the bottom,
 * that finishing the page and tapping the close button each hit a tracking URL, and that listener
 * events arrive in an exact order.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysalor.example.Host;
import com.cysalor.example.PrintingListener;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowAppBannerTest {

    @Test
    public void appBannerLiesAtTheBottomTracksItsImpressionAndCloses() throws Exception {
        AdServerStub server = Host.startAdServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        AirnowSdk.init(activity, "test-key", "test-app");
        PrintingListener listener = new PrintingListener("app banner");
        AirnowAppBanner appBanner = new AirnowAppBanner(activity);
        appBanner.setPlacementName("appbanner");
        appBanner.setBannerAdListener(listener);
        appBanner.load();
        Host.waitUntil(() -> listener.events.contains("onAdOpened"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's layout is the last child added to the content view, and the placement rules
        // are on that layout's first child.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        int[] rules = ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        WebView webView = Host.find(layout, WebView.class);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("App banner ad"));

        Host.finishPage(webView);
        assertTrue(server.awaitHit("/track/appbanner?event=37", 5000));
        // Scheduler time is moved forward 2.5 s before the tap; the banner tests show the close
        // button ignores taps before that delay.
        Host.advance(2500);
        Host.find(layout, ImageView.class).performClick();
        assertTrue(server.awaitHit("/track/appbanner?event=72", 5000));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClosed", "onAdCompleted"), listener.events);

        // A second load on the same object fails at once, adding a fifth event instead of loading
        // again.
        appBanner.load();
        assertEquals("onAdLoadFailure Ad already active", listener.events.get(4));
        server.stop();
    }
}
