package com.cysalor;

import android.content.Context;
import android.util.Log;

import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.ApiCache;
import com.cysalor.internal.util.ApvCache;
import com.cysalor.internal.util.ManifestChecker;
import com.cysalor.internal.util.ToastHelper;
import com.cysalor.internal.error.InternalRuntimeException;
import com.cysalor.internal.util2.DeviceInfo;
import com.cysalor.internal.util2.NetworkUtils;
import com.cysalor.internal.util2.SdkContext;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main class for global state and functionality.
 */
@SuppressWarnings({"DeprecatedIsStillUsed", "unused"})
public class AirnowSdk {

    /** The API key. */
    private static String apiKey;

    /** The App Id. */
    private static String appId;

    /** Indicates whether or not ads are in test mode. */
    private static volatile boolean testMode;

    /** Used to make sure we only perform initialization work once. */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /** The GDPR consent state. */
    private static AirnowConsent gdprConsent = AirnowConsent.NOCONSENT;

    /** The CCPA consent state. */
    private static Boolean ccpaConsent = null;

    /** The COPPA setting. */
    private static Boolean childDirected = null;


    /**
     * Gets the API key that is used by default.
     *
     * @return The API key.
     */
    public static String getApiKey() {
        // This throws until init() stores a key, and also when init() was given a null key.
        if (apiKey == null) {
            throw new InternalRuntimeException();
        }

        return apiKey;
    }


    /**
     * Gets the App Id that is used by default.
     *
     * @return The App Id.
     */
    public static String getAppId() {
        if (appId == null) {
            throw new InternalRuntimeException();
        }

        return appId;
    }


    /**
     * Returns the current CCPA consent state.
     *
     * @return The consent state.
     */
    public static Boolean getCcpaConsentState() {
        // null means the app never called setCcpaConsent.
        return ccpaConsent;
    }


    /**
     * Returns the current Child Directed consent state.
     *
     * @return The consent state.
     */
    public static Boolean getChildDirectedState() {
        // null means the app never called setChildDirected.
        return childDirected;
    }


    /**
     * Returns the current GDPR consent state.
     *
     * @return The consent state.
     */
    public static String getGdprConsentState() {
        // gdprConsent can be null through setGdprConsent(null). Null maps to "noconsent" like an
        // unset value.
        if (gdprConsent != null) {
            switch (gdprConsent) {
                case ACCEPTED:
                    return "accept";

                case REJECTED:
                    return "reject";

                case NOCONSENT:
                    return "noconsent";
            }
        }

        return "noconsent";
    }


    /**
     * Gets the current SDK version.
     *
     * @return The SDK version string.
     */
    public static String getSDKVersion() {
        return DeviceInfo.getSdkVersion();
    }


    /**
     * Initializes the SDK and sets the API key.<br>
     * <br>
     * Subsequent calls are ignored.
     *
     * @param context The context.
     * @param airnowApiKey The API key.
     * @param airnowAppId The App Id.
     */
    public static void init(final Context context, final String airnowApiKey, final String airnowAppId) {
        // Only the first call does any work. Later calls keep the first keys even if they pass
        // different ones. isInited() turns true here, before the keys are stored.
        if (!initialized.compareAndSet(false, true)) {
            Log.w("AirnowSDK", "Airnow Media SDK is already initialized");
            return;
        }

        final Context appContext = context.getApplicationContext();

        final ManifestChecker mc = new ManifestChecker(appContext);
        final ArrayList<String> errors = mc.getIssues();

        // Manifest issues are logged and shown in a toast but do not stop initialisation.
        if (!errors.isEmpty()) {
            final StringBuilder error = new StringBuilder("Airnow Media SDK integration errors: \n");

            for (int i = 0; i < errors.size(); i++) {
                // Issues are numbered from 1, as in "1) ..." for the first.
                error.append(i + 1).append(") ").append(errors.get(i)).append('\n');
            }

            Log.w("AirnowSDK", error.toString());
            ToastHelper.showOnMainThread(appContext, error.toString());
        }

        // The keys are stored before the other components initialise, so they can read getApiKey()
        // and getAppId().
        AirnowSdk.apiKey = airnowApiKey;
        AirnowSdk.appId = airnowAppId;

        // Initialize other singletons and classes with static state.
        StatisticsManager.initialize(appContext);
        SdkContext.init(appContext);
        ApiCache.clearCache(appContext);
        ApvCache.clearCache(appContext);

        // Pre-retrieve the WebView's user agent
        NetworkUtils.getWebViewUserAgent(appContext);
    }


    /**
     * Indicates whether or not the SDK has been initialized.
     *
     * @return True if initialized, false if not.
     */
    public static boolean isInited() {
        return initialized.get();
    }


    /**
     * Checks if the user has opted out of targeted ads.
     *
     * @param context The context.
     * @return true if the user is opted out, false otherwise.
     */
    public static boolean isOptOutEnabled(final Context context) {
        return DeviceInfo.isOptedOut(context);
    }


    /**
     * Indicates whether ads are in test mode.
     *
     * @return True if in test mode.
     */
    public static boolean isTestModeEnabled() {
        return testMode;
    }


    /**
     * Sets the consent state for the CCPA.<br>
     * <br>
     * See also:<br>
     * {@linkplain AirnowSdk#setGdprConsent}<br>
     * {@linkplain AirnowSdk#setChildDirected}
     *
     * @param state True if consented.
     */
    public static void setCcpaConsent(final boolean state) {
        ccpaConsent = state;
    }


    /**
     * Tells the SDK whether or not this app is targeted to kids.<br>
     * <br>
     * See also:<br>
     * {@linkplain AirnowSdk#setCcpaConsent}<br>
     * {@linkplain AirnowSdk#setGdprConsent}
     *
     * @param state True if the app is targeted to kids.
     */
    public static void setChildDirected(final boolean state) {
        childDirected = state;
    }


    /**
     * Sets the GDPR consent state.<br>
     * <br>
     * See also:
     * {@linkplain AirnowSdk#setCcpaConsent}<br>
     * {@linkplain AirnowSdk#setChildDirected}
     *
     * @param state One of the GDPR consent values specified in {@link AirnowConsent}.
     */
    public static void setGdprConsent(final AirnowConsent state) {
        gdprConsent = state;
    }


    /**
     * Enables or disables targeted advertising.
     *
     * @param context The context.
     * @param optOut True if the user has opted out, false otherwise.
     */
    public static void setOptOut(final Context context, final boolean optOut) {
        DeviceInfo.setOptOut(context, optOut);
    }


    /**
     * Sets test mode to on or off.
     *
     * @param enabled True to enable test mode, false to turn it off.
     */
    public static void setTestMode(final Boolean enabled) {
        // A null argument throws NullPointerException when unboxed into the boolean field.
        testMode = enabled;
    }
}
