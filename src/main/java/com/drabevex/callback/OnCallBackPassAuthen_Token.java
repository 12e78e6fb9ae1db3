package com.drabevex.callback;

/** Platform access token of a sign-in, or the error message. */
public interface OnCallBackPassAuthen_Token {
	void onSuccess(String token);

	void onFailure(String message);
}
