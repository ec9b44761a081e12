package com.cysalor.internal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.ads.payload.TextPayload;

import java.net.URISyntaxException;

/**
 * Utility to launch external intents.
 */
public final class IntentLauncher {

    /**
     * Builds an intent for a given URL.
     *
     * @param context Used to resolve intent and market fall backs.
     * @param url     string representation of the url.
     * @return An intent which when passed to the system, should open the given URL, or null.
     */
    private static Intent buildIntent(Context context, String url) {
        // A null or empty URL yields null, and openUrl then starts nothing.
        if (url == null || url.isEmpty()) {
            return null;
        }
        String scheme = Uri.parse(url).getScheme();
        // A URL without a scheme falls through to the plain view intent
        if ("http".equals(scheme) || (scheme != null && scheme.startsWith("https"))) {
            Intent intent = null;
            try {
                // Web URLs return a plain view intent here; the Chrome component intent below is
                // reached only if building this one throws.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                return intent;
            } catch (Exception ex) {
            }
            if (intent == null) {
                try {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setComponent(ComponentName.unflattenFromString(
                            "com.android.chrome/com.google.android.apps.chrome.Main"));
                    intent.setData(Uri.parse(url));
                    return intent;
                } catch (Exception ex) {
                }
            }
        }

        PackageManager manager = context.getPackageManager();
        if ("intent".equals(scheme)) {
            try {
                // Component and selector are cleared and BROWSABLE is added, so the parsed intent
                // can resolve only to browsable activities, not to a named component.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(manager) != null) {
                    return intent;
                } else {
                    // Try market fall back
                    intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    if (intent.resolveActivity(manager) != null) {
                        return intent;
                    }
                }
            } catch (URISyntaxException urisEx) {
            }
        }
        // Fallback for other schemes and for intent URIs that fail to parse or resolve.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    /**
     * Open the payload's URL externally.
     *
     * @param context Used to start the activity.
     * @param payload Text payload.
     */
    public static void openUrl(Context context, Payload payload) {
        Intent intent = buildIntentFor(context, payload);
        if (intent != null) {
            // setFlags replaces the flags set by buildIntent. NEW_TASK is required because the
            // context may be an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                // Start failures, such as no matching activity, are swallowed.
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds an intent for the text of the payload.
     */
    private static Intent buildIntentFor(Context context, Payload payload) {
        // The payload must be a TextPayload; any other type throws ClassCastException.
        return buildIntent(context, ((TextPayload) payload).text);
    }
}
