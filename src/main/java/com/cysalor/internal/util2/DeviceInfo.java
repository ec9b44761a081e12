/*
 * Collects device, network, locale and identity values through static methods, most of which
 * swallow exceptions and return a fallback such as "", "NOT FOUND", "0", false or null. The
 * generated device id and the detected country are cached in static fields for the life of the
 * process, and the limit-ad-tracking flag keeps its last successful read. Identifiers are hashed
 * with MD5 or SHA-1 into lowercase hex, or read by reflection from the advertising-ID client, so
 * nothing here needs that library at compile time. Opt-out is a boolean in a private
 * SharedPreferences file that setOptOut writes and isOptedOut reads.
 */
package com.cysalor.internal.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cysalor.AirnowSdk;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DeviceInfo {

    /**
     * Stays "0" until getDeviceId computes a value; comparing against "0" is what triggers
     * generation.
     */
    private static String deviceId = "0";

    /**
     * Last value read by fetchLimitAdTracking; false until a read succeeds, and unchanged when a
     * later read fails.
     */
    private static boolean limitAdTracking;

    public static String getSdkVersion() {
        return "11.4.4";
    }

    public static String md5(String s) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // %032x zero-pads the positive BigInteger to 32 hex digits, so a digest beginning with
            // a zero byte still yields 32 characters; any failure leaves the empty string.
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
        }
        return md5;
    }

    public static void setOptOut(Context appContext, boolean optOut) {
        // apply writes to disk asynchronously, but isOptedOut reads the same file and key and sees
        // the new value in this process at once.
        appContext.getSharedPreferences("anoptout", Context.MODE_PRIVATE).edit().putBoolean("opt_out", optOut).apply();
    }

    public static boolean fetchLimitAdTracking(Context appContext)  {
        try {
            // Reflection avoids a compile-time dependency on the advertising-ID library. If the
            // class or a method is absent, or any call throws, the Throwable is swallowed and the
            // stored flag is returned.
            final Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            final Method methodGetAdvertisingInfo = clazz.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object adInfo = methodGetAdvertisingInfo.invoke(null, appContext);
            final Method methodIsLimitAdTrackingEnabled = adInfo.getClass().getMethod("isLimitAdTrackingEnabled");
            limitAdTracking = (boolean) methodIsLimitAdTrackingEnabled.invoke(adInfo);
        } catch (Throwable t) {
            //Failed to retrieve limit ad tracking flag.
        }
        return limitAdTracking;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        try {
            // API 23 and later use checkSelfPermission and older versions use
            // checkCallingOrSelfPermission; any exception gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (final Exception e) {
        }
        return false;
    }

    public static Location getLastKnownLocation(Context context) {
        final boolean fineLocationPermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean coarseLocationPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either the fine or the coarse permission is enough. The network provider is asked when a
        // network is available and GPS otherwise; only the provider's cached fix is returned, null
        // when it has none or when an exception occurs.
        if (fineLocationPermission || coarseLocationPermission) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try { if (locationManager == null) return null;

                if(NetworkUtils.isNetworkAvailable(context))
                    return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                else
                    return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            } catch (final Exception e) {
            }
        }
        return null;
    }

    public static String getDeviceId() {
        // Generated once per process as the MD5 of the app id joined with the current timestamp
        // tag, so each new process gets a different id. An empty md5 result is kept, since only
        // "0" triggers generation.
        if (deviceId.equals("0")) {
            deviceId = md5( AirnowSdk.getAppId() + getTimestampTag() );
        }
        return deviceId;
    }

    public static String sha1(String s) {
        String sh = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = s.getBytes();
            digest.update(bytes, 0, bytes.length);
            // Same scheme as md5, with %040x padding to the 40 hex digits of SHA-1; failure gives
            // the empty string.
            sh = String.format("%040x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
        }
        return sh;
    }

    public static String getTimestampTag(){
        // Joins the formatted local time, the zone's long standard-time name, its id and its short
        // standard-time name with underscores. Both names are in the default locale, so the tag
        // varies with locale as well as zone. "00" remains only if formatting throws.
        String result = "00";
        try{
            String dateFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
            String isoSymbolDate = simpleDateFormat.format(new Date());
            String timeZone = simpleDateFormat.getTimeZone().getDisplayName();
            String timeZoneId = simpleDateFormat.getTimeZone().getID();
            String shortTimeZone = simpleDateFormat.getTimeZone().getDisplayName(false, TimeZone.SHORT);
            result = isoSymbolDate + "_" + timeZone + "_" + timeZoneId + "_" + shortTimeZone;
        } catch (Exception e) {
            // keep the "00" fallback
        }
        return result;
    }

    public static String getAdvertisingId(Context context) {
        try {
            // On any Exception, including a missing class, it falls back to an MD5 of
            // Build.SERIAL; "NOT-FOUND" comes back only when MD5 itself is unavailable.
            final Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            final Method methodGetAdvertisingInfo = clazz.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object adInfo = methodGetAdvertisingInfo.invoke(null, context);
            Method methodGetId = adInfo.getClass().getMethod("getId");
            return (String) methodGetId.invoke(adInfo);
        } catch (Exception e) {
            return HashUtils.md5Hex(Build.SERIAL, "NOT-FOUND");
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isTablet(Context context) {
        try {
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Both sides in dp must reach 600; the int casts truncate first. For example,
            // 1080x1920 at density 3 is 360x640 dp and not a tablet, while 1600x2560 at density 2
            // is 800x1280 dp and is one.
            int widthInDp = (int)(size.x / metrics.density);
            int heightInDp = (int)(size.y / metrics.density);
            return widthInDp >= 600.0f && heightInDp >= 600.0f;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getOsVersion() {
        // API level as a decimal string, e.g. 30 becomes "30".
        return Build.VERSION.SDK_INT + "";
    }

    public static String getAndroidIdMd5(Context context) {
        try {
            // A null ANDROID_ID throws inside the try and, like a missing MD5, yields "NOT FOUND".
            String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest =MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes(), 0, androidId.length());
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "NOT FOUND";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidIdSha1(Context context) {
        try {
            // Same as getAndroidIdMd5, using SHA-1 and 40 hex digits.
            String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest =MessageDigest.getInstance("SHA-1");
            digest.update(androidId.getBytes(), 0, androidId.length());
            return String.format("%040x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "NOT FOUND";
        }
    }

    public static String getLanguage() {
        // Language name in the default locale, e.g. "English" or "Deutsch", not an ISO code.
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tManager != null)
            if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return tManager.getSimOperatorName();
            }
        return "";
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tManager != null)
            if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                return tManager.getNetworkOperatorName();
            }
        return "";
    }

    public static int isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns int 1 for a connected network whose type name is exactly "WIFI" and 0 otherwise,
        // including when there is no network.
        if (networkInfo != null && networkInfo.isConnected()) {
            String networkName = networkInfo.getTypeName();
            if(networkName.equals("WIFI"))
                return 1;
        }
        return 0;
    }

    public static String getMobileSubtypeName(Context context) {
        String subtypeName = "";
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // Empty on Wi-Fi or without a connection; otherwise the subtype name, e.g. "LTE".
            String networkName = networkInfo.getTypeName();
            if(!networkName.equals("WIFI"))
                subtypeName = networkInfo.getSubtypeName();
        }
        return subtypeName;
    }

    public static boolean isHighSpeedMobile(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null) return false;

            final NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || (!info.isConnected())) {
                return false;
            }
            int type = info.getType();
            // Wi-Fi always counts as fast; a connected type that is neither Wi-Fi nor mobile
            // returns false.
            if(type == ConnectivityManager.TYPE_WIFI) return true;

            if(type == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();
                // 2G-class subtypes return false and the 3G and LTE subtypes listed return true;
                // anything unlisted, such as NETWORK_TYPE_NR or unknown, falls to the default
                // false.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static String getScreenSize(Context context) {
        String result = "";
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Pixel size as width_height, e.g. "1080_1920"; the empty string if the window manager
            // or display call fails.
            result = width + "_" + height;
        } catch (Exception ignored) {}
        return result;
    }

    private static String cachedCountry;

    /**
     * Try to detect the device's country using SIM/carrier, otherwise fall back to locale.
     */
    public static String getCountry(Context context) {
        try {

            // Only a non-empty value is reused, so an empty fallback is looked up again on the
            // next call.
            if (cachedCountry != null && !cachedCountry.isEmpty()) return cachedCountry;

            // 1) Try SIM's network country
            cachedCountry = detectSimCountry(context);
            // 2) If not obtained, fall back to the default locale's country
            if(cachedCountry == null) {
                // Country name of the default locale in its own display language, not an ISO code;
                // it is empty when the locale has no country.
                cachedCountry = Locale.getDefault().getDisplayCountry();
            }
        } catch (Exception ignored) {
        }

        return cachedCountry;
    }

    public static String getDensity(Context context) {
        // Density as a float string, e.g. "2.75"; getDensityDpi gives the dots-per-inch value,
        // such as "440".
        return String.valueOf(context.getResources().getDisplayMetrics().density);
    }

    public static String getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi + "";
    }

    public static String getAppName(Context context){

        try {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                // A package the manager cannot find yields "(unknown)"; any other exception yields
                // the empty string.
                ai = pm.getApplicationInfo( context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUnknownSourcesSetting(Context context) {
        try {
            // API 17 to 20 read INSTALL_NON_MARKET_APPS from Settings.Global and all others from
            // Settings.Secure. The result can be null when the setting is absent; "0" is returned
            // only when reading throws.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return Settings.Global.getString(context.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS);
            }
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
        } catch (Exception e) {
        }
        return "0";
    }

    public static boolean isOptedOut(Context appContext) {
        // Defaults to false when setOptOut has never run.
        return appContext.getSharedPreferences("anoptout", Context.MODE_PRIVATE).getBoolean("opt_out", false);
    }

    /**
     * Try auto-detect country via SIM/voice network ISO country code.
     * Returns display country name (e.g., "United States") or null if cannot detect.
     */
    private static String detectSimCountry(Context context) {
        String iso = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 1) SIM country (most reliable for user's home country)
            if (tm != null) {
                String simIso = tm.getSimCountryIso();
                // Only a two-letter SIM ISO code is accepted; otherwise the network country is
                // tried, except on CDMA phones.
                if (simIso != null && simIso.length() == 2) {
                    iso = simIso.toLowerCase(Locale.US);
                } else {
                    // 2) Fallback: network country (voice)
                    if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        String net = tm.getNetworkCountryIso();
                        if (net != null && net.length() == 2) {
                            iso = net.toLowerCase(Locale.US);
                        }
                    }
                }
            }
        } catch (Exception ignored) { }

        // If we have an ISO code, convert to a Locale and get display country name
        if (iso != null) {
            // A Locale with an empty language and the ISO country renders the country name in the
            // default language.
            Locale locale = new Locale("", iso);
            return locale.getDisplayCountry();
        }
        return null;
    }
}
