package com.drabevex.callback;

/** Answer of the video action insert. */
public interface RewardCenterActionInsertVideoListener {
	void onSuccess(int requestCode, String response);
}
