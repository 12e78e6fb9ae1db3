/*
 * Declares every ChartBoost ad event the reward center can receive. ChartBoost's delegate forwards
 * each one unchanged, so an implementation must answer all of them.
 */
package com.drabevex.reward;

import com.chartboost.sdk.Model.CBError;

/** The ad events ChartBoost hands on to the reward center. */
public interface CallBackChartBoost {
	void didCacheInterstitial(String location);
	void didCacheMoreApps(String location);
	void didCacheRewardedVideo(String location);
	void didClickInterstitial(String location);
	void didClickMoreApps(String location);
	void didClickRewardedVideo(String location);
	void didCloseInterstitial(String location);
	void didCloseMoreApps(String location);
	void didCloseRewardedVideo(String location);
	void didDismissInterstitial(String location);
	void didDismissMoreApps(String location);
	void didDismissRewardedVideo(String location);
	void didDisplayInterstitial(String location);
	void didDisplayMoreApps(String location);
	void didDisplayRewardedVideo(String location);
	void willDisplayVideo(String location);
	/**
	 * Each should* answer is returned to the ChartBoost SDK as the delegate's own answer, so
	 * returning false here stops that request or display.
	 */
	boolean shouldRequestMoreApps(String location);
	boolean shouldRequestInterstitial(String location);
	boolean shouldDisplayRewardedVideo(String location);
	boolean shouldDisplayMoreApps(String location);
	boolean shouldDisplayInterstitial(String location);
	/**
	 * reward is the amount ChartBoost reports for the finished rewarded video, passed on
	 * unchanged.
	 */
	void didCompleteRewardedVideo(String location, int reward);
	void didFailToRecordClick(String uri, CBError.CBClickError error);
	void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
	void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);
	void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);
}
