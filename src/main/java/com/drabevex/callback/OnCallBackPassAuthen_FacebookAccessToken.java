package com.drabevex.callback;

/** Facebook access token that came with a Facebook sign-in. */
public interface OnCallBackPassAuthen_FacebookAccessToken {
	void onSuccess(String token);

	void onFailure(String message);
}
