/*
 * Drives the example app end to end under Robolectric against a local ad-server stub. It starts
 * the stub, builds the activity with window focus, then walks through each ad type in turn,
 * waiting on listener events and on tracking hits at the stub. Between steps it plays the user's
 * and the device's part through Host: finishing pages, tapping links, clicking close buttons,
 * playing video and firing VPAID events. Each section prints what it saw, so the output is the
 * example's record. State carries over from one section to the next, and the listener event lists
 * are cleared before a fresh load.
 */
package com.cysalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.AirnowActivity;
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

        // Window focus is given right after setup, and useBanner handles an ad that arrived before
        // it.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true);
        ExampleActivity app = controller.get();

        System.out.println("== inline banner");
        Host.waitUntil(() -> app.bannerListener.events.contains("onAdOpened"));
        // Prints the form fields of the first request whose placement_name is banner, and get
        // throws if the stub saw no such request.
        printRequest(server.requests.stream().filter(r -> "banner".equals(r.get("placement_name"))).findFirst().get());
        AirnowBanner banner = app.banner;
        System.out.println("banner size: " + banner.getAdWidth() + "x" + banner.getAdHeight());
        useBanner(server, banner, app.bannerListener, "banner");
        banner.load();

        System.out.println("== app banner");
        Host.waitUntil(() -> app.appBannerListener.events.contains("onAdOpened"));
        // The app banner lies in its own layout, added over the activity's content.
        ViewGroup content = app.findViewById(android.R.id.content);
        // Child 0 of the content frame is the activity's own layout and child 1 is the app
        // banner's layout, whose first view is the ad container.
        AdContainer appBannerView = (AdContainer) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        useBanner(server, appBannerView, app.appBannerListener, "appbanner");
        app.appBanner.load();

        System.out.println("== HTML interstitial");
        app.loadInterstitial("interstitial");
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdLoadSuccess"));
        app.onBreak();
        // onBreak only asks Android to start the ad activity, and launch builds it from the last
        // started intent.
        AirnowActivity shown = Host.launch(AirnowActivity.class);
        WebView page = Host.find(shown.getWindow().getDecorView(), WebView.class);
        Host.finishPage(page);
        server.awaitHit("/track/interstitial/impression", 5000);
        // The tap lands on a link to the stub's landing page, printIntent shows the activity
        // started for it, and the stub then sees the click hit.
        Host.tapLink(page, server.url() + "/landing/interstitial");
        printIntent();
        server.awaitHit("/track/interstitial/click", 5000);
        System.out.println("finished: " + shown.isFinishing());

        // Cleared so the wait below sees this load's success, not the previous one.
        app.interstitialListener.events.clear();
        app.loadInterstitial("interstitial");
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdLoadSuccess"));
        app.onBreak();
        shown = Host.launch(AirnowActivity.class);
        // The first ImageView in the ad activity is clicked as its close button, and the run then
        // waits for onAdClosed.
        Host.find(shown.getWindow().getDecorView(), ImageView.class).performClick();
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdClosed"));
        System.out.println("finished: " + shown.isFinishing());

        System.out.println("== VAST video interstitial (through a wrapper)");
        app.interstitialListener.events.clear();
        app.loadInterstitial("video");
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdLoadSuccess"));
        app.onBreak();
        shown = Host.launch(AirnowActivity.class);
        // Printed after launch, which turns the device to landscape when the ad activity asks for
        // it.
        System.out.println("orientation: " + shown.getResources().getConfiguration().orientation);
        Host.playVideo(Host.find(shown.getWindow().getDecorView(), VideoView.class), 10000);
        server.awaitHit("/track/video/complete", 5000);
        // True when a web view, the end card, sits under the decor view after the video completes.
        System.out.println("end card shown: " + (Host.find(shown.getWindow().getDecorView(), WebView.class) != null));
        // One second passes before the close button, shown as the text X when no icon file loads,
        // is looked up.
        Host.advance(1000);
        Host.findText(shown.getWindow().getDecorView(), "X").performClick();
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdClosed"));
        System.out.println("finished: " + shown.isFinishing() + ", orientation asked back: " + shown.getRequestedOrientation());

        System.out.println("== VPAID interstitial");
        app.interstitialListener.events.clear();
        app.loadInterstitial("vpaid");
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdLoadSuccess"));
        app.onBreak();
        shown = Host.launch(AirnowActivity.class);
        WebView vpaid = Host.find(shown.getWindow().getDecorView(), WebView.class);
        // A VPAID ad sets its page as data with a base URL, so a non-null last load shows the page
        // was set.
        System.out.println("VPAID page: " + (shadowOf(vpaid).getLastLoadDataWithBaseURL() != null));
        Host.callJs(vpaid, "vpaidNative", "onLoad");
        // The events are fed in the order a VPAID creative sends them, from load to complete, and
        // each call advances the looper 20 ms.
        for (String event : new String[] {"AdLoaded", "AdStarted", "AdImpression", "AdVideoStart",
                "AdVideoFirstQuartile", "AdVideoMidpoint", "AdVideoThirdQuartile", "AdVideoComplete"}) {
            Host.callJs(vpaid, "vpaidNative", "eventReceived", event);
        }
        Host.waitUntil(() -> app.interstitialListener.events.contains("onAdClosed"));
        server.awaitHit("/track/vpaid/complete", 5000);
        System.out.println("finished: " + shown.isFinishing());

        System.out.println("== rewarded video");
        app.loadRewarded("rewarded");
        // Any event ends the wait, a load failure as well as a success.
        Host.waitUntil(() -> !app.rewardedListener.events.isEmpty());
        // The last request the stub saw is taken as the rewarded request.
        System.out.println("request rewarded_user_id=" + server.requests.get(server.requests.size() - 1).get("rewarded_user_id"));
        app.onWatchForReward();
        shown = Host.launch(AirnowActivity.class);
        VideoView video = Host.find(shown.getWindow().getDecorView(), VideoView.class);
        // Seeks to 1 s and lets half a second pass so the Reward in countdown updates before it is
        // printed.
        video.seekTo(1000);
        Host.advance(500);
        System.out.println("on screen: " + Host.findText(shown.getWindow().getDecorView(), "Reward in").getText());
        Host.playVideo(video, 10000);
        Host.waitUntil(() -> app.rewardedListener.events.contains("onAdClosed"));
        server.awaitHit("/track/rewarded/complete", 5000);
        System.out.println("finished: " + shown.isFinishing() + ", orientation asked back: " + shown.getRequestedOrientation());
        // After the show this prints the offer again and calls show only if isLoaded.
        app.onWatchForReward();

        System.out.println("== VPAID rewarded video");
        // Cleared so the wait below ends only on this ad's first event.
        app.rewardedListener.events.clear();
        app.loadRewarded("rewarded-vpaid");
        Host.waitUntil(() -> !app.rewardedListener.events.isEmpty());
        app.onWatchForReward();
        shown = Host.launch(AirnowActivity.class);
        vpaid = Host.find(shown.getWindow().getDecorView(), WebView.class);
        Host.callJs(vpaid, "vpaidNative", "onLoad");
        for (String event : new String[] {"AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdVideoComplete"}) {
            Host.callJs(vpaid, "vpaidNative", "eventReceived", event);
        }
        Host.waitUntil(() -> app.rewardedListener.events.contains("onAdClosed"));
        server.awaitHit("/track/rewarded-vpaid/complete", 5000);
        System.out.println("finished: " + shown.isFinishing());

        // The activity is taken down before the stub stops.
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

        // 2.5 s pass before the close button is looked for, covering the banner's close delay.
        Host.advance(2500);
        Host.find(container, ImageView.class).performClick();
        Host.waitUntil(() -> listener.events.contains("onAdClosed"));

        // 45 s of looper time pass, then the run waits for the next creative to open.
        Host.advance(45000);
        // The next creative has opened when the last onAdOpened comes after the first onAdClosed.
        Host.waitUntil(() -> listener.events.lastIndexOf("onAdOpened") > listener.events.indexOf("onAdClosed"));
        WebView webView = Host.find(container, WebView.class);
        Host.finishPage(webView);
        Host.tapLink(webView, server.url() + "/landing/" + name);
        printIntent();
        server.awaitHit("/track/" + name + "/click", 5000);
    }

    private static void printIntent() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is printed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started: " + intent.getAction() + " " + intent.getData());
    }

    private static void printRequest(Map<String, String> form) {
        // Prints these form fields in a fixed order, and absent fields print as null.
        for (String key : List.of("APIKEY", "appId", "gdprStatus", "do_not_sell", "is_child_directed", "optout",
                "verification", "placement_name")) {
            System.out.println("request " + key + "=" + form.get(key));
        }
    }
}
