package org.wazzapps.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Wazz interstitial ad service (no registry serves that SDK): loadAd readies one
 * ad, showAd uses it up; another is ready only after the next loadAd.
 */
public class WazzAdvertising {
	private final Activity activity;
	private boolean loaded;

	public WazzAdvertising(Activity activity) {
		this.activity = activity;
	}

	public void loadAd() {
		loaded = true;
	}

	public boolean isAdReady() {
		return loaded;
	}

	public void showAd() {
		loaded = false;
		Log.d("WazzAdvertising", "interstitial shown on " + ((WazzTrackedActivity) activity).getActivityName());
	}
}
