// Stand-in for the ad network SDK (com.chartboost.sdk): no real ads. After startWithAppId an ad is
// "loaded" for a location while the device has a network, else loading fails with NETWORK_FAILURE;
// show displays it and back closes it, all reported to the delegate.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	public enum Kind { INTERSTITIAL, MORE_APPS, REWARDED_VIDEO }

	private static ChartboostDelegate delegate = new ChartboostDelegate() {};
	private static String appId, customId = "";
	private static Activity host;
	private static Kind showing;
	private static String showingLocation;

	/**
	 * The signature argument is ignored in this stub, while the real SDK sends the app id and
	 * signature with its ad requests to identify the app.
	 */
	public static void startWithAppId(Activity activity, String id, String signature) { appId = id; host = activity; showing = null; }
	public static void setDelegate(ChartboostDelegate d) { delegate = d; }
	public static void setCustomId(String id) { customId = id == null ? "" : id; }
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}
	/** Closes a showing ad and answers true; false when none shows. */
	public static boolean onBackPressed() {
		if (showing == null) return false;
		Kind kind = showing;
		showing = null;
		if (kind == Kind.INTERSTITIAL) { delegate.didDismissInterstitial(showingLocation); delegate.didCloseInterstitial(showingLocation); }
		else if (kind == Kind.MORE_APPS) { delegate.didDismissMoreApps(showingLocation); delegate.didCloseMoreApps(showingLocation); }
		else { delegate.didDismissRewardedVideo(showingLocation); delegate.didCloseRewardedVideo(showingLocation); }
		return true;
	}

	public static void showInterstitial(String location) {
		if (!delegate.shouldRequestInterstitial(location)) return;
		if (!loaded()) { delegate.didFailToLoadInterstitial(location, fail()); return; }
		delegate.didCacheInterstitial(location);
		if (delegate.shouldDisplayInterstitial(location)) { show(Kind.INTERSTITIAL, location); delegate.didDisplayInterstitial(location); }
	}

	public static void showMoreApps(String location) {
		if (!delegate.shouldRequestMoreApps(location)) return;
		if (!loaded()) { delegate.didFailToLoadMoreApps(location, fail()); return; }
		delegate.didCacheMoreApps(location);
		if (delegate.shouldDisplayMoreApps(location)) { show(Kind.MORE_APPS, location); delegate.didDisplayMoreApps(location); }
	}

	public static void showRewardedVideo(String location) {
		if (!loaded()) { delegate.didFailToLoadRewardedVideo(location, fail()); return; }
		delegate.didCacheRewardedVideo(location);
		if (delegate.shouldDisplayRewardedVideo(location)) {
			show(Kind.REWARDED_VIDEO, location);
			delegate.willDisplayVideo(location);
			delegate.didDisplayRewardedVideo(location);
		}
	}

	private static boolean loaded() {
		if (appId == null) return false;
		NetworkInfo network = ((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
	private static CBError.CBImpressionError fail() { return appId == null ? CBError.CBImpressionError.INTERNAL : CBError.CBImpressionError.NETWORK_FAILURE; }
	private static void show(Kind kind, String location) { showing = kind; showingLocation = location; }
}
