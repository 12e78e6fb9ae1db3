package com.drabevex.callback;

import com.drabevex.GetAll.DataProfile_Register;

/** The new account, or the platform's message. */
public interface OnCallBackRegister_Mobile_Activation_Register {
	void onSuccess(DataProfile_Register respone);

	void onFail(String msgError);
}
