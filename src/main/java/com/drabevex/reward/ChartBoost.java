/*
 * Wraps the static ChartBoost SDK for one activity. Setup is setCallBackChartBoost, then
 * initialChartBoost, which starts the SDK with the app id and signature saved in preferences,
 * installs the relaying delegate and creates the session. After that, the show methods request ads
 * at the "Reward Center" location. The activity must call the lifecycle methods from its own
 * matching callbacks. Every SDK event then travels from the delegate to the single
 * CallBackChartBoost.
 */
package com.drabevex.reward;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.drabevex.utility.Utility;

/** The reward center's ads network: started with the saved app id, events go to the CallBackChartBoost. */
public class ChartBoost {
	private final Activity activity;
	/**
	 * Must be set before initialChartBoost installs the delegate, because each delegate method
	 * calls it without checking for null.
	 */
	private CallBackChartBoost callBack;

	public ChartBoost(Activity activity) {
		this.activity = activity;
	}

	public void setCallBackChartBoost(CallBackChartBoost callBackChartBoost) {
		callBack = callBackChartBoost;
	}

	public void initialChartBoost() {
		// Both keys are read from the default shared preferences, so they must be saved before
		// this runs; Utility returns "" for a key that has never been saved.
		Chartboost.startWithAppId(activity, Utility.loadSavedPreferences(activity, "adsAppId"), Utility.loadSavedPreferences(activity, "adsSignature"));
		// The delegate is installed before onCreate so that events raised during the SDK's setup
		// also reach callBack.
		Chartboost.setDelegate(delegate);
		Chartboost.onCreate(activity);
	}

	/** The user's address, the reward type and the ads id, reported back with the reward. */
	public void customId(String ip, String type, String adsId) {
		// The three values are joined with commas in this order, so ip I, type 2 and adsId 7
		// become the custom id "I,2,7".
		Chartboost.setCustomId(ip + "," + type + "," + adsId);
	}

	/**
	 * The show methods all use the same location name, so the location passed to every delegate
	 * event is "Reward Center".
	 */
	public void onLoadButtonClick() { Chartboost.showInterstitial("Reward Center"); }
	public void onLoadVideoClick() { Chartboost.showRewardedVideo("Reward Center"); }
	public void onMoreButtonClick() { Chartboost.showMoreApps("Reward Center"); }
	/**
	 * Each lifecycle method forwards to the SDK's method of the same name with the stored
	 * activity.
	 */
	public void onStart() { Chartboost.onStart(activity); }
	public void onResume() { Chartboost.onResume(activity); }
	public void onPause() { Chartboost.onPause(activity); }
	public void onStop() { Chartboost.onStop(activity); }
	public void onDestroy() { Chartboost.onDestroy(activity); }
	/**
	 * Returns the SDK's answer, which the activity can use to decide whether to handle Back
	 * itself.
	 */
	public boolean onBackPressed() { return Chartboost.onBackPressed(); }

	/**
	 * Each method passes its arguments straight to callBack, and returns callBack's answer where
	 * the SDK expects one.
	 */
	private final ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override public void didCacheInterstitial(String location) { callBack.didCacheInterstitial(location); }
		@Override public void didCacheMoreApps(String location) { callBack.didCacheMoreApps(location); }
		@Override public void didCacheRewardedVideo(String location) { callBack.didCacheRewardedVideo(location); }
		@Override public void didClickInterstitial(String location) { callBack.didClickInterstitial(location); }
		@Override public void didClickMoreApps(String location) { callBack.didClickMoreApps(location); }
		@Override public void didClickRewardedVideo(String location) { callBack.didClickRewardedVideo(location); }
		@Override public void didCloseInterstitial(String location) { callBack.didCloseInterstitial(location); }
		@Override public void didCloseMoreApps(String location) { callBack.didCloseMoreApps(location); }
		@Override public void didCloseRewardedVideo(String location) { callBack.didCloseRewardedVideo(location); }
		@Override public void didDismissInterstitial(String location) { callBack.didDismissInterstitial(location); }
		@Override public void didDismissMoreApps(String location) { callBack.didDismissMoreApps(location); }
		@Override public void didDismissRewardedVideo(String location) { callBack.didDismissRewardedVideo(location); }
		@Override public void didDisplayInterstitial(String location) { callBack.didDisplayInterstitial(location); }
		@Override public void didDisplayMoreApps(String location) { callBack.didDisplayMoreApps(location); }
		@Override public void didDisplayRewardedVideo(String location) { callBack.didDisplayRewardedVideo(location); }
		@Override public void willDisplayVideo(String location) { callBack.willDisplayVideo(location); }
		@Override public boolean shouldRequestMoreApps(String location) { return callBack.shouldRequestMoreApps(location); }
		@Override public boolean shouldRequestInterstitial(String location) { return callBack.shouldRequestInterstitial(location); }
		@Override public boolean shouldDisplayRewardedVideo(String location) { return callBack.shouldDisplayRewardedVideo(location); }
		@Override public boolean shouldDisplayMoreApps(String location) { return callBack.shouldDisplayMoreApps(location); }
		@Override public boolean shouldDisplayInterstitial(String location) { return callBack.shouldDisplayInterstitial(location); }
		@Override public void didCompleteRewardedVideo(String location, int reward) { callBack.didCompleteRewardedVideo(location, reward); }
		@Override public void didFailToRecordClick(String uri, CBError.CBClickError error) { callBack.didFailToRecordClick(uri, error); }
		@Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) { callBack.didFailToLoadInterstitial(location, error); }
		@Override public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) { callBack.didFailToLoadMoreApps(location, error); }
		@Override public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) { callBack.didFailToLoadRewardedVideo(location, error); }
	};
}
