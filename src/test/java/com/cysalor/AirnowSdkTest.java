/*
 * Checks three things about AirnowSdk. A second init call keeps the keys of the first. The
 * consent, child-directed, opt-out and test-mode setters each show up as a form field of the next
 * ad request received by the local AdServerStub. ManifestChecker reports a permission that the
 * installed package does not request.
 */
package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysalor.example.Host;
import com.cysalor.example.PrintingListener;
import com.cysalor.internal.util.ManifestChecker;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AirnowSdkTest {

    @Test
    public void initChecksTheShippedManifestAndKeepsTheFirstKeys() {
        Application app = RuntimeEnvironment.getApplication();
        AirnowSdk.init(app, "first-key", "first-app");
        // The test expects this second call to change nothing: getApiKey and getAppId still return
        // the first pair.
        AirnowSdk.init(app, "second-key", "second-app");

        assertTrue(AirnowSdk.isInited());
        assertEquals("first-key", AirnowSdk.getApiKey());
        assertEquals("first-app", AirnowSdk.getAppId());
        // Any AirnowSDK log line mentioning integration errors fails the test, and the line itself
        // becomes the assertion message, so a failure shows what was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirnowSDK")) {
            assertTrue(item.msg, !item.msg.contains("integration errors"));
        }
        assertTrue(new ManifestChecker(app).getIssues().isEmpty());
    }

    @Test
    public void settingsReachTheAdRequestBody() throws Exception {
        AdServerStub server = Host.startAdServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AirnowSdk.init(activity, "first-key", "first-app");
        // Each setter below is later matched to one form field: REJECTED gives gdprStatus
        // "reject", and setTestMode(true) gives verification "true".
        AirnowSdk.setGdprConsent(AirnowConsent.REJECTED);
        // The value is inverted on the wire: false here is expected as do_not_sell "true".
        AirnowSdk.setCcpaConsent(false);
        AirnowSdk.setChildDirected(true);
        AirnowSdk.setOptOut(activity, true);
        AirnowSdk.setTestMode(true);
        PrintingListener listener = new PrintingListener("interstitial");
        AirnowInterstitial interstitial = new AirnowInterstitial(activity, "settings");
        interstitial.setInterstitialAdListener(listener);
        interstitial.load();
        // Any first listener event ends the wait, whether the load succeeded or failed, because
        // the test only reads the recorded request.
        Host.waitUntil(() -> !listener.events.isEmpty());
        server.stop();

        // The first recorded POST, decoded by the server from the URL-encoded form body.
        Map<String, String> form = server.requests.get(0);
        assertEquals("first-key", form.get("APIKEY"));
        assertEquals("first-app", form.get("appId"));
        assertEquals("reject", form.get("gdprStatus"));
        assertEquals("true", form.get("do_not_sell"));
        assertEquals("true", form.get("is_child_directed"));
        assertEquals("true", form.get("optout"));
        assertEquals("true", form.get("verification"));
        assertEquals("settings", form.get("placement_name"));
    }

    @Test
    public void missingPermissionIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Rebuilds the package info so that INTERNET is the only requested permission, then
        // installs it over the test application.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
        info.requestedPermissions = new String[] {"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);

        List<String> issues = new ManifestChecker(app).getIssues();
        // Exactly one issue is expected, and it must name ACCESS_NETWORK_STATE, the permission
        // dropped above.
        assertEquals(1, issues.size());
        assertTrue(issues.get(0).contains("ACCESS_NETWORK_STATE"));
    }
}
