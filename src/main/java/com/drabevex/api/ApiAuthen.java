package com.drabevex.api;

import android.content.Context;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Sign-in with the platform. The results go to the listeners set with the setOnCallBackPassAuthen*
 * setters (one set, shared by every ApiAuthen, so a screen's own ApiAuthen hears TDP.tdpAuthen's
 * sign-ins); the send* methods hand the final results to the game's listeners in TDP.
 */
public class ApiAuthen {
	private static OnCallBackPassAuthen onCallBackPassAuthen;
	private static OnCallBackPassAuthen_AccountMapListener onCallBackAccountMap;
	private static OnCallBackPassAuthen_FacebookAccessToken onCallBackFacebookAccessToken;
	private static OnCallBackPassAuthen_Token onCallBackToken;
	/** Facebook access token of the Facebook sign-in under way. */
	private static String facebookToken;
	private final Context context;

	public ApiAuthen(Context context) {
		this.context = context;
	}

	/** Signs in with user name (plain name = platform ID, "...@gt" = guest) and MD5 of the password. */
	public void authen(String username, String passwordMD5, String email, Context context) {
		try {
			String body = new JSONStringer().object().key("strUsername").value(username)
					.key("strPasswordMD5").value(passwordMD5).key("strEmail").value(email)
					.key("strCreateIP").value(TDPGlobal.USER_IP).key("strAppID").value(TDPGlobal.APP_ID)
					.endObject().toString();
			new ConnectAPI(ApiList.apiAuthen_Login, body, 0, new SignInAnswer(context), context).startExecute();
		} catch (JSONException e) {
			failed(context, e.toString());
		}
	}

	/** Signs in with a one-time code the platform gave (Facebook gateway, PromoteID binding). */
	public void authenWithCode(String code) {
		new ConnectAPI(String.format(ApiList.apiAuthen_LoginWithCode, code, TDPGlobal.APP_ID), null, 0,
				new SignInAnswer(context), context).startExecute();
	}

	public void setFBT(String fbt) {
		facebookToken = fbt;
	}

	public void setOnCallBackPassAuthen(OnCallBackPassAuthen listener) {
		onCallBackPassAuthen = listener;
	}

	public void setOnCallBackPassAuthen_AccountMap(OnCallBackPassAuthen_AccountMapListener listener) {
		onCallBackAccountMap = listener;
	}

	public void setOnCallBackPassAuthen_FacebookAccessToken(OnCallBackPassAuthen_FacebookAccessToken listener) {
		onCallBackFacebookAccessToken = listener;
	}

	public void setOnCallBackPassAuthen_Token(OnCallBackPassAuthen_Token listener) {
		onCallBackToken = listener;
	}

	public void sendUserProfile(UserProFile userProFile) {
		if (TDP.onUserProfile != null) {
			TDP.onUserProfile.onAuthenSuccess(userProFile);
		}
	}

	public void sendAccountMap(AccontMap accountMap) {
		if (TDP.onAccountMap != null) {
			TDP.onAccountMap.onAuthenSuccess(accountMap);
		}
	}

	public void sendFacebookToken(String token) {
		if (TDP.onFacebookToken != null) {
			TDP.onFacebookToken.onSuccess(token);
		}
	}

	public void sendFacebookTokenFailure(String message) {
		if (TDP.onFacebookToken != null) {
			TDP.onFacebookToken.onFailure(message);
		}
	}

	public void sendGGToken(String token) {
		if (TDP.onGGToken != null) {
			TDP.onGGToken.onSuccess(token);
		}
	}

	/** Closes the loading dialog, shows the message and tells the listeners. */
	private static void failed(Context context, String message) {
		if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
			TDPGlobal.dialog.dismiss();
		}
		// TDP.tdpAuthen has no context of its own: the sign-in screen shows the message then
		Context shown = context != null ? context : TDPGlobal.checkauthen;
		if (shown != null) {
			Utility.ShowMsg(shown, message);
		}
		if (onCallBackToken != null) {
			onCallBackToken.onFailure(message);
		}
		if (onCallBackAccountMap != null) {
			onCallBackAccountMap.onAuthenFailure(message, false);
		}
		if (onCallBackPassAuthen != null) {
			onCallBackPassAuthen.onAuthenFailure(message);
		}
	}

	/**
	 * Reads the platform's sign-in answer: {"response": {"result": "true"|"false", "remark": [{"en": ...}]},
	 * "data": {profile..., "token", "accountMap": {...}}}. Token and account map go out before the profile,
	 * which the screens act on.
	 */
	private static class SignInAnswer implements OnConnectAPIListener {
		private final Context context;

		SignInAnswer(Context context) {
			this.context = context;
		}

		@Override
		public void onSuccess(int requestCode, String response) {
			try {
				JSONObject answer = new JSONObject(response);
				JSONObject result = answer.getJSONObject("response");
				if (!result.getString("result").equalsIgnoreCase("true")) {
					JSONObject remark = result.getJSONArray("remark").getJSONObject(0);
					failed(context, remark.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS)
							? remark.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : remark.getString("en"));
					return;
				}
				JSONObject data = answer.getJSONObject("data");
				UserProFile profile = new UserProFile(data);
				TDPGlobal.UID = profile.getUID();
				if (onCallBackToken != null) {
					onCallBackToken.onSuccess(data.getString("token"));
				}
				if (onCallBackAccountMap != null) {
					onCallBackAccountMap.onAuthenSuccess(new AccontMap(data.getJSONObject("accountMap")));
				}
				if (facebookToken != null && onCallBackFacebookAccessToken != null) {
					onCallBackFacebookAccessToken.onSuccess(facebookToken);
				}
				facebookToken = null;
				if (onCallBackPassAuthen != null) {
					onCallBackPassAuthen.onAuthenSuccess(profile);
				}
			} catch (JSONException e) {
				failed(context, e.toString());
			}
		}

		@Override
		public void onFail(int requestCode, String msgError) {
			failed(context, msgError);
		}
	}
}
