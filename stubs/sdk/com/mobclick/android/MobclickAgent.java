/*
 * Stand-in for the analytics SDK's MobclickAgent, which no registry serves: an analytics service
 * is not rebuilt here, so it records nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
