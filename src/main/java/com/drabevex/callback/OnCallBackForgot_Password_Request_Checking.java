package com.drabevex.callback;

import com.drabevex.GetAll.DataForgotPassRequestChecking;

/** The checked forgot-password request, or the platform's message. */
public interface OnCallBackForgot_Password_Request_Checking {
	void onSuccess(DataForgotPassRequestChecking respone);

	void onFail(String msgError);
}
