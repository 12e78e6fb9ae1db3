package com.drabevex.GetAll;

import org.json.JSONObject;

/** The account the platform registered: uid, user name, and the remark the OTP request sends back. */
public class DataProfile_Register {
	private final JSONObject data;

	public DataProfile_Register(JSONObject data) {
		this.data = data;
	}

	public String getUid() {
		return data.optString("uid");
	}

	public String getUserNames() {
		return data.optString("username");
	}

	public String getRemark() {
		return data.optString("remark");
	}
}
