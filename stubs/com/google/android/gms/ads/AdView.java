// Stand-in for the ads SDK's banner (not served here): a plain view with a word, so the banner's place is seen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Anúncio");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		float dp = context.getResources().getDisplayMetrics().density;
		setMinHeight((int) (50 * dp));
		setMinWidth((int) (300 * dp));
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}
}
