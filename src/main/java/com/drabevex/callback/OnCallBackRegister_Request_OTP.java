package com.drabevex.callback;

import com.drabevex.GetAll.DataProfile_Register_OTP;

/** The OTP the platform sent (its reference code), or the platform's message. */
public interface OnCallBackRegister_Request_OTP {
	void onSuccess(DataProfile_Register_OTP respone);

	void onFail(String msgError);
}
