/*
 * Asks the reward center for this app's ads-network id and signature and stores both in
 * preferences. The callback hears only whether that worked.
 */
package com.drabevex.api.reward;

import android.content.Context;

import com.drabevex.callback.CallBackAppIDAdsNetWork;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONObject;

/** Fetches this game's ads-network app id and signature, saved as "adsAppId" / "adsSignature". */
public class ApiAdsNetwork implements OnConnectAPIListener {
	private final Context context;
	private CallBackAppIDAdsNetWork callBack;

	public ApiAdsNetwork(Context context) {
		this.context = context;
	}

	public void setCallBackAppIDAdsNetWork(CallBackAppIDAdsNetWork callBack) {
		this.callBack = callBack;
	}

	public void getAppIDADSNetWork() {
		// Uses ApiRewardCenter's base address. The request code is unused because this class makes
		// one call.
		new ConnectAPI(ApiRewardCenter.URL + "getAppIDAdsNetwork?appid=" + TDPGlobal.APP_ID, null, 0, this, context).startExecute();
	}

	@Override
	public void onSuccess(int requestCode, String response) {
		boolean found = false;
		try {
			JSONObject json = new JSONObject(response);
			// Success needs result "true" and both app_id and app_signature. Any parse error or
			// missing key makes found false, yet adsAppId is already saved when only app_signature
			// is missing.
			if (json.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {
				JSONObject data = json.getJSONObject("data");
				Utility.savePreferences(context, "adsAppId", data.getString("app_id"));
				Utility.savePreferences(context, "adsSignature", data.getString("app_signature"));
				found = true;
			}
		} catch (Exception e) {
			found = false;
		}
		if (callBack != null) callBack.onResponse(found);
	}

	@Override
	public void onFail(int requestCode, String msgError) {
		if (callBack != null) callBack.onResponse(false);
	}
}
