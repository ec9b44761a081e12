/*
 * Request object for InternalAdType that can never produce a URL: getUrl always throws
 * MalformedURLException naming InternalAdType, and fillParams adds no parameters.
 */
package com.cysalor.internal;

import android.content.Context;

import com.cysalor.internal.ad.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class UnsupportedRequestBuilder extends AdRequest {

    final InternalAdType owner;

    UnsupportedRequestBuilder(InternalAdType owner, Context context, String apiKey, String appId) {
        super(context, apiKey, appId);
        this.owner = owner;
    }

    @Override
    public final URL getUrl() throws MalformedURLException {
        throw new MalformedURLException("Ad request unsupported: " +
                InternalAdType.class.getCanonicalName());
    }

    @Override
    public final void fillParams(HashMap<String, String> paramsMap) {
    }
}
