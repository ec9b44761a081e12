/*
 * Runs a rewarded ad through AirnowRewardedUnityPlugin. The user id goes into the request, the
 * video plays to the end in AirnowActivity, and the reward is reported. A second show without a
 * new request must fail.
 */
package com.cysalor.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.VideoView;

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
public class AirnowRewardedUnityPluginTest {

    private static String event(String name, String... args) {
        // All extra arguments are joined; for example, ("RewardedLoaded", "coins", "10") gives
        // AirnowManager.EmitRewardedLoadedEvent(["unit","coins","10"]).
        return "AirnowManager.Emit" + name + "Event([\"unit\"" + (args.length > 0 ? ",\"" + String.join("\",\"", args) + "\"" : "") + "])";
    }

    @Test
    public void rewardedIsRequestedForAUserPlayedAndRewardedThenFailsToShowAgain() throws Exception {
        AdServerStub server = Host.startAdServer();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowUnityPlugin.initializeSdk("unity-key", "unity-app");
        UnityPlayer.messages.clear();
        // The third argument is the user id; it is expected in the request as rewarded_user_id.
        AirnowRewardedUnityPlugin plugin = new AirnowRewardedUnityPlugin("unit", "rewarded", "player-42");

        plugin.requestRewarded();
        Host.waitUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("player-42", server.requests.get(0).get("rewarded_user_id"));

        plugin.showRewarded();
        Activity shown = Host.launch(AirnowActivity.class);
        // Plays the found VideoView for 10000 ms so that playback reaches its end and the reward
        // is granted.
        Host.playVideo(Host.find(shown.getWindow().getDecorView(), VideoView.class), 10000);
        Host.waitUntil(() -> UnityPlayer.messages.contains(event("RewardedCompleted")));

        plugin.showRewarded();
        // Six messages come from the first show; the seventh is the failure of this second show.
        Host.waitUntil(() -> UnityPlayer.messages.size() > 6);
        // The reward name and amount, coins and 10, arrive with the load and again with the reward
        // event.
        assertEquals(List.of(event("RewardedLoaded", "coins", "10"), event("RewardedOpened"), event("RewardedStarted"),
                event("RewardedReceivedReward", "coins", "10"), event("RewardedClosed"), event("RewardedCompleted"),
                event("RewardedShowFailure", "No rewarded ad is available at this time.")), UnityPlayer.messages);
        server.stop();
    }
}
