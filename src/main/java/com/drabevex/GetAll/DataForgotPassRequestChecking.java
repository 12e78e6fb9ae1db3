package com.drabevex.GetAll;

import org.json.JSONObject;

/** The answer of the forgot-password check: the same fields as the request's. */
public class DataForgotPassRequestChecking extends DataForgotPassRequest {
	public DataForgotPassRequestChecking(JSONObject data) {
		super(data);
	}
}
