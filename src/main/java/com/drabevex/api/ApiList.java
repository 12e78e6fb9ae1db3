package com.drabevex.api;

/** Platform web API addresses (ConnectAPI points them at platform.server when that is set). */
public class ApiList {
	/** %s = username; result "true" when the name is free. */
	public static final String apiAuthun_Register_Available_Username_Checking = "http://api.platform.example/Register/api_register_authentication_Available/%s";
	/** %s = mobile number with country code; result "true" when no account has it. */
	public static final String apiAuthun_Register_Available_Mobile_Checking = "http://api.platform.example/Register/api_register_authentication_Mobile_Available/%s";
	/** POST, new account (channel 1 = email, 2 = phone). */
	public static final String apiAuthun_Register_Mobile_Activation_Register = "http://api.platform.example/Register/Mobile_Activation_Register";
	/** POST, sends an OTP to the new account's phone. */
	public static final String apiAuthun_Register_Mobile_Activation_Request = "http://api.platform.example/Register/Mobile_Activation_Request";
	/** POST, activates the phone with the OTP. */
	public static final String apiAuthun_Register_OTP_Active = "http://api.platform.example/Register/OTP_Active";
	/** POST, sends a forgot-password OTP to the account's phone. */
	public static final String apiAuthen_Register_Forgot_Password_Request = "http://api.platform.example/Register/Forgot_Password_Request";
	/** POST, checks user name and phone of a forgot-password request. */
	public static final String apiAuthen_Register_Forgot_Password_Request_Checking = "http://api.platform.example/Register/Forgot_Password_Request_Checking";
	/** POST, resets the password with the OTP; the new one goes to the phone. */
	public static final String apiAuthen_Register_Forgot_Password_Reset = "http://api.platform.example/Register/Forgot_Password_Reset";
	public static final String api_Tool_getUserCountry = "http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry";
	/** POST, signed email reset request. */
	public static final String apiAuthen_Register_Forgot_Password_Email = "http://api.platform.example/Register/Forgot_Password_Email";
	/** POST, the same twelve fields in the query as in the body. */
	public static final String api_Authen_doPostRegisterPromoteID = "https://api.platform.example/PromoteID/doPostRegisterPromoteID?strGuest_uid=%s&strGuest_username=%s&strUsername=%s&strPasswordMD5=%s&strEmail=%s&strMobileNo=%s&strChannel=%s&strCountryCode=%s&strCreateIP=%s&strAppID=%s&strUnixTime=%s&strHashValue=%s";
	/** POST {strUsername, strPasswordMD5, strEmail, strCreateIP, strAppID}. */
	public static final String apiAuthen_Login = "http://auth.authsdk.example/Authenticate_V3/doPostLogin";
	/** %s = one-time code, %s = app id. */
	public static final String apiAuthen_LoginWithCode = "http://auth.authsdk.example/Authenticate_V3/doGetLoginWithCode?code=%s&AppID=%s";
	public static final String api_Tool_getUserIP = "http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserIP";
}
