package com.drabevex.callback;

/** Answer of the user name check: free (onSuccess) or the platform's message. */
public interface OnCallBackRegister_Checking_Username {
	void onSuccess(String respone);

	void onFail(String msgError);
}
