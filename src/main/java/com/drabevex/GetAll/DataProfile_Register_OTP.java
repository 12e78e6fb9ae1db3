package com.drabevex.GetAll;

import org.json.JSONObject;

/** An OTP the platform sent: the account's uid and the reference code the user sees with the OTP. */
public class DataProfile_Register_OTP {
	private final JSONObject data;

	public DataProfile_Register_OTP(JSONObject data) {
		this.data = data;
	}

	public String getUid() {
		return data.optString("uid");
	}

	public String getrefcode() {
		return data.optString("refcode");
	}
}
