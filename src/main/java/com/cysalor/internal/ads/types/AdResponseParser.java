/*
 * Base class for JSON creative parsers. parseData decodes the raw bytes into a JSONObject, or into
 * null when they are not valid JSON. isSuccessResponse checks the response envelope, and
 * readCommonFields copies the creative id and ad type onto a creative. A response counts as
 * successful only with status 200, a message equal to "Success" ignoring case, and an object under
 * "data".
 */
package com.cysalor.internal.ads.types;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.parser.CreativeParser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdResponseParser implements CreativeParser {
    protected static final String KEY_STATUS    = "status";
    protected static final String KEY_DATA      = "data";
    protected static final String KEY_AD_TYPE   = "adtype";
    private static final String KEY_CREATIVE_ID = "creativeid";
    private static final String SUCCESS_MESSAGE = "Success";
    protected final String messageKey           = "message";

    @Override
    public Object parseData(byte[] jsonBytes) {
        return parseJson(jsonBytes);
    }

    public JSONObject parseJson(byte[] jsonBytes) {
        JSONObject result;
        try {
            // The bytes are decoded with the platform default charset, and malformed text yields
            // null rather than an exception.
            result = new JSONObject(new String(jsonBytes));
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    public void readCommonFields(AdCreative creative, JSONObject jsonObject) {
        String creativeId = jsonObject.optString(KEY_CREATIVE_ID, "");
        creative.setCreativeId(creativeId);
        // When the top level has no creative id, the one under data is used; if data is missing or
        // is not an object, the id stays empty.
        if (creative.getCreativeId().isEmpty()) {
            try {
                creative.setCreativeId(jsonObject.getJSONObject(KEY_DATA).
                        optString(KEY_CREATIVE_ID));
            } catch (JSONException ignored) {
            }
        }
        creative.setType(jsonObject.optString(KEY_AD_TYPE, ""));
    }

    protected boolean isSuccessResponse(Object creativeData) {
        JSONObject data;
        boolean result;
        if (!(creativeData instanceof JSONObject)) {
            result = false;
        } else {
            data = (JSONObject) creativeData;
            if (data.optInt(KEY_STATUS, 0) != 200) {
                result = false;
            } else if (!data.optString(messageKey, "").equalsIgnoreCase(SUCCESS_MESSAGE)) {
                result = false;
            } else {
                result = data.optJSONObject(KEY_DATA) != null;
            }
        }
        return result;
    }
}
