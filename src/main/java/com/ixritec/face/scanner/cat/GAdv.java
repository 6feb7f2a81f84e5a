package com.ixritec.face.scanner.cat;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Google's interstitial ad: one is loaded ahead, and the next once the shown one is closed. */
public class GAdv {
	private InterstitialAd interstitial;

	public GAdv(Context context) {
		interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				load();
			}
		});
		load();
	}

	private void load() {
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void showAD() {
		if (interstitial.isLoaded())
			interstitial.show();
	}
}
