/*
 * Builds the interstitial ad request from the HTTP client's base URL plus a decoded path. The
 * provider's source and placement name are added when each is non-empty.
 */
package com.cysalor.internal;

import android.content.Context;
import android.text.TextUtils;

import com.cysalor.internal.ad.AdRequest;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util.http.HttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class InterstitialRequest extends AdRequest {
    InterstitialRequest(InterstitialProvider provider, Context context, String serviceKey, String appId) {
        super(context, serviceKey, appId);
        this.provider = provider;
    }

    final InterstitialProvider provider;

    @Override
    public final URL getUrl() throws MalformedURLException {
        // The base URL is read on every call rather than stored, so it reflects the client's value
        // at request time.
        return new URL(HttpClient.getBaseUrl() + AdUtils.decodeBase64String(
                "L3NlcnZlL2ludGVyc3RpdGlhbA=="));
    }

    /**
     * No container size is sent here, unlike the banner requests.
     */
    @Override
    public final void fillParams(HashMap<String, String> params) {
        if (!TextUtils.isEmpty(this.provider.source)) {
            params.put("src", this.provider.source);
        }
        if (!TextUtils.isEmpty(this.provider.placementName)) {
            params.put("placement_name", this.provider.placementName);
        }
    }
}
