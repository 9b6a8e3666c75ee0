// Stand-in for the ad service's interstitial (the ad service is not rebuilt here). It never has an
// ad loading or loaded, so callers go straight on to what follows the ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/** Whether an ad is loaded: never. */
	public boolean isLoaded() {
		return false;
	}

	/** Whether an ad is loading: never. */
	public boolean isLoading() {
		return false;
	}

	/**
	 * Starts no load, unlike the real interstitial.
	 */
	public void loadAd(AdRequest request) {
	}

	/** Shows the loaded ad; there is none. */
	public void show() {
	}
}
