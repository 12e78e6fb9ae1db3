package com.drabevex.callback;

import com.drabevex.GetAll.DataForgotPassRequest;

/** The forgot-password OTP request, or the platform's message. */
public interface OnCallBackForgot_Password_Request {
	void onSuccess(DataForgotPassRequest respone);

	void onFail(String msgError);
}
