/*
 * Stores the outcome of ad loading from the Google Mobile Ads callbacks in two public fields; the
 * other callbacks do nothing.
 */
package com.quamenix.master.driving.car.hud;

import com.google.android.gms.ads.AdListener;

public class AdStatusListener extends AdListener {
	public boolean bHasAd = false;
	public int iErrorCode = -1;
    
	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// bHasAd is left as it was.
		iErrorCode = errorCode;
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
	}
	
	@Override
	public void onAdLoaded() {
        bHasAd = true;
	}
}
