/*
 * Parses a JSON string that arrives with XML entities escaped into fixed ad display settings. Each
 * key falls back to a default when it is absent or JSON null, because isNull covers both cases.
 */
package com.cysalor.internal.ads.types.vast.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements Serializable {
    private final String adType;
    public final boolean sdkRedirect;
    public final long closeDelayMs;
    public final long displayDelayMs;
    public final boolean showClose;
    public final String closeIcon;
    public final int endcardMode;
    public final int iframeMode;
    public final String trackUrl;

    public AdConfig(String configJson) throws JSONException {
        // The config arrives XML-escaped, so entities are unescaped before parsing.
        JSONObject jsonObject = new JSONObject(configJson.replaceAll("&amp;", "&").replaceAll("&apos;", "'").replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
        adType = jsonObject.isNull("adtype") ? null : jsonObject.getString("adtype");
        // A missing is_sdk_redirect counts as true, so only an explicit false turns it off.
        // addClose below follows the same rule.
        sdkRedirect = jsonObject.isNull("is_sdk_redirect") || jsonObject.getBoolean("is_sdk_redirect");
        closeDelayMs = jsonObject.isNull("cld") ? 500L : jsonObject.getLong("cld");
        // cld is stored as given, but cdd is read as seconds and scaled, so cdd 3 gives 3000.
        // Absent, they default to 500 and 1000.
        displayDelayMs = jsonObject.isNull("cdd") ? 1000L : jsonObject.getInt("cdd") * 1000L;
        showClose = jsonObject.isNull("addClose") || jsonObject.getBoolean("addClose");
        closeIcon = jsonObject.isNull("cicon") ? null : jsonObject.getString("cicon");
        endcardMode = jsonObject.isNull("istagEndcard") ? 0 : jsonObject.getInt("istagEndcard");
        iframeMode = jsonObject.isNull("enableIframe") ? 0 : jsonObject.getInt("enableIframe");
        trackUrl = jsonObject.isNull("track_url") ? null : jsonObject.getString("track_url");
    }
}
