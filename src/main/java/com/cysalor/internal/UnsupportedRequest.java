/*
 * Request type that never produces a URL: getUrl always throws MalformedURLException, and
 * fillParams adds no parameters.
 */
package com.cysalor.internal;

import android.content.Context;

import com.cysalor.internal.ad.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class UnsupportedRequest extends AdRequest {
    UnsupportedRequest(VastProvider provider, Context context, String serviceKey, String appId) {
        super(context, serviceKey, appId);
        this.provider = provider;
    }

    final VastProvider provider;

    @Override
    public final URL getUrl() throws MalformedURLException {
        // The exception message names VastProvider's canonical class rather than anything from
        // this instance, and callers asking for the URL must handle the throw.
        throw new MalformedURLException("Ad request unsupported: " + VastProvider.class.getCanonicalName());
    }

    @Override
    public final void fillParams(HashMap<String, String> params) {
    }
}
