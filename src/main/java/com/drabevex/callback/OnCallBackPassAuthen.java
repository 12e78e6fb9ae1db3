package com.drabevex.callback;

import com.drabevex.GetAll.UserProFile;

/** Result of a sign-in: the signed-in profile, or the platform's error message. */
public interface OnCallBackPassAuthen {
	void onAuthenSuccess(UserProFile userProFile);

	void onAuthenFailure(String errorMessage);
}
