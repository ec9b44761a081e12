package com.cysalor.internal.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.CountDownTimer;

/**
 * Countdown timer that periodically redraws the canvas for the duration of the timer and provides callbacks with
 * relevant content.
 */
final class CloseCountdownTimer extends CountDownTimer {

    final Canvas canvas;
    final Bitmap icon;
    final TimerEndListener listener;
    final int durationSeconds;
    final CloseButtonView closeButton;
    final Paint paint;

    /**
     * Create a timer that redraws the countdown every 50 milliseconds.
     *
     * @param closeButtonView     The close button view showing the countdown.
     * @param millisInFuture      The number of millis in the future from the call to {@link #start()} until the
     *                            countdown is done and {@link #onFinish()} is called.
     * @param canvas              The canvas to redraw upon call to onTick once the timer has initiated.
     * @param paint               The paint used to draw the countdown.
     * @param durationSeconds     The duration of the countdown.
     * @param icon                The image to use as {@link com.cysalor.internal.util.CloseButtonView}'s image.
     * @param listener            Callback to inform the interaction layer on state changes.
     */
    CloseCountdownTimer(CloseButtonView closeButtonView, long millisInFuture, Canvas canvas, Paint paint,
                        int durationSeconds, Bitmap icon, TimerEndListener listener) {
        // Ticks every 50 ms, so the ring and digit are redrawn about 20 times a second.
        super(millisInFuture, 50); // Interval is milliseconds
        this.closeButton = closeButtonView;
        this.canvas = canvas;
        this.paint = paint;
        this.durationSeconds = durationSeconds;
        this.icon = icon;
        this.listener = listener;
    }

    @Override
    public final void onFinish() {
        // The button is removed before the listener is told the timer ended.
        closeButton.removeCloseButton();
        listener.onTimerEnd();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Clears the whole canvas to transparent so arcs and digits from the previous frame do not
        // remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.parseColor("#AA000000"));
        paint.setStrokeWidth(13);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // All geometry is in canvas pixels around a center of 150,150: a disc of radius 140 and an
        // arc box from 10 to 290.
        canvas.drawCircle(150, 150, 140, paint);

        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setStrokeWidth(14);
        paint.setStyle(Paint.Style.FILL);

        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        rectF.set(10, 10, 290, 290);
        // The sweep grows clockwise from the top as time runs out; durationSeconds must be
        // positive. With 5 s and 2500 ms left, sweep = 360 - 2500/5000*360 = 180 degrees.
        canvas.drawArc(rectF, 270, 360 - (float) millisUntilFinished / (durationSeconds * 1000) * 360, false, paint);
        paint.setStrokeWidth(14);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#FFFFFF"));
        paint.setTextSize(190);
        // Remaining whole seconds, rounded up by flooring and adding 1: 2500 ms shows 3, 999 ms
        // shows 1. The baseline is lowered by a third of the text size to center the digit
        // roughly.
        canvas.drawText("" + (millisUntilFinished / 1000 + 1), 150, 150 + paint.getTextSize() / 3, paint);
        this.closeButton.imageView.setImageBitmap(icon);
    }
}
