/*
 * Checks how the host app's manifest is set up and returns readable problem descriptions. It
 * checks that the SDK activity is declared, enabled and given the translucent no-title theme. It
 * also checks that INTERNET and ACCESS_NETWORK_STATE are requested, and that a creative parser is
 * still found for banner data. All lookups use PackageManager with the application context, and a
 * missing activity counts as an issue instead of throwing. An empty list means nothing was found.
 */
package com.cysalor.internal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cysalor.AirnowActivity;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.overlay.BannerData;

import java.util.ArrayList;

public final class ManifestChecker {
    protected Context context;

    /**
     * Keeps the application context so the checker does not hold on to an activity passed in.
     */
    public ManifestChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Uses a linear, case-sensitive exact match, and an empty array yields false.
     */
    private static boolean containsPermission(String[] permissions, String permission) {
        for (String requested : permissions) {
            if (requested.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    private static String[] getRequestedPermissions(Context context) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // null when the manifest requests no permissions at all
            return requested != null ? requested : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    private boolean hasValidTheme() {
        boolean valid = false;
        try {
            // Only the exact platform theme counts. A custom theme derived from it has a different
            // resource id and fails.
            if (this.context.getPackageManager().getActivityInfo(new ComponentName(this.context, AirnowActivity.class), PackageManager.MATCH_DEFAULT_ONLY).theme == android.R.style.Theme_Translucent_NoTitleBar) {
                valid = true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return valid;
    }

    private boolean isActivityEnabled() {
        try {
            // A NameNotFoundException means the activity is not declared, which is reported the
            // same as a disabled one.
            return this.context.getPackageManager().getActivityInfo(new ComponentName(this.context, AirnowActivity.class), PackageManager.MATCH_DEFAULT_ONLY).enabled;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    public final ArrayList<String> getIssues() {
        String issue;
        ArrayList<String> issues = new ArrayList<>();
        // The theme is checked only when the activity is enabled, so at most one activity issue is
        // reported.
        if (!isActivityEnabled()) {
            issue = "AnActivity not exists in AndroidManifest.xml";
            issues.add(issue);
        } else if (!hasValidTheme()) {
            issue = "AnActivity have not valid theme";
            issues.add(issue);
        }
        String[] requestedPermissions = getRequestedPermissions(this.context);
        if (!containsPermission(requestedPermissions, "android.permission.INTERNET")) {
            issues.add("Required android.permission.INTERNET not exists in AndroidManifest.xml");
        }
        if (!containsPermission(requestedPermissions, "android.permission.ACCESS_NETWORK_STATE")) {
            issues.add("Required android.permission.ACCESS_NETWORK_STATE not exists in AndroidManifest.xml");
        }
        // A null parser lookup for banner data is reported with the keep-rules message below.
        if (AdCreative.findCreativeParserClass(BannerData.class) == null) {
            issues.add("SDK was corrupted after obfuscation. You need to add \"-keep class com.cysalor.** {*;}\" and \"-keepattributes Signature\" to your proguard-rules.pro");
        }
        return issues;
    }
}
