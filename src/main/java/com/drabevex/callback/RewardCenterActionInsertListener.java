package com.drabevex.callback;

/** Answer of the action insert. */
public interface RewardCenterActionInsertListener {
	void onSuccess(int requestCode, String response);
}
