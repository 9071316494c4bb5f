/*
 * Stand-in for the Google Mobile Ads request (the SDK is not served here): a request with no
 * targeting, made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
