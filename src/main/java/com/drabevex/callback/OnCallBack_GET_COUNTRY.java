package com.drabevex.callback;

/** ISO 3166 two-letter code of the user's country. */
public interface OnCallBack_GET_COUNTRY {
	void onRespone(String respone);
}
