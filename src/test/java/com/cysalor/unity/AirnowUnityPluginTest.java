/*
 * Checks that the static AirnowUnityPlugin setters reach AirnowSdk and appear as form fields of
 * the next ad request. Every request goes to an unfilled placement, so it fails with No fill, but
 * its form is still recorded by the server.
 */
package com.cysalor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysalor.AirnowSdk;
import com.cysalor.example.Host;
import com.unity3d.player.UnityPlayer;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AirnowUnityPluginTest {

    @Test
    public void staticsReachTheSdkAndTheNextAdRequest() throws Exception {
        AdServerStub server = Host.startAdServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Before initializeSdk the plugin reports the SDK as not initialized.
        assertFalse(AirnowUnityPlugin.isSdkInitialized());
        AirnowUnityPlugin.initializeSdk("unity-key", "unity-app");
        AirnowUnityPlugin.setCcpaConsent(true);
        AirnowUnityPlugin.setChildDirected(false);
        AirnowUnityPlugin.setOptOut(false);
        AirnowUnityPlugin.setTestMode(false);
        Map<String, String> form = request(server, 0);
        // GDPR code 0 gives "accept", and setCcpaConsent(true) gives do_not_sell "false". With
        // test mode off no verification field is sent, so it compares as "null".
        assertEquals(List.of("unity-key", "unity-app", "accept", "false", "false", "false", "null"), fields(form));
        assertTrue(AirnowUnityPlugin.isSdkInitialized());
        assertEquals(AirnowSdk.getSDKVersion(), AirnowUnityPlugin.getSDKVersion());

        AirnowUnityPlugin.setCcpaConsent(false);
        AirnowUnityPlugin.setChildDirected(true);
        AirnowUnityPlugin.setOptOut(true);
        AirnowUnityPlugin.setTestMode(true);
        assertTrue(AirnowUnityPlugin.isOptOutEnabled());
        assertTrue(AirnowUnityPlugin.isTestModeEnabled());
        form = request(server, 2);
        // GDPR code 2 gives "reject", and all three flags now read "true".
        assertEquals(List.of("unity-key", "unity-app", "reject", "true", "true", "true", "true"), fields(form));
        // GDPR code 1 gives "noconsent".
        assertEquals("noconsent", request(server, 1).get("gdprStatus"));
        server.stop();
    }

    /** Sets the GDPR code, then asks for a banner at an unfilled placement; returns the request's form. */
    private static Map<String, String> request(AdServerStub server, int gdpr) {
        // Set before the banner request so that the new code is in that request's form.
        AirnowUnityPlugin.setGdprConsent(gdpr);
        UnityPlayer.messages.clear();
        AirnowBannerUnityPlugin plugin = new AirnowBannerUnityPlugin("unit", "unfilled");
        plugin.requestBanner(320, 50, 2);
        Host.waitUntil(() -> !UnityPlayer.messages.isEmpty());
        // The unfilled placement must produce exactly one load-failure message with reason No
        // fill.
        assertEquals(List.of("AirnowManager.EmitBannerLoadFailureEvent([\"unit\",\"No fill\"])"), UnityPlayer.messages);
        plugin.destroyBanner();
        // The newest recorded form belongs to the request just made.
        return server.requests.get(server.requests.size() - 1);
    }

    private static List<String> fields(Map<String, String> form) {
        // The field order matches the expected lists above; String.valueOf turns a missing
        // verification field into "null" rather than failing the comparison.
        return List.of(form.get("APIKEY"), form.get("appId"), form.get("gdprStatus"), form.get("do_not_sell"),
                form.get("is_child_directed"), form.get("optout"), String.valueOf(form.get("verification")));
    }
}
