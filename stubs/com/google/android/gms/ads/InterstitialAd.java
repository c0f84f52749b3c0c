// Stand-in for the ads SDK's interstitial (not served here): loadAd loads one; show on a loaded ad
// ends as a user closing it would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean carregado;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		carregado = true;
	}

	public boolean isLoaded() {
		return carregado;
	}

	public void show() {
		carregado = false;
		listener.onAdClosed();
	}
}
