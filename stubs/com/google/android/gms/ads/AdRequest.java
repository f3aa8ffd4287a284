/*
 * Stand-in for the ad service's request, so that the app builds and runs without it. It carries
 * nothing: the stand-in AdView never sends it anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
