/*
 * Parses banner ad responses into BannerData. accepts admits only a JSON object with status 200, a
 * "Success" message, a non-empty data object, an adtype of BAU or ABU ignoring case, an istag of 1
 * or 3, and a non-empty tag. createCreative then builds the creative, so it expects data that has
 * passed accepts. populateBanner fills in timings, size, close button settings and tracking URLs,
 * and uses the defaults below for missing keys.
 */
package com.cysalor.internal.ads.types.overlay;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.AdResponseParser;
import com.cysalor.internal.parser.NoCreativeResult;
import com.cysalor.internal.util2.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerParser extends AdResponseParser {
    private static final String KEY_TAG = "tag";
    private static final String KEY_URL = "url";
    private static final String KEY_IS_TAG = "istag";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_TRACK_URL = "track_url";
    private static final String KEY_CLICK_URL = "click_url";
    private static final String KEY_IMP_URL = "imp_url";
    private static final String KEY_CLICK_BEACON = "click_beacon";
    private static final String KEY_IMP_BEACON = "imp_beacon";
    private static final String KEY_CLICKABLE_DELAY = "cld";
    private static final String KEY_ADD_CLOSE = "addClose";
    private static final String KEY_CLOSABLE_DELAY = "cdd";
    private static final String KEY_CLOSE_ICON = "cicon";
    private static final String KEY_REFRESH_TIME = "refreshtime";
    private static final String KEY_CLOSE_REFRESH_TIME = "crt";
    private static final String KEY_CLICK_REFRESH_TIME = "clkt";
    /**
     * Fallbacks for absent keys: the clickable delay is in milliseconds, while the closable delay
     * and the three refresh times are in seconds, as BannerController reads them.
     */
    private static final int WIDTH_DEFAULT = 320;
    private static final int HEIGHT_DEFAULT = 50;
    private static final long CLICKABLE_DELAY_DEFAULT = 500;
    private static final int CLOSABLE_DELAY_DEFAULT = 3;
    private static final int CLOSE_REFRESH_DEFAULT = 43;
    private static final int CLICK_REFRESH_DEFAULT = 45;
    private static final int REFRESH_TIME_DEFAULT = 30;
    protected static final String TYPE_ABU = "ABU";
    protected static final String TYPE_BAU = "BAU";

    /**
     * Prefers api_url, then track_url; with neither, apiUrl is empty and BannerData.createEvent
     * returns null for every SDK event.
     */
    private String resolveApiUrl(JSONObject data) {
        if (!data.optString(KEY_API_URL, "").isEmpty()) {
            return data.optString(KEY_API_URL, "");
        } else if (!data.optString(KEY_TRACK_URL, "").isEmpty()) {
            return data.optString(KEY_TRACK_URL, "");
        } else {
            return "";
        }
    }

    public AdCreative parseBanner(JSONObject json) {
        BannerData creative = new BannerData();
        populateBanner(creative, json);
        JSONObject dataJson = json.optJSONObject(KEY_DATA);
        // If assertions are disabled, a missing data object shows up as a NullPointerException on
        // the next line; accepts rejects such responses first.
        assert dataJson != null;
        creative.setTag(dataJson.optString(KEY_TAG));
        creative.setTagType(dataJson.optInt(KEY_IS_TAG));
        return creative;
    }

    @Override
    public JSONObject parseJson(byte[] jsonBytes) {
        // Behaves like the inherited version: malformed JSON gives null, which accepts then
        // rejects.
        JSONObject result;
        try {
            result = new JSONObject(new String(jsonBytes));
        } catch (JSONException ignored) {
            result = null;
        }
        return result;
    }

    protected void populateBanner(BannerData creative, JSONObject jsonObject) {
        super.readCommonFields(creative, jsonObject);
        creative.setType(jsonObject.optString(KEY_AD_TYPE, ""));
        creative.setRefreshTime(jsonObject.optInt(KEY_REFRESH_TIME, REFRESH_TIME_DEFAULT));
        creative.setClickRefreshTime(jsonObject.optInt(KEY_CLICK_REFRESH_TIME, CLICK_REFRESH_DEFAULT));
        creative.setCloseRefreshTime(jsonObject.optInt(KEY_CLOSE_REFRESH_TIME, CLOSE_REFRESH_DEFAULT));
        JSONObject dataJson = jsonObject.optJSONObject(KEY_DATA);
        assert dataJson != null;
        creative.setUrl(dataJson.optString(KEY_URL, ""));
        creative.setClosableDelay(dataJson.optInt(KEY_CLOSABLE_DELAY, CLOSABLE_DELAY_DEFAULT));
        creative.setNeedAddCloseButton(dataJson.optBoolean(KEY_ADD_CLOSE, true));
        // For example, refreshtime 30 with cdd 30 or more removes the button, while the default
        // cdd of 3 keeps it.
        if(creative.getRefreshTime() <= creative.getClosableDelay())
            creative.setNeedAddCloseButton(false);
        if(creative.isNeedAddCloseButton())
            creative.setCloseButtonUrl(dataJson.optString(KEY_CLOSE_ICON, ""));
        creative.setWidth(dataJson.optInt(KEY_WIDTH, WIDTH_DEFAULT));
        creative.setHeight(dataJson.optInt(KEY_HEIGHT, HEIGHT_DEFAULT));
        creative.setApiUrl(resolveApiUrl(dataJson));
        creative.setApClickEvent(dataJson.optString(KEY_CLICK_URL));
        creative.setApImpressionEvent(dataJson.optString(KEY_IMP_URL));
        creative.setThirdPartyClickEvents(XmlUtils.toStringArray(dataJson.optJSONArray(KEY_CLICK_BEACON)));
        creative.setThirdPartyImpressionEvents(XmlUtils.toStringArray(dataJson.optJSONArray(KEY_IMP_BEACON)));
        // cld is taken as milliseconds, unlike the second-based timings above.
        creative.setClickableDelayMills(dataJson.optLong(KEY_CLICKABLE_DELAY, CLICKABLE_DELAY_DEFAULT));
    }

    @Override
    public boolean accepts(Object creativeData) {
        if (!(creativeData instanceof JSONObject)) {
            return false;
        }

        JSONObject root = (JSONObject) creativeData;

        try {
            // The whole check runs inside a try block, so any unexpected exception means the
            // response is not accepted.
            if (this.isValidBannerResponse(root)) {
                String type = root.optString("adtype", "");
                if (!type.equalsIgnoreCase("BAU") && !type.equalsIgnoreCase("ABU")) {
                    return false;
                }

                JSONObject data = root.optJSONObject("data");
                assert data != null;
                // A missing istag defaults to 0, which is rejected.
                int isTagProp = data.optInt("istag", 0);
                if (isTagProp != 1 && isTagProp != 3) {
                    return false;
                }

                return !data.optString("tag", "").isEmpty();
            }
        } catch (Exception e) {
        }

        return false;
    }

    public boolean isValidBannerResponse(JSONObject creativeData) {
        if (creativeData.optInt(KEY_STATUS, 0) != 200) {
            return false;
        }
        if (!creativeData.optString(messageKey, "").equalsIgnoreCase("Success")) {
            return false;
        }

        JSONObject dataJson = creativeData.optJSONObject(KEY_DATA);
        if (dataJson == null) {
            return false;
        }
        // An empty data object fails here, although the base class isSuccessResponse would still
        // accept it.
        return dataJson.length() != 0;
    }

    @Override
    public Object parseData(byte[] jsonBytes) {
        return parseJson(jsonBytes);
    }

    @Override
    public AdCreative createCreative(Object data) {
        // Unchecked cast: data must be the JSONObject from parseData that passed accepts.
        return parseBanner((JSONObject) data);
    }

    @Override
    public NoCreativeResult buildResult(Object data) {
        return null;
    }
}
