/*
 * Builds a privacy JSON string in which email and imei are always 0 and loc is 1 when either
 * location permission is held, e.g. {"email":0,"imei":0,"loc":1}. It returns null if building
 * throws.
 */
package com.cysalor.internal.util2;

import android.Manifest;
import android.content.Context;

import org.json.JSONObject;

public final class DeviceInfoJson {

    public static String buildPrivacyJson(Context context) {
        try {
            final JSONObject privacy = new JSONObject();
            privacy.put("email", 0);
            privacy.put("imei", 0);
            boolean locationSupport = DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) || DeviceInfo.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            privacy.put("loc", locationSupport ? 1 : 0);
            return privacy.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
