/*
 * Reads screen size, orientation and device capabilities from the WindowManager, TelephonyManager
 * and PackageManager. Pixel sizes come from Display.getSize, and the dp variants divide them by
 * the density, obtained as AdUtils.dpToPxFloat(context, 1). getSupportedFeatures packs its
 * findings into a JSONObject and returns null if any step throws.
 */
package com.cysalor.internal.util2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.json.JSONObject;

import java.util.List;

public final class DisplayInfo {

    public static int getScreenHeightDp(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (wm != null) {
            int heightPx = getScreenHeightPx(wm);
            // E.g. 1920 px at density 3.0 gives 640 dp, and the cast truncates any fraction; a
            // missing WindowManager gives -1.
            float density = AdUtils.dpToPxFloat(context, 1);
            return (int) (heightPx / density);
        } else {
            return -1;
        }
    }

    public static int getScreenWidthDp(Context context) {
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        if (wm != null) {
            int widthPx = getScreenWidthPx(wm);
            // E.g. 1080 px at density 2.75 gives 392.7, truncated to 392.
            float density = AdUtils.dpToPxFloat(context, 1);
            return (int) (widthPx / density);
        } else {
            return -1;
        }
    }

    public static int getScreenOrientation(WindowManager wm) {
        final int rotation = wm.getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        // The current rotation and size reveal the natural orientation: the device is naturally
        // portrait if height is the longer side at rotation 0 or 180, or width at 90 or 270. A
        // phone turned sideways reports rotation 90 with width greater than height and gives
        // LANDSCAPE. A naturally landscape tablet at rotation 0 with width greater than height
        // takes the else branch and also gives LANDSCAPE.
        int orientation = 0;

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;

            }
        }
        // if the device's natural orientation is landscape or if the device is square:
        else {
            // Square screens land here, so at rotation 0 they report LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
            }
        }
        return orientation;
    }

    public static int getScreenHeightPx(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize gives the app's usable area in pixels, which can leave out system
        // decorations such as the navigation bar.
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidthPx(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static JSONObject getSupportedFeatures(Context context) {
        try {

            boolean sms = false;
            boolean tel = false;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Both sms and tel depend only on the SIM being ready.
            if ( (telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) )
            {
                sms = true;
                tel = true;
            }
            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            PackageManager pkManager = context.getPackageManager();
            List<ResolveInfo> list = pkManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // calendar is true whenever any activity can insert a calendar event.
            final boolean calendar = list.size() > 0;
            // Requires both the storage write permission and mounted external storage.
            final boolean storePictures = (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            final JSONObject supports = new JSONObject();
            supports.put("sms", sms);
            supports.put("tel", tel);
            supports.put("calendar", calendar);
            supports.put("storePictures", storePictures);
            // inlineVideo is reported as true on every device.
            supports.put("inlineVideo", true);
            return supports;
        } catch (Exception e) {
            return null;
        }
    }

}
