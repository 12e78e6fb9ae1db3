package com.drabevex.callback;

/** Answer of the mobile number check: free (onSuccess) or the platform's message. */
public interface OnCallBackRegister_Mobile_Checking {
	void onSuccess(String respone);

	void onFail(String msgError);
}
