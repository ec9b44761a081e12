package com.cysalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysalor.internal.util.ManifestChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirnowSdkTest {

    @Test
    public void initChecksTheShippedManifestAndKeepsTheFirstKeys() {
        Application app = RuntimeEnvironment.getApplication();
        AirnowSdk.init(app, "first-key", "first-app");
        AirnowSdk.init(app, "second-key", "second-app");

        assertTrue(AirnowSdk.isInited());
        assertEquals("first-key", AirnowSdk.getApiKey());
        assertEquals("first-app", AirnowSdk.getAppId());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirnowSDK")) {
            assertTrue(item.msg, !item.msg.contains("integration errors"));
        }
        assertTrue(new ManifestChecker(app).getIssues().isEmpty());
    }

    @Test
    public void missingPermissionIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
        info.requestedPermissions = new String[] {"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(info);

        List<String> issues = new ManifestChecker(app).getIssues();
        assertEquals(1, issues.size());
        assertTrue(issues.get(0).contains("ACCESS_NETWORK_STATE"));
    }
}
