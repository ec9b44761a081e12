/*
 * Builds the request for a rewarded ad. It uses the base URL plus a decoded path, sets the flag
 * rewarded=true, and adds the provider's source, placement and rewarded user ID when each is
 * non-empty.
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

final class RewardedRequest extends AdRequest {
    RewardedRequest(RewardedProvider provider, Context context, String serviceKey, String appId) {
        super(context, serviceKey, appId);
        this.provider = provider;
    }

    final RewardedProvider provider;

    @Override
    public final URL getUrl() throws MalformedURLException {
        // Throws MalformedURLException when the joined string is not a valid URL.
        return new URL(HttpClient.getBaseUrl() + AdUtils.decodeBase64String(
                "L3NlcnZlL2ludGVyc3RpdGlhbA=="));
    }

    @Override
    public final void fillParams(HashMap<String, String> params) {
        if (!TextUtils.isEmpty(this.provider.source)) {
            params.put("src", this.provider.source);
        }
        // Added unconditionally, so every request built by this class is marked as rewarded.
        params.put("rewarded", "true");
        if (!TextUtils.isEmpty(this.provider.placementName)) {
            params.put("placement_name", this.provider.placementName);
        }
        // Example: a null or empty user ID leaves rewarded_user_id out, while "u1" sends
        // rewarded_user_id=u1.
        if (!TextUtils.isEmpty(this.provider.rewardedUserId)) {
            params.put("rewarded_user_id", this.provider.rewardedUserId);
        }
    }
}
