/*
 * Runs an interstitial through AirnowInterstitialUnityPlugin: request, show in AirnowActivity,
 * close with back, then show again without a new request. It checks readiness and the exact list
 * of messages sent to AirnowManager.
 */
package com.cysalor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysalor.AirnowActivity;
import com.cysalor.example.Host;
import com.unity3d.player.UnityPlayer;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowInterstitialUnityPluginTest {

    private static String event(String name, String... args) {
        // Only the first extra argument is used; for example, event("InterstitialShowFailure",
        // "x") gives AirnowManager.EmitInterstitialShowFailureEvent(["unit","x"]).
        return "AirnowManager.Emit" + name + "Event([\"unit\"" + (args.length > 0 ? ",\"" + args[0] + "\"" : "") + "])";
    }

    @Test
    public void interstitialIsRequestedShownClosedThenFailsToShowAgain() throws Exception {
        AdServerStub server = Host.startAdServer();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowUnityPlugin.initializeSdk("unity-key", "unity-app");
        UnityPlayer.messages.clear();
        AirnowInterstitialUnityPlugin plugin = new AirnowInterstitialUnityPlugin("unit", "interstitial");

        plugin.requestInterstitial();
        Host.waitUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals(List.of(event("InterstitialLoadSuccess")), UnityPlayer.messages);
        assertTrue(plugin.isInterstitialReady());

        plugin.showInterstitial();
        // showInterstitial starts AirnowActivity; Host.launch hands the test that started
        // activity.
        Activity shown = Host.launch(AirnowActivity.class);
        Host.waitUntil(() -> UnityPlayer.messages.size() > 1);
        // Once the ad is showing, the plugin no longer reports an interstitial as ready.
        assertFalse(plugin.isInterstitialReady());
        shown.onBackPressed();
        Host.waitUntil(() -> UnityPlayer.messages.contains(event("InterstitialCompleted")));

        // No new request was made, so this second show is expected to fail with the no-ad message.
        plugin.showInterstitial();
        assertEquals(List.of(event("InterstitialLoadSuccess"), event("InterstitialOpened"), event("InterstitialClosed"),
                event("InterstitialCompleted"),
                event("InterstitialShowFailure", "No interstitial ad is available at this time.")), UnityPlayer.messages);
        server.stop();
    }
}
