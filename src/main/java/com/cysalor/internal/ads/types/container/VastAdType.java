/*
 * Turns a successful bid JSON object whose "adtype" is VAST into an InlineVastAd. accepts screens
 * the bid cheaply first. createCreative then parses the XML held in data.adm and, for a wrapper,
 * follows the wrapper chain until its stored tag URI is empty.
 */
package com.cysalor.internal.ads.types.container;

import android.text.TextUtils;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.AdResponseParser;
import com.cysalor.internal.parser.NoCreativeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class VastAdType extends AdResponseParser {
    private static final String ADM_KEY = "adm";

    private static final String AD_TYPE_VAST = "VAST";

    public AdCreative parseAd(JSONObject bidObject) {
        InlineVastAd inlineVastAd = new InlineVastAd();
        readCommonFields(inlineVastAd, bidObject);
        try {

            // A missing "data" object or "adm" string throws JSONException, and the bid yields no
            // creative; XML failures are logged inside VastParser before it returns false.
            final String adm = bidObject.getJSONObject("data").getString(ADM_KEY);
            if (!VastParser.parseVastXml(adm, inlineVastAd)) return null;
        } catch (JSONException e) {
            return null;
        }

        // A non-empty tag URI after parsing means the top level was a wrapper. resolveWrapperChain
        // fetches and reparses each level into the same ad, and any failure drops the whole ad.
        if (!TextUtils.isEmpty(inlineVastAd.getVastAdTagUri())
                && !VastParser.resolveWrapperChain(inlineVastAd)) {
            return null;
        }

        return inlineVastAd;
    }

    @Override
    public boolean accepts(Object bid) {
        // All three checks must pass: a success response, "adtype" equal to VAST in any letter
        // case, and an adm string that isVastXml accepts.
        if (!isSuccessResponse(bid)) return false;
        JSONObject bidObject = (JSONObject) bid;
        if (!bidObject.optString("adtype", "").equalsIgnoreCase(AD_TYPE_VAST))
            return false;
        try {
            final String adm = bidObject.getJSONObject("data").getString(ADM_KEY);
            return VastParser.isVastXml(adm);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public AdCreative createCreative(Object bidObj) {
        return parseAd((JSONObject) bidObj);
    }

    @Override
    public NoCreativeResult buildResult(Object responseObject) {
        return null;
    }
}
