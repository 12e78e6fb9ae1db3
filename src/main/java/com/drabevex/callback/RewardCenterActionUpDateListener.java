package com.drabevex.callback;

/** Answer of the reward claim (action update). */
public interface RewardCenterActionUpDateListener {
	void onSuccess(int requestCode, String response);
}
