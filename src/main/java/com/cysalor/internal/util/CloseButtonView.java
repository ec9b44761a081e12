/*
 * Shows a 30 dp image in one corner of the ad container: first a countdown, later the close
 * button. Both use the single imageView field, so adding either one replaces whatever was shown
 * before. The countdown is drawn on a 300×300 bitmap, which is passed to CloseCountdownTimer
 * together with this view and the end listener; removeTimer cancels it. A click on the button is
 * only forwarded to the listener, and the view is not removed here.
 */
package com.cysalor.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysalor.internal.util2.AdUtils;

/**
 * Ad container that shows the close countdown and the close button in one of its corners.
 */
public class CloseButtonView extends AdContainer {

    /**
     * The countdown or the close button; null while neither is shown.
     */
    ImageView imageView;

    /**
     * Keeps the running countdown so that removeTimer can cancel it. It is null when no countdown
     * was started or after removal.
     */
    private CloseCountdownTimer timer;

    public CloseButtonView(Context context) {
        super(context);
    }

    public CloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CloseButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addCloseButton(int position, CloseListener closeListener) {
        // Passes a null icon, which selects the platform close icon in the overload.
        addCloseButton(position, null, closeListener);
    }

    /**
     * Shows the button; without an icon it shows the platform's close icon.
     */
    @Override
    public void addCloseButton(int position, Bitmap buttonIcon, CloseListener closeListener) {
        addCorner(position);
        if (buttonIcon != null) {
            imageView.setImageBitmap(buttonIcon);
        } else {
            imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // With a null listener the button does nothing on click instead of throwing.
        imageView.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    /**
     * Draws a countdown of the given number of seconds; the geometry of CloseCountdownTimer is
     * that of a 300 px canvas.
     */
    @Override
    public void addTimer(int position, int seconds, TimerEndListener timerEndListener) {
        addCorner(position);
        // ARGB_8888 has an alpha channel, so a new bitmap starts fully transparent and only what
        // is drawn on it covers the ad.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The duration is passed in milliseconds, for example 5 s becomes 5000 ms; the long
        // literal keeps the multiplication out of int range, and the raw seconds are passed as
        // well.
        timer = new CloseCountdownTimer(this, seconds * 1000L, new Canvas(bitmap), paint, seconds, bitmap,
                timerEndListener);
        timer.start();
    }

    @Override
    public boolean isCloseButtonAdded() {
        // Also returns true while the countdown is showing, because the countdown uses the same
        // imageView.
        return imageView != null;
    }

    @Override
    public void removeCloseButton() {
        removeView(imageView);
        imageView = null;
    }

    @Override
    public void removeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Replaces the current countdown or button with a new image view in the given corner.
     */
    private void addCorner(int position) {
        // Clears the previous image first, so only one corner view exists at any time.
        removeCloseButton();
        int size = AdUtils.dpToPx(getContext(), 30);
        LayoutParams params = new LayoutParams(size, size);
        // The horizontal and vertical rules are chosen separately. LEFT_TOP and LEFT_BOTTOM pin
        // left and every other value pins right; LEFT_TOP and RIGHT_TOP pin top and every other
        // value pins bottom. An unrecognised position therefore ends up bottom right.
        params.addRule(position == LEFT_TOP || position == LEFT_BOTTOM ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        params.addRule(position == LEFT_TOP || position == RIGHT_TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        imageView = new ImageView(getContext());
        addView(imageView, params);
    }
}
