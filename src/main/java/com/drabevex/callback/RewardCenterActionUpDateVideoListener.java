package com.drabevex.callback;

/** Answer of the video watched-time update. */
public interface RewardCenterActionUpDateVideoListener {
	void onSuccess(int requestCode, String response);
	void onFail();
}
