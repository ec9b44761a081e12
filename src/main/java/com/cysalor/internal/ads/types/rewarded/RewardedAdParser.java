/*
 * Turns a JSON ad response into a RewardedAd. accepts checks that the response succeeded, that its
 * adtype is REWARDED in any case, and that it carries VAST XML under data.adm. createCreative then
 * reads the common fields and the reward name and value, and parses the VAST markup. When that
 * markup points to another tag, it follows the wrapper chain. A missing key or a VAST parse
 * failure yields null.
 */
package com.cysalor.internal.ads.types.rewarded;

import android.text.TextUtils;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.AdResponseParser;
import com.cysalor.internal.ads.types.container.VastParser;
import com.cysalor.internal.parser.NoCreativeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser extends AdResponseParser
{

    // JSON keys
    private static final String ADM_KEY = "adm";
    private static final String REWARD_KEY = "reward";
    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";
    // Type String
    private static final String AD_TYPE_REWARDED = "REWARDED";

    public AdCreative parseReward(JSONObject response)
    {
        RewardedAd creative = new RewardedAd();
        readCommonFields(creative, response);

        try
        {
            JSONObject data = response.getJSONObject("data");

            JSONObject reward = data.getJSONObject(REWARD_KEY);
            creative.setRewardName(reward.getString(NAME_KEY));
            creative.setRewardValue(reward.getInt(VALUE_KEY));

            String vastAdTagXml = data.getString(ADM_KEY);
            // When parseVastXml returns false, control falls through to the null return at the
            // end.
            if (VastParser.parseVastXml(vastAdTagXml, creative))
            {
                // A non-empty tag URI marks a wrapper ad, which is returned only if its chain
                // resolves.
                if (!TextUtils.isEmpty(creative.getVastAdTagUri()))
                {
                    if (VastParser.resolveWrapperChain(creative))
                    {
                        return creative;
                    }
                    return null;
                }
                return creative;
            }
        }
        catch (JSONException e)
        {
        }
        return null;
    }

    @Override
    public boolean accepts(Object response)
    {
        if (!isSuccessResponse(response))
        {
            return false;
        }
        JSONObject json = (JSONObject) response;
        // A missing adtype becomes the empty string, which the check below rejects.
        String type = json.optString("adtype", "");
        if (!type.equalsIgnoreCase(AD_TYPE_REWARDED))
        {
            // This response has a different creative type.
            return false;
        }

        try
        {
            JSONObject data = json.getJSONObject("data");
            // Any exception, such as a missing data or adm key, counts as not accepted.
            return VastParser.isVastXml(data.getString(ADM_KEY));
        }
        catch (Exception ignore)
        {
            return false;
        }
    }

    @Override
    public NoCreativeResult buildResult(Object response)
    {
        return null;
    }

    @Override
    public AdCreative createCreative(Object response)
    {
        // The response must be a JSONObject; any other type throws ClassCastException here.
        return parseReward((JSONObject) response);
    }

}
