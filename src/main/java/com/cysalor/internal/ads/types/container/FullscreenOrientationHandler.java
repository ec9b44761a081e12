/*
 * Drives the activity that shows an InlineVastAd fullscreen. The first onActivityCreated saves the
 * current orientation and requests sensor landscape. The layout is built either at once, if the
 * screen is already landscape, or after the rotation, which arrives as a configuration change and
 * is posted back into onActivityCreated. The layout step sets the window to fullscreen, attaches
 * the ad and a close button through InternalAdType with a FullscreenCallback, and sends the opened
 * notice. The two atomic flags keep each step to a single run.
 */
package com.cysalor.internal.ads.types.container;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.cysalor.internal.InternalAdType;
import com.cysalor.internal.activity.ActivityMessageSender;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FullscreenOrientationHandler extends ActivityMessageSender {
	/**
	 * Set once the content view has been installed; later calls, such as those from further
	 * configuration changes, return early.
	 */
	private final AtomicBoolean layoutApplied = new AtomicBoolean(false);
	/**
	 * Set the first time orientation is changed, so originalOrientation is recorded only once and
	 * is not overwritten with landscape.
	 */
	private final AtomicBoolean orientationLocked = new AtomicBoolean(false);
	final InlineVastAd adHost;
	/**
	 * Read by FullscreenCallback to put the screen back when the activity finishes.
	 */
	int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public FullscreenOrientationHandler(InlineVastAd adHost) {
		this.adHost = adHost;
	}

	private void retryFullscreen(Activity parentAct) {
		this.onActivityCreated(parentAct);
	}

	@Override
	public final void onActivityCreated(final Activity parentAct) {
		// The lock is skipped when the activity already requests sensor landscape. In that case,
		// and on every repeat call, control falls through to the layout step.
		if (parentAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && this.orientationLocked.compareAndSet(false, true)) {
			this.originalOrientation = DisplayInfo.getScreenOrientation(parentAct.getWindowManager());
			parentAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// only an already landscape screen is laid out right away
			if (this.originalOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && this.originalOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) return;
		}

		// compareAndSet lets exactly one caller build the layout, even if configuration changes
		// repeat.
		if (!this.layoutApplied.compareAndSet(false, true)) return;

		// requestWindowFeature has to come before setContentView, which is why it precedes the
		// layout below.
		if (!parentAct.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
			parentAct.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		parentAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		parentAct.getWindow().getDecorView().setBackgroundResource(android.R.color.black);
		parentAct.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		InternalAdType inflatedContainer = new InternalAdType(parentAct);
		CloseButtonView closeBtn = new CloseButtonView(parentAct);
		// The callback holds this handler and the activity, so the ad's end events can restore
		// orientation and finish.
		inflatedContainer.attach(closeBtn, this.adHost, new FullscreenCallback(this, parentAct));
		parentAct.setContentView(inflatedContainer.getContainer());
		this.notifyOpened();

	}

	@Override
	public final void onActivityPaused(Activity parentAct) {
		// Passing 0, 0 turns off the transition animation when the activity pauses.
		parentAct.overridePendingTransition(0, 0);
	}


	@Override
	public final void onActivityConfigurationChanged(final Activity parentAct) {

		// Posting delays the retry until the current configuration change has been handled. By
		// then a landscape request has taken effect, and the layout step can run.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(() -> {
			retryFullscreen(parentAct);
		});
	}

	@Override
	public final void onActivityBackPressed(Activity parentAct) {
	}
}
