/*
 * Stand-in for the StartApp SDK's entry point (the SDK is not served here): init takes the
 * account ids and starts no ad service.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

	/**
	 * Starts nothing, unlike the SDK's init.
	 */
	public static void init(Context context, String developerId, String appId) {
	}
}
