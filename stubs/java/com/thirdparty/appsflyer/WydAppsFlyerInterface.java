package com.thirdparty.appsflyer;

import android.app.Activity;
import android.util.Log;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd AppsFlyer wrapper (outside attribution service): keeps the game's activity and logs the JSON it was handed; tracks nothing. */
public class WydAppsFlyerInterface extends WydExtenderBase {
	public static final String TAG = "WydAppsFlyerInterface";

	public static void initSDKInMainActivity(Activity activity, String json) {
		setActivity(activity);
		Log.i(TAG, "initSDKInMainActivity " + json);
	}
}
