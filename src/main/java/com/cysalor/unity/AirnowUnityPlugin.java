/*
 * Base for the Unity plugins and home of the SDK-wide static calls. Setters and initialization are
 * posted to the activity's UI thread through runSafelyOnUiThread, which logs and swallows any
 * exception from the task, while queries run directly on the caller's thread. UnityEvent turns a
 * callback into a JSON array of strings and sends it to a Unity object by method name.
 */
package com.cysalor.unity;

import android.app.Activity;
import android.util.Log;

import com.cysalor.AirnowConsent;
import com.cysalor.AirnowSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class AirnowUnityPlugin {

    protected static String TAG = "AirnowMedia";

    protected final String mAdUnitId;

    public interface IBackgroundEventListener {
        public void onEvent(String eventType, String eventData);
    }

    public AirnowUnityPlugin(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void initializeSdk(final String publisherId, final String appId) {
        // Posted rather than run inline, so a call made off the UI thread returns before init
        // runs, and isSdkInitialized may still be false right after it.
        runSafelyOnUiThread(() -> AirnowSdk.init(getActivity(), publisherId, appId));
    }

    public static boolean isSdkInitialized() {
        return AirnowSdk.isInited();
    }

    public static boolean isOptOutEnabled() {
        return AirnowSdk.isOptOutEnabled(getActivity());
    }

    public static void setOptOut(final boolean optOut) {
        runSafelyOnUiThread(() -> AirnowSdk.setOptOut(getActivity(), optOut));
    }

    public static void setGdprConsent(final int consent) {
        runSafelyOnUiThread(() -> {
            AirnowConsent c = AirnowConsent.NOCONSENT;
            // Unity values map 0 to ACCEPTED and 2 to REJECTED; anything else, including 1, maps
            // to NOCONSENT.
            switch (consent) {
                case 0:
                    c = AirnowConsent.ACCEPTED;
                    break;
                case 2:
                    c = AirnowConsent.REJECTED;
                    break;
            }
            AirnowSdk.setGdprConsent(c);
        });
    }

    public static void setCcpaConsent(final boolean consent) {
        runSafelyOnUiThread(() -> AirnowSdk.setCcpaConsent(consent));
    }

    public static void setChildDirected(final boolean isChildDirected) {
        runSafelyOnUiThread(() -> AirnowSdk.setChildDirected(isChildDirected));
    }

    public static boolean isTestModeEnabled() {
        return AirnowSdk.isTestModeEnabled();
    }

    public static void setTestMode(final boolean testMode) {
        runSafelyOnUiThread(() -> AirnowSdk.setTestMode(testMode));
    }

    public boolean isPluginReady() {
        // Subclasses override this to report whether their ad instance exists.
        return false;
    }

    public static String getSDKVersion() {
        return AirnowSdk.getSDKVersion();
    }

    protected static Activity getActivity() {
        // Reads the activity Unity currently exposes on every call rather than caching it.
        return UnityPlayer.currentActivity;
    }

    protected static void runSafelyOnUiThread(final Runnable task) {
        // Needs a current activity. The try covers only the task itself, so task exceptions are
        // logged instead of reaching the UI thread, but a failure to post the task is not caught
        // here.
        getActivity().runOnUiThread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(TAG, "Exception running task on UI thread", e);
            }
        });
    }

    protected enum UnityEvent {
        BannerStartLoad("BannerStartLoad"),
        BannerLoaded("BannerLoaded"),
        BannerLoadFailure("BannerLoadFailure"),
        BannerClicked("BannerClicked"),
        BannerOpened("BannerOpened"),
        BannerClosed("BannerClosed"),
        BannerCompleted("BannerCompleted"),
        BannerLeaveApplication("BannerLeaveApplication"),
        BannerShowFailure("BannerShowFailure"),
        InterstitialStartLoad("InterstitialStartLoad"),
        InterstitialLoadSuccess("InterstitialLoadSuccess"),
        InterstitialLoadFailure("InterstitialLoadFailure"),
        InterstitialClicked("InterstitialClicked"),
        InterstitialOpened("InterstitialOpened"),
        InterstitialClosed("InterstitialClosed"),
        InterstitialCompleted("InterstitialCompleted"),
        InterstitialLeaveApplication("InterstitialLeaveApplication"),
        InterstitialShowFailure("InterstitialShowFailure"),
        RewardedStartLoad("RewardedStartLoad"),
        RewardedLoaded("RewardedLoaded"),
        RewardedLoadFailure("RewardedLoadFailure"),
        RewardedClicked("RewardedClicked"),
        RewardedOpened("RewardedOpened"),
        RewardedClosed("RewardedClosed"),
        RewardedCompleted("RewardedCompleted"),
        RewardedLeaveApplication("RewardedLeaveApplication"),
        RewardedShowFailure("RewardedShowFailure"),
        RewardedStarted("RewardedStarted"),
        RewardedReceivedReward("RewardedReceivedReward");

        private final String mName;

        UnityEvent(String eventName) {
            // The Unity method name comes from the event name, e.g. BannerLoaded becomes
            // EmitBannerLoadedEvent.
            mName = "Emit" + eventName + "Event";
        }

        public void Emit(String... eventData) {
            try {
                List<String> asList = Arrays.asList(eventData);
                // The arguments become one JSON array, so the three strings u1, 320 and 50 reach
                // Unity as a single JSON text holding them in order.
                JSONArray eventArray = new JSONArray(asList);
                String dataToSend = eventArray.toString();
                // Sent to the Unity GameObject named AirnowManager, calling the method named by
                // mName with the JSON text as its only argument.
                UnityPlayer.UnitySendMessage("AirnowManager", this.mName, dataToSend);
            } catch (Exception e) {
                Log.e(TAG, "Exception sending message to Unity", e);
            }
        }
    }
}
