/*
 * Stand-in for the StartApp SDK's interstitial ad (the SDK is not served here): it is told of the
 * activity's lifecycle and shows no ad.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
