/*
 * Shows one medium-rectangle ad. onCreate builds the AdView, adds it to adLayoutAlpha and requests
 * an ad, and onDestroy destroys it.
 */
package com.renratro.screenfilter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The larger ad that the version label opens.
 */
public class PopupBigAd extends Activity {
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_big_ad);
		adView = new AdView(this);
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.setAdUnitId(StaticVoSetting.publisherId);
		((LinearLayout) findViewById(R.id.adLayoutAlpha)).addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onDestroy() {
		// Releases the ad view before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}
}
