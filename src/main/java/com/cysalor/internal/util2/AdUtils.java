/*
 * Static helpers for ad views: dp and pixel conversion, view id generation, bitmap loading from
 * files and Base64 data URLs, version-dependent View calls, and touch and visibility tests. It
 * also builds the Messengers that route ad events to listener handlers on the main thread. The
 * only state kept is the counter used for view ids before API 17.
 */
package com.cysalor.internal.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.cysalor.ForwardingInterstitialAdListener;
import com.cysalor.ForwardingRewardedAdListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.util.AdContainer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdUtils {
    /**
     * Multiplies by the display density without rounding, e.g. 10 dp at density 2.75 gives 27.5;
     * with dp 1 it returns the density itself, which DisplayInfo relies on.
     */
    public static float dpToPxFloat(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Compare-and-set loop: if another thread moved the counter between get and set, it
            // retries with the fresh value. The old value is returned and the counter wraps after
            // 0xFFFFFF, so 16777215 is handed out and the next call gets 1.
            for (;;) {
                final int result = viewIdCounter.get();
                final int newValue = (result + 1 > 0xFFFFFF) ? 1 : (result + 1);
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
    /**
     * Divides the constant 77 by the density and rounds, e.g. density 2.0 gives 38.5, rounded to
     * 39.
     */
    public static int pxToDpOf77(Context context) {
        return Math.round(77 / context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap loadBitmapFromFile(String path) {
        // A null path gives null, and BitmapFactory also returns null for a missing or undecodable
        // file.
        if (path == null) return null;
        File imgFile = new File(path);
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }

    public static Messenger createAdEventMessenger(ForwardingInterstitialAdListener listener) {
        // Binding the handler to the main looper makes listener callbacks run on the UI thread,
        // whatever thread sends the message.
        return new Messenger(new AdEventHandler(Looper.getMainLooper(), listener));
    }

    public static Messenger createRewardEventMessenger(ForwardingRewardedAdListener rewardedAdListener, AirnowReward reward) {
        return new Messenger(new RewardEventHandler(Looper.getMainLooper(), rewardedAdListener, reward));
    }

    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static boolean isTouchInside(View parentView, MotionEvent event) {
        final Rect parentMask = new Rect(parentView.getLeft(), parentView.getTop(), parentView.getRight(), parentView.getBottom());
        // Offsets the event's view-local x and y by the view's left and top and tests them against
        // its bounds, e.g. a touch at (10, 5) on a view spanning (100, 200, 300, 400) tests (110,
        // 205) and returns true.
        return parentMask.contains(parentView.getLeft() + (int) event.getX(), parentView.getTop() + (int) event.getY());
    }

    public static boolean isAdViewVisible(AdContainer adContainer) {
        boolean attachedToWindow = adContainer.isAttachedToWindow();
        boolean hasWindowFocus = adContainer.hasWindowFocus();
        // Check if device is visible for user or not
        boolean isDeviceVisible = false;
        // Throws IllegalStateException unless SdkContext.init has run.
        final PowerManager powerManager = (PowerManager) SdkContext.getInstance().appContext.getSystemService(Context.POWER_SERVICE);
        if(powerManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isDeviceVisible = powerManager.isInteractive();
            } else {
                isDeviceVisible = powerManager.isScreenOn();
            }
        }
        return attachedToWindow && isDeviceVisible && hasWindowFocus;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap decodeBase64Bitmap(String dataUrl) {
        String base64String = dataUrl;
        // Keeps only what follows the first comma, so a prefix such as "data:image/png;base64," is
        // stripped and a bare Base64 string passes through; bytes that are not an image give a
        // null bitmap.
        if (dataUrl.contains(",")) {
            base64String = dataUrl.substring(dataUrl.indexOf(',') + 1);
        }
        byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    public static String decodeBase64String(String encoded) {
        byte[] bytes = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
        return new String(bytes);
    }
}
