package com.drabevex.callback;

/** true when the ads-network app id has come and is saved. */
public interface CallBackAppIDAdsNetWork {
	void onResponse(boolean data);
}
