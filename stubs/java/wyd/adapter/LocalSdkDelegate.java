package wyd.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for an SDK delegate named in gameresources/SDK.conf: registers with WydDelegateManager
 * when the game starts and logs each call it gets.
 */
public class LocalSdkDelegate implements WydDelegateManager.Delegate {
	public static final String TAG = "LocalSdkDelegate";

	public static void activityOnCreate(Bundle savedInstanceState, Activity activity, String config) {
		Log.i(TAG, "activityOnCreate " + config);
		WydDelegateManager.addDelegate(new LocalSdkDelegate());
	}

	@Override
	public void onCall(String method, Object[] args) {
		Log.i(TAG, method + " " + Arrays.toString(args));
	}
}
