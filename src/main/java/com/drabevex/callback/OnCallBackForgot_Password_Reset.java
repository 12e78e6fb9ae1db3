package com.drabevex.callback;

/** Answer of the password reset by OTP: reset (onSuccess) or the platform's message. */
public interface OnCallBackForgot_Password_Reset {
	void onSuccess(String respone);

	void onFail(String msgError);
}
