package com.smaato.SOMA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which no registry serves; the ad service is not
 * rebuilt. It is a plain view in the banner's place: it fetches and shows no ads and uses no
 * network, and only keeps the members the app calls.
 */
public class SOMABanner extends View {

	public SOMABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPubID(String pubID) {
	}

	public void setAdID(String adID) {
	}

	public void setMediaType(String mediaType) {
	}

	public void setAutoRefresh(boolean autoRefresh) {
	}

	public void setAnimationOn(boolean animationOn) {
	}

	public void fetchDrawableOnThread() {
	}

	public void nextAd(int seconds) {
	}

	public void setSOMABackgroundColor(int color) {
		setBackgroundColor(color);
	}

	public void setFontColor(int color) {
	}
}
