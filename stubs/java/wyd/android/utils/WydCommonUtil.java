package wyd.android.utils;

import android.app.Activity;
import android.content.Context;

import wyd.adapter.WydExtenderBase;

/** Stand-in for the wyd SDK's common utilities: init keeps the game's activity for the SDK. */
public class WydCommonUtil extends WydExtenderBase {
	public static void init(Activity activity, Context context) throws InterruptedException {
		setActivity(activity);
	}
}
