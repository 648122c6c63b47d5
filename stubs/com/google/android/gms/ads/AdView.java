/*
 * Stand-in for Google Mobile Ads' banner (the real service can't be reached here): a plain grey
 * View of the banner's height whose visibility its host sets. It loads and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private boolean paused;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setMinimumHeight((int) (adSize.getHeightDp() * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void destroy() {
		paused = true;
	}
}
