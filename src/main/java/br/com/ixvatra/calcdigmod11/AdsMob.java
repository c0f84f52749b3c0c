/*
 * Wraps the Mobile Ads SDK for one activity: initApp starts the SDK, initBanner adds a banner to
 * the activity's adView container, and initIntersticial prepares an interstitial that
 * showIntersticial can display later. Resources and views come from the held activity, so its
 * content view must be set before initBanner.
 */
package br.com.ixvatra.calcdigmod11;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsMob {
	private Activity contexto;
	private InterstitialAd mInterstitialAd;

	public AdsMob (Activity contexto) {
		super();
		this.contexto = contexto;
	}

	public void initApp() {
		MobileAds.initialize(contexto, contexto.getString(R.string.ads_id_app));
	}

	public void initBanner() {
		initBanner(AdSize.SMART_BANNER);
	}

	/**
	 * Expects a LinearLayout with id adView in the current content view; the loading banner is
	 * added as its last child.
	 */
	public void initBanner(AdSize size) {
		LinearLayout layout = contexto.findViewById(R.id.adView);
		AdView mAdView = new AdView(contexto);
		mAdView.setAdSize(size);
		mAdView.setAdUnitId(contexto.getString(R.string.ads_id_banner));
		mAdView.loadAd(new AdRequest.Builder().build());
		layout.addView(mAdView);
	}

	public void initIntersticial() {
		mInterstitialAd = new InterstitialAd(contexto);
		mInterstitialAd.setAdUnitId(contexto.getString(R.string.ads_id_intersticial));

		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloading after each close keeps a fresh ad ready for the next showIntersticial
				// call.
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Needs initIntersticial to have run first; if no ad has finished loading, nothing is shown.
	 */
	public void showIntersticial() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
