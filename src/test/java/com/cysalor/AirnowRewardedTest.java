/*
 * Tests rewarded ads against the local ad server: a VAST video that grants its reward at the end,
 * and a VPAID creative closed early that grants none. Each load sets a user id, which the ad
 * request carries, and waits for the first listener event. assertFailureReward checks a reward
 * that was not granted: isSuccessful is false and the amount is the default. Tests expect this
 * after a no-fill load and again after a rewarded video has finished.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cysalor.example.Host;
import com.cysalor.example.PrintingListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

import adserver.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowRewardedTest {
    private AdServerStub server;
    private Activity activity;
    private final PrintingListener listener = new PrintingListener("rewarded");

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

    private AirnowRewarded load(String placement) {
        AirnowRewarded rewarded = new AirnowRewarded(activity, placement);
        rewarded.setUserId("player-42");
        rewarded.setRewardedAdListener(listener);
        rewarded.load();
        Host.waitUntil(() -> !listener.events.isEmpty());
        return rewarded;
    }

    private static void assertFailureReward(AirnowReward reward) {
        assertFalse(reward.isSuccessful());
        assertEquals(AirnowReward.DEFAULT_REWARD_AMOUNT, reward.getAmount());
    }

    @Test
    public void rewardedVideoPlaysInLandscapeAndRewardsAtItsEnd() throws Exception {
        AirnowRewarded rewarded = load("rewarded");
        assertEquals(List.of("onAdLoadSuccess"), listener.events);
        // The request marks itself as rewarded and passes the user id as rewarded_user_id; the
        // label and amount come from the ad response.
        assertEquals("true", server.requests.get(0).get("rewarded"));
        assertEquals("player-42", server.requests.get(0).get("rewarded_user_id"));
        assertEquals("coins", rewarded.getReward().getLabel());
        assertEquals(10, rewarded.getReward().getAmount());

        rewarded.show();
        Activity shown = Host.launch(AirnowActivity.class);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, shown.getResources().getConfiguration().orientation);
        VideoView video = Host.find(shown.getWindow().getDecorView(), VideoView.class);
        // Seeking to 1 s of the 10 s video and advancing 0.5 s shows 10 − 1 = 9 seconds left,
        // zero-padded to two digits.
        video.seekTo(1000);
        Host.advance(500);
        assertEquals("Reward in 09s", Host.findText(shown.getWindow().getDecorView(), "Reward in").getText().toString());
        Host.playVideo(video, 10000);
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        // The reward is granted after onRewardedAdStarted and before onAdClosed, with its label
        // and amount in the event text.
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onRewardedAdStarted", "onReceivedReward coins 10",
                "onAdClosed", "onAdCompleted"), listener.events);
        assertTrue(server.awaitHit("/track/rewarded/complete", 5000));
        assertTrue(shown.isFinishing());
        // On finish the activity asks for portrait again, and the object's reward, which was 10
        // coins, now reads as not granted.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shown.getRequestedOrientation());
        assertFailureReward(rewarded.getReward());
    }

    @Test
    public void noRewardWhenNotLoadedOrClosedBeforeTheEnd() throws Exception {
        AirnowRewarded rewarded = load("unknown");
        assertEquals(List.of("onAdLoadFailure No fill"), listener.events);
        assertFailureReward(rewarded.getReward());
        // show after a failed load starts no activity.
        rewarded.show();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        listener.events.clear();
        rewarded = load("rewarded-vpaid");
        assertEquals("gems", rewarded.getReward().getLabel());
        rewarded.show();
        Activity shown = Host.launch(AirnowActivity.class);
        WebView vpaid = Host.find(shown.getWindow().getDecorView(), WebView.class);
        Host.callJs(vpaid, "vpaidNative", "onLoad");
        // Closing the VPAID creative right after it starts gives onAdClosed with no
        // onReceivedReward, while its impression is still tracked.
        for (String event : List.of("AdLoaded", "AdStarted", "AdImpression", "AdVideoStart", "AdUserClose")) {
            Host.callJs(vpaid, "vpaidNative", "eventReceived", event);
        }
        Host.waitUntil(() -> listener.events.contains("onAdCompleted"));
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClosed", "onAdCompleted"), listener.events);
        assertTrue(server.awaitHit("/track/rewarded-vpaid/impression", 5000));
        assertTrue(shown.isFinishing());
    }
}
