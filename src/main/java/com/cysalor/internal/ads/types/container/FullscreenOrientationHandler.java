package com.cysalor.internal.ads.types.container;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.cysalor.internal.InternalAdType;
import com.cysalor.internal.activity.ActivityMessageSender;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util.ToastHelper;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FullscreenOrientationHandler extends ActivityMessageSender {
	private final AtomicBoolean layoutApplied = new AtomicBoolean(false);
	private final AtomicBoolean orientationLocked = new AtomicBoolean(false);
	final InlineVastAd adHost;
	int originalOrientation = -1;

	public FullscreenOrientationHandler(InlineVastAd adHost) {
		this.adHost = adHost;
	}

	private void retryFullscreen(Activity parentAct) {
		this.onActivityCreated(parentAct);
	}

	@Override
	public final void onActivityCreated(final Activity parentAct) {
		ToastHelper.log();
		new StringBuilder().append("CURRENT ORIENTATION: ").append(parentAct.getRequestedOrientation());
		if (parentAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && this.orientationLocked.compareAndSet(false, true)) {
			this.originalOrientation = DisplayInfo.getRotationCode(parentAct.getWindowManager());
			parentAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			int rotationCode = this.originalOrientation;
			// only an already landscape screen (0 or 8) is laid out right away
			if (rotationCode != 0 && rotationCode != 8) return;
		}

		if (!this.layoutApplied.compareAndSet(false, true)) return;

		if (!parentAct.getWindow().hasFeature(1)) {
			parentAct.requestWindowFeature(1);
		}

		parentAct.getWindow().setFlags(1024, 1024);
		parentAct.getWindow().getDecorView().setBackgroundResource(android.R.color.black);
		parentAct.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		InternalAdType inflatedContainer = new InternalAdType(parentAct);
		CloseButtonView closeBtn = new CloseButtonView(parentAct);
		inflatedContainer.attach(closeBtn, this.adHost, new FullscreenCallback(this, parentAct));
		parentAct.setContentView(inflatedContainer.getContainer());
		this.notifyOpened();

	}

	@Override
	public final void onActivityPaused(Activity parentAct) {
		parentAct.overridePendingTransition(0, 0);
	}


	@Override
	public final void onActivityConfigurationChanged(final Activity parentAct) {

		final FullscreenOrientationHandler handler = this;
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(() -> {
			handler.retryFullscreen(parentAct);
		});
	}

	@Override
	public final void onActivityBackPressed(Activity parentAct) {
	}
}
