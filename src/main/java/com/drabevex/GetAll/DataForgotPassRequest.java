/*
 * Keeps the platform's JSON object as is, and each getter reads one key at call time with
 * optString, so a key the answer lacks gives an empty string rather than null or an exception.
 */
package com.drabevex.GetAll;

import org.json.JSONObject;

/** A forgot-password OTP request: account, phone, reference code and the request's idx. */
public class DataForgotPassRequest {
	private final JSONObject data;

	public DataForgotPassRequest(JSONObject data) {
		this.data = data;
	}

	public String getUserNames() {
		return data.optString("username");
	}

	public String getMobileno() {
		return data.optString("mobileno");
	}

	public String getRefcode() {
		return data.optString("refcode");
	}

	public String getUid() {
		return data.optString("uid");
	}

	public String getOtp() {
		return data.optString("otp");
	}

	public String getIdx() {
		return data.optString("idx");
	}
}
