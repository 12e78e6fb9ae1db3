package com.drabevex.callback;

/** Answer of the OTP activation: activated (onSuccess) or the platform's message. */
public interface OnCallBackRegister_Active_OTP {
	void onSuccess(String respone);

	void onFail(String msgError);
}
