package com.drabevex.callback;

import com.drabevex.GetAll.AccontMap;

/** Account map of a sign-in; on failure pass tells whether the sign-in itself passed. */
public interface OnCallBackPassAuthen_AccountMapListener {
	void onAuthenSuccess(AccontMap accountMap);

	void onAuthenFailure(String error, Boolean pass);
}
