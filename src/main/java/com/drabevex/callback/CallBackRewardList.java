package com.drabevex.callback;

/** Answer of the free-coin event list. */
public interface CallBackRewardList {
	void onSuccess(String respone);
	void onFail(String respone);
}
