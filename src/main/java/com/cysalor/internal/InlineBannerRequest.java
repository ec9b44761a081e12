/*
 * Builds the inline banner ad request. The URL is the HTTP client's base URL plus a decoded path,
 * and the parameters are copied from the provider.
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

final class InlineBannerRequest extends AdRequest {
    InlineBannerRequest(InlineBannerProvider provider, Context context, String serviceKey, String appId) {
        super(context, serviceKey, appId);
        this.provider = provider;
    }

    /**
     * The provider's fields are final, so every request built from one provider sends the same
     * parameters.
     */
    final InlineBannerProvider provider;

    @Override
    public final URL getUrl() throws MalformedURLException {
        return new URL(HttpClient.getBaseUrl() + AdUtils.decodeBase64String(
                "L3NlcnZlL2Jhbm5lci9pbmxpbmU="));
    }

    @Override
    public final void fillParams(HashMap<String, String> params) {
        // Null or empty strings are left out of the map entirely.
        if (!TextUtils.isEmpty(this.provider.source)) {
            params.put("src", this.provider.source);
        }
        if (!TextUtils.isEmpty(this.provider.placementName)) {
            params.put("placement_name", this.provider.placementName);
        }
        // container size is only sent when it is at least 300x50
        if (this.provider.width > 299 && this.provider.height > 49) {
            // Example: a 300x250 container sends cWidth=300 and cHeight=250, while 299x250 sends
            // no size at all.
            params.put("cWidth", "" + this.provider.width);
            params.put("cHeight", "" + this.provider.height);
        }
    }
}
