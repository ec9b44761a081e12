/*
 * Shows a VAST end card in a WebView and turns user taps into open requests for the container's
 * AdListener. The page is built in the constructor from the ad's end-card data in one of three
 * ways, and an EndCardWebViewClient and an MraidBridge named "mraid" are attached. Touch-downs are
 * swallowed until closeDelayMs after the view is attached to a window. After that, a touch-down
 * marks userClicked and opens the end card's title through wrapUrl. The web client and the bridge
 * also call wrapUrl to apply the tracking redirect before they call onOpen.
 */
package com.cysalor.internal.ads.types.container;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cysalor.internal.ads.payload.TextPayload;
import com.cysalor.internal.util.AdWebView;

import java.net.URLEncoder;

public class EndCardWebView extends AdWebView {
	/**
	 * Stays false until enableTouchRunnable runs; until then dispatchTouchEvent consumes every
	 * touch-down without acting on it.
	 */
	boolean touchEnabled = false;

	/**
	 * Read by EndCardWebViewClient to decide whether to divert navigation. It is set on touch-down
	 * and cleared by every wrapUrl call.
	 */
	boolean userClicked = false;
	private final VastAd ad;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable enableTouchRunnable = new EnableTouchRunnable(this);

	/**
	 * Must exist before the constructor body runs, because it is registered there as the "mraid"
	 * JavaScript object.
	 */
	@SuppressWarnings({"FieldCanBeLocal", "unused"})
	Object jsBridge = new MraidBridge(this);
	@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "unused"})
	final AdListener listener;

	@SuppressLint("SetJavaScriptEnabled")
	public EndCardWebView(final VastAdView vastAdView, final VastAd ad, AdListener listener) {
		super(vastAdView.getContext());

		this.ad = ad;
		this.listener = listener;


		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.setLayoutParams(lParams);
		this.setBackgroundColor(Color.BLACK);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		// Page scripts reach MraidBridge under the global name "mraid".
		this.addJavascriptInterface(this.jsBridge, "mraid");
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.setPadding(0, 0, 0, 0);

		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setPluginState(WebSettings.PluginState.ON);


		this.setWebViewClient(new EndCardWebViewClient(this, ad, listener));

		// endcardMode 0 loads videoUrl as a remote page, and endcardMode 1 treats videoUrl as
		// inline HTML markup. Any other mode, or an empty videoUrl, falls back to the generated
		// image page below.
		if (ad.getAdParams().endcardMode == 0 && !TextUtils.isEmpty(ad.getEndCard().videoUrl)) {
			this.loadUrl(ad.getEndCard().videoUrl);
		} else if (ad.getAdParams().endcardMode == 1 && !TextUtils.isEmpty(ad.getEndCard().videoUrl)) {
			// A null base URL gives the inline markup no origin of its own.
			loadDataWithBaseURL(null,
				ad.getEndCard().videoUrl, "text/html", "utf-8", null);

		} else {

			// Every value is htmlEncoded before it goes into the markup. String.valueOf turns a
			// null title or clickThroughUrl into the text "null".
			StringBuilder html = new StringBuilder();
			html.append("<!DOCTYPE html><html><head>");

			html.append("<style type='text/css'>body {background-color: #FFFFFF;} {margin:auto auto;text-align:center;} img{width: auto;height: auto;} </style></head>");
			html.append("<body>");

			// The anchor's href is taken from the end card's title, and the image src from
			// clickThroughUrl. The alt attribute is added only when description is non-empty.
			html.append("<a href='").append(TextUtils.htmlEncode(String.valueOf(ad.getEndCard().title))).append("'>");
			html.append("<img align='center' src='").append(TextUtils.htmlEncode(String.valueOf(ad.getEndCard().clickThroughUrl)));
			if (!TextUtils.isEmpty(ad.getEndCard().description)) {
				html.append("' alt='").append(TextUtils.htmlEncode(ad.getEndCard().description));
			}
			html.append("' ></img> </a>").append("</body></html>");
			loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
		}


	}

	/**
	 * Applies the ad's redirect rule to a click URL and returns null when there is nothing to
	 * open. Example: with trackUrl T and url "a b", the result is T + "&rurl=a+b". With
	 * sdkRedirect set, the url comes back unchanged, and with a null or empty trackUrl the raw url
	 * is returned.
	 */
	final String wrapUrl(String url) {
		// Cleared on every call, including those that return null, so only the first navigation
		// after a touch is diverted.
		this.userClicked = false;

		try {
			if (url == null || url.equals(""))
				return null;
			if (this.ad.getAdParams().sdkRedirect)
				return url;
			String encodedUrl = URLEncoder.encode(url, "UTF-8");
			String trackUrl = this.ad.getAdParams().trackUrl;

			String wrappedUrl = trackUrl + "&rurl=" + encodedUrl;

			return (trackUrl != null && !trackUrl.isEmpty()) ? wrappedUrl : url;

		} catch (Exception exc) {
			// An encoding failure or a missing AdConfig gives null, which callers treat as nothing
			// to open.
			return null;
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is intercepted and it is always consumed. Move, up and other events
		// still reach the WebView.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!this.touchEnabled) {
				return true;
			} else {
				this.userClicked = true;

				// The end card's title is used as the click target and goes through wrapUrl. That
				// call resets userClicked to false before onOpen is sent.
				String endCardUrl = this.ad.getEndCard().title;
				String url = this.wrapUrl(endCardUrl);

				if (url != null)
					listener.onOpen(new TextPayload(url));

				return true;
			}
		} else return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Touch stays disabled for closeDelayMs after each attach. A detach cancels the pending
		// enable, and the next attach schedules it again.
		this.handler.postDelayed(this.enableTouchRunnable, this.ad.getAdParams().closeDelayMs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing every pending message keeps the touch enable from firing on a detached view.
		this.handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
