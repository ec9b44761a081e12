/*
 * Drives the Unity plugin classes under Robolectric against the ad-server stub, with a plain
 * activity set as UnityPlayer.currentActivity. Each step calls the plugin API as the game's script
 * would, then waits until UnityPlayer.messages holds the matching Emit event that the plugin sent
 * back. It covers init and privacy settings, placing, hiding and destroying a banner, and an
 * interstitial and a rewarded ad shown, closed and shown again with nothing loaded. The messages
 * are cleared before each request so that a wait sees only that request's events.
 */
package com.cysalor.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.cysalor.AirnowActivity;
import com.cysalor.unity.AirnowBannerUnityPlugin;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.unity.AirnowInterstitialUnityPlugin;
import com.cysalor.unity.AirnowRewardedUnityPlugin;
import com.cysalor.unity.AirnowUnityPlugin;
import com.unity3d.player.UnityPlayer;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/**
 * The Unity example's runner: it plays the Unity engine, which hosts the game's activity and runs
 * its C# script. The script's calls into the plugin classes are made here as the script would make
 * them; the UnityPlayer stand-in prints each event the plugins send back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExampleRun {

    @Test
    public void run() throws Exception {
        AdServerStub server = Host.startAdServer();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        UnityPlayer.currentActivity = controller.get();

        System.out.println("== init and privacy settings");
        AirnowUnityPlugin.initializeSdk("example-api-key", "example-app-id");
        AirnowUnityPlugin.setGdprConsent(0);
        AirnowUnityPlugin.setCcpaConsent(true);
        AirnowUnityPlugin.setChildDirected(false);
        AirnowUnityPlugin.setOptOut(false);
        AirnowUnityPlugin.setTestMode(true);
        System.out.println("SDK " + AirnowUnityPlugin.getSDKVersion() + ", initialized: " + AirnowUnityPlugin.isSdkInitialized()
                + ", opt-out: " + AirnowUnityPlugin.isOptOutEnabled() + ", test mode: " + AirnowUnityPlugin.isTestModeEnabled());

        System.out.println("== banner at the bottom");
        AirnowBannerUnityPlugin banner = new AirnowBannerUnityPlugin("example-banner", "banner");
        request(banner, 2);
        // The banner's request is the first one the stub saw, so its form carries the SDK-wide
        // fields.
        Map<String, String> form = server.requests.get(0);
        for (String key : List.of("APIKEY", "appId", "gdprStatus", "do_not_sell", "is_child_directed", "optout", "verification")) {
            System.out.println("request " + key + "=" + form.get(key));
        }
        // Finishing the banner page leads to the impression hit awaited next.
        Host.finishPage(Host.find(bannerView(), WebView.class));
        server.awaitHit("/track/banner/impression", 5000);
        printBanner();

        System.out.println("== hide and show");
        banner.hideBanner(true);
        printBanner();
        banner.hideBanner(false);
        printBanner();

        System.out.println("== destroy, then a new banner at the top");
        banner.destroyBanner();
        // After destroy, the same plugin object requests again, with position 0.
        request(banner, 0);
        printBanner();
        banner.destroyBanner();

        System.out.println("== interstitial requested, shown and closed");
        AirnowInterstitialUnityPlugin interstitial = new AirnowInterstitialUnityPlugin("example-interstitial", "interstitial");
        System.out.println("ready before the request: " + interstitial.isInterstitialReady());
        UnityPlayer.messages.clear();
        interstitial.requestInterstitial();
        // The messages are joined with spaces and searched as a substring, so an event name
        // matches wherever it sits.
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitInterstitialLoadSuccessEvent"));
        System.out.println("ready: " + interstitial.isInterstitialReady());
        interstitial.showInterstitial();
        // Android starts the activity that the plugin asked for.
        AirnowActivity shown = Host.launch(AirnowActivity.class);
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitInterstitialOpenedEvent"));
        // Readiness is printed again while the ad is on screen.
        System.out.println("ready while shown: " + interstitial.isInterstitialReady());
        Host.find(shown.getWindow().getDecorView(), ImageView.class).performClick();
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitInterstitialClosedEvent"));
        System.out.println("finished: " + shown.isFinishing());

        System.out.println("== show with nothing loaded");
        // A second show after the close, without a new request, and the run waits for the
        // show-failure event.
        interstitial.showInterstitial();
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitInterstitialShowFailureEvent"));
        interstitial.destroyInterstitial();

        System.out.println("== rewarded video requested for a player, shown and played to its end");
        // The third argument is the player id, which is read back from the last request as
        // rewarded_user_id.
        AirnowRewardedUnityPlugin rewarded = new AirnowRewardedUnityPlugin("example-rewarded", "rewarded", "player-42");
        UnityPlayer.messages.clear();
        rewarded.requestRewarded();
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitRewardedLoadedEvent"));
        System.out.println("request rewarded_user_id=" + server.requests.get(server.requests.size() - 1).get("rewarded_user_id"));
        AirnowReward reward = rewarded.getAvailableReward();
        System.out.println("ready: " + rewarded.isRewardedReady() + ", available reward: " + reward.getAmount() + " " + reward.getLabel());
        rewarded.showRewarded();
        // Android starts the activity that the plugin asked for; the device plays the video to its end.
        shown = Host.launch(AirnowActivity.class);
        Host.playVideo(Host.find(shown.getWindow().getDecorView(), VideoView.class), 10000);
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitRewardedClosedEvent"));
        System.out.println("finished: " + shown.isFinishing() + ", ready after the show: " + rewarded.isRewardedReady());

        System.out.println("== rewarded show with nothing loaded");
        rewarded.showRewarded();
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitRewardedShowFailureEvent"));
        rewarded.destroyRewarded();

        controller.pause().stop().destroy();
        server.stop();
    }

    /** Requests a 320x50 banner, then runs the main looper until it has opened, as the game's next frames would. */
    private static void request(AirnowBannerUnityPlugin banner, int position) {
        // Cleared first so the wait below ends on this banner's opened event, not an earlier one.
        UnityPlayer.messages.clear();
        banner.requestBanner(320, 50, position);
        Host.waitUntil(() -> String.join(" ", UnityPlayer.messages).contains("EmitBannerOpenedEvent"));
        Host.advance(100);
    }

    /** The banner view the plugin laid over the activity's content. */
    private static View bannerView() {
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        // The plugin's layout is the content frame's first child, because this activity sets no
        // content of its own, and the banner view is that layout's first child.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void printBanner() {
        View view = bannerView();
        // Looper time passes before the view's size and position are read.
        Host.advance(100);
        // Prints hidden for any visibility other than VISIBLE, and otherwise the size, top edge
        // and parent height, which show where the banner sits.
        System.out.println("banner view: " + (view.getVisibility() != View.VISIBLE ? "hidden" : view.getWidth() + "x"
                + view.getHeight() + " at y=" + view.getTop() + " of " + ((View) view.getParent()).getHeight()));
    }
}
