package com.drabevex.callback;

/** Answer of a ConnectAPI request, delivered on the main thread with the caller's request code. */
public interface OnConnectAPIListener {
	void onSuccess(int requestCode, String response);

	void onFail(int requestCode, String msgError);
}
