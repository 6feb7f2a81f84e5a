package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads video service (no registry serves that SDK). A "fetch" readies one
 * rewarded video at once; show() plays it to the end through the listener and fetches the next.
 */
public class UnityAds {
	/** Whether a video is fetched and ready; a test may clear it to play a service with none. */
	public static boolean ready;
	private static IUnityAdsListener listener;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		fetch();
	}

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return ready;
	}

	public static boolean canShowAds() {
		return ready;
	}

	public static void show() {
		ready = false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted("video", false);
		listener.onHide();
		fetch();
	}

	private static void fetch() {
		ready = true;
		listener.onFetchCompleted();
	}
}
