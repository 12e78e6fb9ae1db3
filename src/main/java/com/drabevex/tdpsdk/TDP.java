package com.drabevex.tdpsdk;

import com.drabevex.api.ApiAuthen;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;

/**
 * The SDK's entry for the game. The game sets its listeners here before it starts
 * com.drabevex.authen.Authen; the sign-in screens hand the signed-in profile, account map and
 * tokens to them (ApiAuthen.send*).
 */
public class TDP {
	public static final ApiAuthen tdpAuthen = new ApiAuthen(null);
	public static OnCallBackPassAuthen onUserProfile;
	public static OnCallBackPassAuthen_AccountMapListener onAccountMap;
	public static OnCallBackPassAuthen_FacebookAccessToken onFacebookToken;
	public static OnCallBackPassAuthen_Token onGGToken;
}
