package com.cysalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cysalor.AirnowBanner;
import com.cysalor.internal.util.AdContainer;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * The example's runner: starts the ad-server stand-in, points the SDK at it, hosts the app's
 * activity under Robolectric and does what the person would. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub server = Host.startAdServer();

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true);
        ExampleActivity app = controller.get();

        System.out.println("== inline banner");
        Host.waitUntil(() -> app.bannerListener.events.contains("onAdOpened"));
        printRequest(server.requests.stream().filter(r -> "banner".equals(r.get("placement_name"))).findFirst().get());
        AirnowBanner banner = app.banner;
        System.out.println("banner size: " + banner.getAdWidth() + "x" + banner.getAdHeight());
        useBanner(server, banner, app.bannerListener, "banner");
        banner.load();

        System.out.println("== app banner");
        Host.waitUntil(() -> app.appBannerListener.events.contains("onAdOpened"));
        // The app banner lies in its own layout, added over the activity's content.
        ViewGroup content = app.findViewById(android.R.id.content);
        AdContainer appBannerView = (AdContainer) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        useBanner(server, appBannerView, app.appBannerListener, "appbanner");
        app.appBanner.load();

        controller.pause().stop().destroy();
        server.stop();
    }

    /** Sees the impression, closes the banner after its delay, then clicks the next creative. */
    private static void useBanner(AdServerStub server, AdContainer container, PrintingListener listener,
                                  String name) throws Exception {
        if (Host.find(container, WebView.class) == null) {
            // The ad came while the window had no focus yet: the SDK looks again after 10 s.
            Host.advance(10000);
        }
        Host.finishPage(Host.find(container, WebView.class));
        server.awaitHit("/track/" + name + "/impression", 5000);

        Host.advance(2500);
        Host.find(container, ImageView.class).performClick();
        Host.waitUntil(() -> listener.events.contains("onAdClosed"));

        Host.advance(45000);
        Host.waitUntil(() -> listener.events.lastIndexOf("onAdOpened") > listener.events.indexOf("onAdClosed"));
        WebView webView = Host.find(container, WebView.class);
        Host.finishPage(webView);
        Host.tapLink(webView, server.url() + "/landing/" + name);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started: " + intent.getAction() + " " + intent.getData());
        server.awaitHit("/track/" + name + "/click", 5000);
    }

    private static void printRequest(Map<String, String> form) {
        for (String key : List.of("APIKEY", "appId", "gdprStatus", "do_not_sell", "is_child_directed", "optout",
                "verification", "placement_name")) {
            System.out.println("request " + key + "=" + form.get(key));
        }
    }
}
