// Stand-in for the ad service's listener (the ad service is not rebuilt here). onAdClosed() is
// called when an interstitial closes; the stand-in never shows one.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
