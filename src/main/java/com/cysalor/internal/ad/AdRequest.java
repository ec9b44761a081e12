/*
 * Builds a POST body as URL-encoded key=value pairs. The pairs are gathered in this order: test
 * flag, shared extra parameters, supported features, device, consent and location data, then
 * subclass parameters. Because later puts replace earlier ones with the same key, later steps win.
 * decrypt gunzips responses, while encrypt returns the data unchanged. The headers carry the
 * WebView user agent and ask for gzip.
 */
package com.cysalor.internal.ad;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.util.GzipUtils;
import com.cysalor.internal.util2.DeviceInfo;
import com.cysalor.internal.util2.DeviceInfoJson;
import com.cysalor.internal.util2.DisplayInfo;
import com.cysalor.internal.util2.NetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request carrying device, consent and app parameters plus
 * parameters added by subclasses.
 */
public abstract class AdRequest implements NetworkRequest {
    /**
     * Static, so shared by every request. When set and non-empty, its entries go into every body,
     * and device or subclass parameters with the same key overwrite them.
     */
    private static HashMap<String, String> extraParams;
    /**
     * An instance field kept between getBody calls, so a second call starts with the entries left
     * from the first.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final Context context;
    private final String apiKey;
    private final String appId;

    public AdRequest(@NonNull Context context, String apiKey, String appId) {
        this.context = context;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    protected abstract void fillParams(@NonNull HashMap<String, String> params);

    @Override
    public final byte[] encrypt(byte[] data) {
        return data;
    }

    @Override
    public final String getContentType() {
        return "POST";
    }
    @Override
    public final byte[] decrypt(byte[] data) {
        // Responses are gunzipped here, matching the gzip Accept-Encoding header sent with the
        // request.
        return GzipUtils.decompress(data);
    }

    @Override
    public final byte[] getBody() {
        StringBuilder builder;

        // Added only in test mode. Because params persists, the flag stays for later calls on this
        // instance.
        if (AirnowSdk.isTestModeEnabled()) {
            params.put("verification", "true");
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }

        JSONObject supportData = DisplayInfo.getSupportedFeatures(this.context);
        if (supportData != null) {
            this.params.put("supports", supportData.toString());
        }

        // If any step throws, the device parameters collected before it are still sent, and so are
        // the subclass parameters.
        HashMap<String, String> parameters = new HashMap<String, String>();
        try {
            // Values sent when location is allowed but no last known location exists: coordinates
            // "0", accuracy "0.0", and provider and type null. Null values are later encoded as
            // "null".
            String accuracy = "0.0";
            String locProvider = null;
            String latitude = "0";
            String longitude = "0";
            String locType = null;

            String token;
            // MD5 of appId followed by the timestamp tag, from the same function that supplies
            // request_timestamp.
            token = DeviceInfo.md5(appId + DeviceInfo.getTimestampTag());

            String deviceId;
            deviceId = DeviceInfo.getAdvertisingId(context);

            parameters.put("gdprStatus", AirnowSdk.getGdprConsentState());

            Boolean ccpaConsent = AirnowSdk.getCcpaConsentState();
            if (ccpaConsent != null) {
                // Inverted consent: a CCPA consent of true sends do_not_sell=false. A null consent
                // leaves the key out.
                parameters.put("do_not_sell", "" + !ccpaConsent);
            }

            Boolean childDirectedConsentState = AirnowSdk.getChildDirectedState();
            if (childDirectedConsentState != null) {
                parameters.put("is_child_directed", String.valueOf(childDirectedConsentState));
            }

            // The advertising id is sent as MD5 and SHA-1 hashes under the imei keys, and unhashed
            // under adv_id.
            parameters.put("imei", DeviceInfo.md5(deviceId));
            parameters.put("imei_sha", DeviceInfo.sha1(deviceId));
            parameters.put("deviceUniqueness", "ADV");
            parameters.put("android_id", DeviceInfo.getAndroidIdMd5(context));
            parameters.put("android_id_sha", DeviceInfo.getAndroidIdSha1(context));

            parameters.put("APIKEY", apiKey);
            parameters.put("appId", appId);

            boolean isOptedOut = DeviceInfo.isOptedOut(context);
            parameters.put("optout", String.valueOf(isOptedOut));

            // Location keys and country are added only when ad tracking is not limited and the
            // user has not opted out. Otherwise none of those keys are sent.
            if (!DeviceInfo.fetchLimitAdTracking(context) && !isOptedOut) {
                Location loc = DeviceInfo.getLastKnownLocation(context);
                if (loc != null) {
                    longitude = "" + loc.getLongitude();
                    latitude = "" + loc.getLatitude();
                    locProvider = loc.getProvider();
                    locType = "1";
                    accuracy = "" + loc.getAccuracy();

                    parameters.put("loc_hacc", String.valueOf(loc.getAccuracy()));
                    parameters.put("loc_att", String.valueOf(loc.getAltitude()));
                    parameters.put("loc_spd", String.valueOf(loc.getSpeed()));
                    parameters.put("loc_bearing", String.valueOf(loc.getBearing()));
                }

                parameters.put("longitude", longitude);
                parameters.put("latitude", latitude);
                parameters.put("locProvider", locProvider);
                parameters.put("locType", locType);
                parameters.put("locAccuracy", accuracy);
                parameters.put("country", DeviceInfo.getCountry(context));
            }
            parameters.put("token", token);
            parameters.put("request_timestamp", DeviceInfo.getTimestampTag());

            String packageName = context.getApplicationContext().getPackageName();
            Log.w("AirnowSDK", "Package name in request: ".concat(String.valueOf(packageName)));

            parameters.put("packageName", packageName);
            parameters.put("version", DeviceInfo.getOsVersion());
            parameters.put("carrier", DeviceInfo.getSimOperatorName(context));
            parameters.put("networkOperator", DeviceInfo.getNetworkOperatorName(context));
            parameters.put("phoneModel", DeviceInfo.getModel());
            parameters.put("manufacturer", DeviceInfo.getManufacturer());
            parameters.put("sdkversion", DeviceInfo.getSdkVersion());
            parameters.put("wifi", DeviceInfo.isWifiConnected(context) + "");
            parameters.put("useragent", NetworkUtils.getWebViewUserAgent(context));
            parameters.put("screenSize", DeviceInfo.getScreenSize(context));
            parameters.put("networkSubType", DeviceInfo.getMobileSubtypeName(context));
            parameters.put("isTablet", String.valueOf(DeviceInfo.isTablet(context)));
            parameters.put("SD", DeviceInfo.getDensity(context));
            parameters.put("isConnectionFast", "" + DeviceInfo.isHighSpeedMobile(context));
            parameters.put("unknownsource", "" + DeviceInfo.getUnknownSourcesSetting(context));
            parameters.put("appName", DeviceInfo.getAppName(context));
            parameters.put("dpi", DeviceInfo.getDensityDpi(context));
            parameters.put("sessionId", DeviceInfo.getDeviceId());
            parameters.put("language", DeviceInfo.getLanguage());
            parameters.put("locale", "" + Locale.getDefault());
            parameters.put("adv_id", DeviceInfo.getAdvertisingId(context));
            parameters.put("adOpt", "" + DeviceInfo.fetchLimitAdTracking(context));
            parameters.put("orientation", "" + context.getResources().getConfiguration().orientation);
            parameters.put("permissions", DeviceInfoJson.buildPrivacyJson(context));
        } catch (Exception e) {
        }
        // Merged after the test flag, extras and supports, so these device values replace any of
        // those with the same key.
        params.putAll(parameters);

        // Runs last on the same map, so a subclass can add or replace any key.
        fillParams(params);

        builder = new StringBuilder();
        // Pair order follows HashMap iteration and is unspecified. Keys and values are encoded as
        // UTF-8, and String.valueOf turns null values into "null". For example, locale en_US
        // becomes "locale=en_US".
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                if (builder.length() != 0)
                    builder.append('&');
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            } catch (Exception e) {
            }
        }
        // Uses the platform default charset, but URL-encoded text is plain ASCII.
        return builder.toString().getBytes();
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The same cached WebView user agent that is sent as the useragent parameter.
        headers.put("User-Agent", NetworkUtils.getWebViewUserAgent(this.context));
        headers.put("Charset-Agent", "UTF-8");
        headers.put("connection-Agent", "close");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
