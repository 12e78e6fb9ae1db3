/*
 * Builds each register, OTP and forgot-password request, sends it through ConnectAPI with this
 * object as listener, and routes the answer back by the integer request code it was sent with.
 * Calls with a body go through post, which adds the IP and app id, and the rest put their value in
 * the URL. onSuccess unwraps the envelope and picks the message in the user's language. It then
 * hands either that message or a data wrapper to the matching listener, or turns a false result
 * into onFail. Listeners are read when the answer arrives, so set them before calling.
 */
package com.drabevex.api;

import android.content.Context;
import android.net.Uri;

import com.drabevex.GetAll.DataForgotPassRequest;
import com.drabevex.GetAll.DataForgotPassRequestChecking;
import com.drabevex.GetAll.DataProfile_Register;
import com.drabevex.GetAll.DataProfile_Register_OTP;
import com.drabevex.callback.OnCallBackForgot_Password_Request;
import com.drabevex.callback.OnCallBackForgot_Password_Request_Checking;
import com.drabevex.callback.OnCallBackForgot_Password_Reset;
import com.drabevex.callback.OnCallBackRegister_Active_OTP;
import com.drabevex.callback.OnCallBackRegister_Checking_Username;
import com.drabevex.callback.OnCallBackRegister_Mobile_Activation_Register;
import com.drabevex.callback.OnCallBackRegister_Mobile_Checking;
import com.drabevex.callback.OnCallBackRegister_Request_OTP;
import com.drabevex.callback.OnCallBack_GET_COUNTRY;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Register, OTP and forgot-password calls of the platform. Each answer, {"response": {"result", "remark"},
 * "data"}, goes to the listener set for its call on this instance: the data or the remark, or the remark as the error.
 */
public class ApiRegisterAuthen implements OnConnectAPIListener {
	/**
	 * onSuccess and onFail pick the listener by comparing the request code with these values, so
	 * they must stay distinct.
	 */
	private static final int USERNAME = 1, MOBILE = 2, REGISTER = 3, REQUEST_OTP = 4, ACTIVE_OTP = 5,
			FORGOT_CHECKING = 6, FORGOT_REQUEST = 7, FORGOT_RESET = 8, COUNTRY = 9;
	private final Context context;
	/**
	 * One listener slot per call. A null slot means that call's answer is dropped without notice,
	 * and setting a slot again replaces the earlier listener.
	 */
	private OnCallBackRegister_Checking_Username checkingUsername;
	private OnCallBackRegister_Mobile_Checking mobileChecking;
	private OnCallBackRegister_Mobile_Activation_Register activationRegister;
	private OnCallBackRegister_Request_OTP requestOTP;
	private OnCallBackRegister_Active_OTP activeOTP;
	private OnCallBackForgot_Password_Request_Checking forgotChecking;
	private OnCallBackForgot_Password_Request forgotRequest;
	private OnCallBackForgot_Password_Reset forgotReset;
	private OnCallBack_GET_COUNTRY country;

	public ApiRegisterAuthen(Context context) {
		this.context = context;
	}

	public void setCallBackRegister_Available_Username_Checking(OnCallBackRegister_Checking_Username listener) { checkingUsername = listener; }
	public void setCallBackRegister_Mobile_Checking(OnCallBackRegister_Mobile_Checking listener) { mobileChecking = listener; }
	public void setCallBackRegister_Mobile_Activation_Register(OnCallBackRegister_Mobile_Activation_Register listener) { activationRegister = listener; }
	public void setOnCallBackRegister_Request_OTP(OnCallBackRegister_Request_OTP listener) { requestOTP = listener; }
	public void setOnCallBackRegister_Active_OTP(OnCallBackRegister_Active_OTP listener) { activeOTP = listener; }
	public void setOnCallBackForgot_Password_Request_Checking(OnCallBackForgot_Password_Request_Checking listener) { forgotChecking = listener; }
	public void setOnCallBackForgot_Password_Request(OnCallBackForgot_Password_Request listener) { forgotRequest = listener; }
	public void setOnCallBackForgot_Password_Reset(OnCallBackForgot_Password_Reset listener) { forgotReset = listener; }
	public void setOnCallBack_GET_COUNTRY(OnCallBack_GET_COUNTRY listener) { country = listener; }

	/**
	 * The user name is percent-encoded with Uri.encode before it fills the %s in the path. The
	 * answer's message goes to checkingUsername.
	 */
	public void Register_Available_Username_Checking(String username) {
		new ConnectAPI(String.format(ApiList.apiAuthun_Register_Available_Username_Checking, Uri.encode(username)), null, USERNAME, this, context).startExecute();
	}

	public void Available_Mobile_Number_Checking(String mobileNo) {
		new ConnectAPI(String.format(ApiList.apiAuthun_Register_Available_Mobile_Checking, mobileNo), null, MOBILE, this, context).startExecute();
	}

	/** Registers user name (as a platform ID), password, email and mobile; channel "1" = email, "2" = phone. */
	public void Register_Available_Mobile_Activation_Register(String username, String password, String email, String mobileNo, String channel) {
		// The name gets the "@sso" suffix used for platform IDs, so "player1" is sent as
		// "player1@sso". The password is hashed here with Utility.md5, so callers pass it as
		// typed.
		post(ApiList.apiAuthun_Register_Mobile_Activation_Register, REGISTER, "strUsername", username + "@sso",
				"strPasswordMD5", Utility.md5(password), "strEmail", email, "strMobileNo", mobileNo, "strChannel", channel);
	}

	/**
	 * Takes the uid and remark from the register answer (DataProfile_Register). The answer's uid
	 * and refcode come back as DataProfile_Register_OTP.
	 */
	public void Register_Available_apiAuthun_Register_Mobile_Activation_Request(String uid, String mobileNo, String remark) {
		post(ApiList.apiAuthun_Register_Mobile_Activation_Request, REQUEST_OTP, "strUID", uid, "strMobileNo", mobileNo, "strRemark", remark);
	}

	/**
	 * Completes activation with the refcode from the OTP request and the code the user typed.
	 * Success hands over only the platform's message.
	 */
	public void Register_Available_OTP_Active(String uid, String refCode, String otp) {
		post(ApiList.apiAuthun_Register_OTP_Active, ACTIVE_OTP, "strUID", uid, "strRefCode", refCode, "strOTP", otp);
	}

	public void Forgot_Password_Reset_Checking(String username, String mobileNo) {
		post(ApiList.apiAuthen_Register_Forgot_Password_Request_Checking, FORGOT_CHECKING, "strUsername", username + "@sso", "strMobileNo", mobileNo);
	}

	public void Forgot_Password_Request(String username, String mobileNo) {
		post(ApiList.apiAuthen_Register_Forgot_Password_Request, FORGOT_REQUEST, "strUsername", username + "@sso", "strMobileNo", mobileNo);
	}

	/**
	 * idx, uid and refcode come from the DataForgotPassRequest of the earlier step. The answer
	 * gives only a message.
	 */
	public void Forgot_Password_Reset(String idx, String uid, String mobileNo, String refCode, String otp) {
		post(ApiList.apiAuthen_Register_Forgot_Password_Reset, FORGOT_RESET, "strIDX", idx, "strUID", uid,
				"strMobileNo", mobileNo, "strRefCode", refCode, "strOTP", otp);
	}

	public void getCountry() {
		new ConnectAPI(ApiList.api_Tool_getUserCountry, null, COUNTRY, this, context).startExecute();
	}

	/** POSTs the key/value pairs with the caller's IP and app id. */
	private void post(String url, int requestCode, String... pairs) {
		// pairs alternate key and value, so the array length must be even: ("strUID", "7",
		// "strOTP", "1234") writes two entries. strCreateIP and strAppID always come last, after
		// the caller's keys.
		try {
			JSONStringer body = new JSONStringer().object();
			for (int i = 0; i < pairs.length; i += 2) {
				body.key(pairs[i]).value(pairs[i + 1]);
			}
			body.key("strCreateIP").value(TDPGlobal.USER_IP).key("strAppID").value(TDPGlobal.APP_ID).endObject();
			new ConnectAPI(url, body.toString(), requestCode, this, context).startExecute();
		} catch (JSONException e) {
			// A failure while building the JSON goes through onFail with the same request code, so
			// the caller's listener sees it and no request is sent.
			onFail(requestCode, e.toString());
		}
	}

	@Override
	public void onSuccess(int requestCode, String response) {
		try {
			JSONObject answer = new JSONObject(response);
			// The country answer has no response envelope, so its ISO_2_Letter field goes straight
			// to the listener. A missing field ends in onFail through the catch below.
			if (requestCode == COUNTRY) {
				if (country != null) country.onRespone(answer.getString("ISO_2_Letter"));
				return;
			}
			JSONObject result = answer.getJSONObject("response");
			JSONArray remarks = result.optJSONArray("remark");
			// A missing or empty remark array becomes an empty object, so message is "" instead of
			// an exception.
			JSONObject remark = remarks != null && remarks.length() > 0 ? remarks.getJSONObject(0) : new JSONObject();
			// Prefers the remark under the language key TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS
			// and falls back to "en". The same text serves as success message or error.
			String message = remark.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS)
					? remark.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : remark.optString("en");
			// Any result other than "true", in any letter case, is reported through onFail with
			// the remark text.
			if (!result.getString("result").equalsIgnoreCase("true")) {
				onFail(requestCode, message);
				return;
			}
			// A missing data object becomes an empty one, so the wrappers' getters return "".
			JSONObject data = answer.optJSONObject("data");
			if (data == null) data = new JSONObject();
			// The availability checks, OTP activation and reset get only the message. Register,
			// OTP request and both forgot steps get their data wrapped.
			if (requestCode == USERNAME && checkingUsername != null) checkingUsername.onSuccess(message);
			else if (requestCode == MOBILE && mobileChecking != null) mobileChecking.onSuccess(message);
			else if (requestCode == REGISTER && activationRegister != null) activationRegister.onSuccess(new DataProfile_Register(data));
			else if (requestCode == REQUEST_OTP && requestOTP != null) requestOTP.onSuccess(new DataProfile_Register_OTP(data));
			else if (requestCode == ACTIVE_OTP && activeOTP != null) activeOTP.onSuccess(message);
			else if (requestCode == FORGOT_CHECKING && forgotChecking != null) forgotChecking.onSuccess(new DataForgotPassRequestChecking(data));
			else if (requestCode == FORGOT_REQUEST && forgotRequest != null) forgotRequest.onSuccess(new DataForgotPassRequest(data));
			else if (requestCode == FORGOT_RESET && forgotReset != null) forgotReset.onSuccess(message);
		} catch (JSONException e) {
			// Unparsable text or a missing response or result field reports the exception text
			// through onFail.
			onFail(requestCode, e.toString());
		}
	}

	@Override
	public void onFail(int requestCode, String msgError) {
		// COUNTRY has no branch here, so a failed country lookup reaches no listener.
		if (requestCode == USERNAME && checkingUsername != null) checkingUsername.onFail(msgError);
		else if (requestCode == MOBILE && mobileChecking != null) mobileChecking.onFail(msgError);
		else if (requestCode == REGISTER && activationRegister != null) activationRegister.onFail(msgError);
		else if (requestCode == REQUEST_OTP && requestOTP != null) requestOTP.onFail(msgError);
		else if (requestCode == ACTIVE_OTP && activeOTP != null) activeOTP.onFail(msgError);
		else if (requestCode == FORGOT_CHECKING && forgotChecking != null) forgotChecking.onFail(msgError);
		else if (requestCode == FORGOT_REQUEST && forgotRequest != null) forgotRequest.onFail(msgError);
		else if (requestCode == FORGOT_RESET && forgotReset != null) forgotReset.onFail(msgError);
	}
}
