package com.drabevex.GetAll;

import org.json.JSONObject;

import java.io.Serializable;

/** Profile of the signed-in user, from the platform's sign-in answer. */
public class UserProFile implements Serializable {
	private final String uID;
	private final String userName;
	private final String codeName;
	private final String avartarURL;
	private final String accountType;
	private final String profileURL;
	private final String userInfo;

	public UserProFile(JSONObject data) {
		uID = data.optString("uid");
		userName = data.optString("username");
		codeName = data.optString("codeName");
		avartarURL = data.optString("avatarURL");
		accountType = data.optString("accountType");
		profileURL = data.optString("profileURL");
		userInfo = data.toString();
	}

	public String getUID() {
		return uID;
	}

	public String getUserName() {
		return userName;
	}

	public String getCodeName() {
		return codeName;
	}

	public String getAvartarURL() {
		return avartarURL;
	}

	/** "@gt" for a guest (device) account, "@sso" for a platform ID, "@fb" for Facebook. */
	public String getAccountType() {
		return accountType;
	}

	public String getProfileURL() {
		return profileURL;
	}

	/** The whole profile as the platform sent it (JSON text). */
	public String getUserInfo() {
		return userInfo;
	}
}
