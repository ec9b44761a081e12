/*
 * Turns an ad server JSON response into an InterstitialAd. accepts checks for a JSONObject with
 * status 200, one of the adtypes DAU, DCM, DCC or OLAU, the message Success and a data object.
 * createCreative then hands the response to parseAd, which reads the common fields, the dialog
 * flag and the keys under data. A missing adtype, data object or tag string makes parseAd return
 * null instead of a creative.
 */
package com.cysalor.internal.ads.types.bridge;

import androidx.annotation.NonNull;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.AdResponseParser;
import com.cysalor.internal.parser.NoCreativeResult;
import com.cysalor.internal.util2.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of JSON response. Creates AdCreative based on response content.
 */
public class InterstitialParser extends AdResponseParser {
    private static final String KEY_ADD_CLOSE = "addClose";
    private static final String KEY_CLOSE_ICON = "cicon";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_TAG = "tag";
    private static final String KEY_IS_FULLPAGE = "isFullpage";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_WIDTH = "width";

    private static final String KEY_CLICK_URL = "click_url";
    private static final String KEY_IMP_URL = "impurl";
    private static final String KEY_CLICK_BEACON = "click_beacon";
    private static final String KEY_IMP_BEACON = "imp_beacon";

    /**
     * Creates instance of banner creative based on JSON response input.
     *
     * @param response JSON response.
     * @return Instance of interstitial data or null on error.
     */
    public AdCreative parseAd(final JSONObject response) {
        final InterstitialAd creative = new InterstitialAd();

        super.readCommonFields(creative, response);

        try {
            // Only the exact string OLAU yields a creative that is not a dialog.
            creative.setDialog(!response.getString("adtype").equals("OLAU"));

            final JSONObject data = response.getJSONObject("data");

            // Any nonzero isFullpage value means full page. Size is read only for other ads, and a
            // missing width or height stays 0.
            final int fullPage = data.optInt(KEY_IS_FULLPAGE, 0);
            creative.setFullPage(0 != fullPage);
            if (!creative.isFullPage()) {
                creative.setHeight(data.optInt(KEY_HEIGHT, 0));
                creative.setWidth(data.optInt(KEY_WIDTH, 0));
            }

            // tag is required, so its absence throws and the whole parse returns null. The other
            // data keys are optional and default to empty or false.
            creative.setContent(data.getString(KEY_TAG));
            creative.setApiUrl(data.optString(KEY_API_URL));

            // add close button
            boolean addClose = data.optBoolean(KEY_ADD_CLOSE);
            creative.setNeedAddClose(addClose);

            if (creative.isNeedAddClose()) {
                // The icon URL is read only when addClose is true. An empty value means prepare
                // downloads nothing.
                creative.setCloseButtonUrl(data.optString(KEY_CLOSE_ICON, ""));
            }

            // click_url and impurl become the ad's own tracking URLs; the beacon arrays become the
            // third-party ones.
            creative.setApClickEvent(data.optString(KEY_CLICK_URL));
            creative.setApImpressionEvent(data.optString(KEY_IMP_URL));
            creative.setThirdPartyClickEvents(XmlUtils.toStringArray(data.optJSONArray(KEY_CLICK_BEACON)));
            creative.setThirdPartyImpressionEvents(XmlUtils.toStringArray(data.optJSONArray(KEY_IMP_BEACON)));
            return creative;

        } catch (JSONException error) {
            return null;
        }
    }

    @Override
    public boolean accepts(final Object responseObject) {
        if (!(responseObject instanceof JSONObject)) {
            return false;
        }

        final JSONObject response = (JSONObject) responseObject;

        // A missing status reads as 0 and is rejected.
        if (response.optInt("status", 0) != 200) {
            return false;
        }

        // adtype is compared ignoring case. A missing value reads as empty and fails all four
        // checks.
        if (!response.optString("adtype", "").equalsIgnoreCase("DAU")
                && !response.optString("adtype", "").equalsIgnoreCase("DCM")
                && !response.optString("adtype", "").equalsIgnoreCase("DCC")
                && !response.optString("adtype", "").equalsIgnoreCase("OLAU")) {
            return false;
        }

        if (!response.optString("message", "").equalsIgnoreCase("Success")) {
            return false;
        }

        final JSONObject data = response.optJSONObject("data");

        return null != data;
    }

    @Override
    public NoCreativeResult buildResult(@NonNull Object object) {
        return null;
    }

    @Override
    public AdCreative createCreative(@NonNull Object object) {
        // The cast holds because accepts admits only JSONObject responses.
        return parseAd((JSONObject) object);
    }

}
