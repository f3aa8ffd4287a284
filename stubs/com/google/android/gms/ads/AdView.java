/*
 * Stand-in for the ad service's banner view, so that the app builds and runs without it. No ad
 * network is reached here: the view never shows an ad, takes no room, and reports each request
 * as failed to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	/** The ad service's code for a request that could not reach its network. */
	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** The answer is posted, as a network's would come later; the listener is often set after. */
	public void loadAd(AdRequest request) {
		post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}
}
