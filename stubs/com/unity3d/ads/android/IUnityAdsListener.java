package com.unity3d.ads.android;

/** Stand-in for the Unity Ads listener (no registry serves that SDK): the callbacks the app gets. */
public interface IUnityAdsListener {
	void onHide();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);

	void onFetchCompleted();

	void onFetchFailed();
}
