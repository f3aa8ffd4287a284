/*
 * Stand-in for the ad service's listener, so that the app builds and runs without it. The app
 * overrides both callbacks; the stand-in AdView only ever calls onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
