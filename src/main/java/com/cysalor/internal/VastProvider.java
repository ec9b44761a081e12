/*
 * Ad loader whose views and controllers cover only the bridged InterstitialAd creative. createView
 * wraps it in an InterstitialContainer, and createAdView pairs that container with an
 * InterstitialController; other type IDs throw SdkException. Its request is an UnsupportedRequest,
 * whose getUrl always throws, so asking that request for a URL always fails.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ad.AdListener;
import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.ad.ContainerAdLoader;
import com.cysalor.internal.ad.NetworkRequest;
import com.cysalor.internal.ads.types.bridge.InterstitialAd;
import com.cysalor.internal.ads.types.bridge.InterstitialContainer;
import com.cysalor.internal.ads.types.bridge.InterstitialController;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.SdkException;

/**
 * Unlike the other loaders, this class is not final, although every method it overrides is final.
 */
public class VastProvider extends ContainerAdLoader {

    /**
     * Static and non-final; getContainerId returns its current value for every instance.
     */
    public static int adFormatId = 4;

    public VastProvider(Context context) {
        super(context);
    }

    @Override
    public final int getContainerId() {
        return adFormatId;
    }

    @Override
    public final View createView(Context context, AdCreative creative) throws SdkException {
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID) {
            return new InterstitialContainer(context, (InterstitialAd) creative);
        }
        throw new SdkException("Received not supported creative");
    }

    @Override
    public final AdViewHolder createAdView(AdContainer container, View view, AdCreative creative, AdListener adListener) throws SdkException {
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID) {
            // The view is cast to InterstitialContainer, matching what createView returns for the
            // same type ID.
            return new InterstitialController(container, (InterstitialContainer) view, (InterstitialAd) creative, adListener);
        }
        throw new SdkException("Can't find suitable controller for creative Id: " + creative.getAdTypeId());
    }

    @Override
    public final NetworkRequest buildRequest() {
        return new UnsupportedRequest(this, getContext(), AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Class[] getCreativeClasses() {
        return new Class[]{InterstitialAd.class};
    }
}
