package com.drabevex.variable;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Locale;

/** Values the SDK screens share: the game's app keys, the signed-in user and the open loading dialog. */
public class TDPGlobal {
	public static String APP_ID = "";
	public static String SECRET_KEY = "";
	/** This device's address as the platform sees it (ApiFunction.getUserIP). */
	public static String USER_IP = "";
	/** UID of the signed-in user. */
	public static String UID = "";
	public static boolean TOKEN_SAVED = false;
	/** Sign-in code from the latest PromoteID registration. */
	public static String code = "";
	/** Page the Facebook gateway ends on; its query carries the sign-in code. */
	public static String redirectURI2 = "https://auth.authsdk.example/Authenticate_V3/TheEnd.aspx";
	public static Activity checkauthen = null;
	public static ProgressDialog dialog = null;
	/** Key of the device language in the platform's multi-language messages ({"en": ..., "th": ...}). */
	public static final String MULTILANG_API_RESPONSE_2_LETTERS = Locale.getDefault().getLanguage();
}
