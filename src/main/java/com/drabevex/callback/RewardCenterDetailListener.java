package com.drabevex.callback;

/** Answer of the reward event detail/list requests. */
public interface RewardCenterDetailListener {
	void onSuccess(int requestCode, String response);
	void onFail(int requestCode, String msgError);
}
