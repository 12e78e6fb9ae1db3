package com.drabevex.api;

import android.content.Context;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/** Platform tool calls; answers go to the listener given here. */
public class ApiFunction {
	/** Request code of getIPAddress's answer. */
	public static final int REQUEST_IP_ADDRESS = 1000;
	private final OnConnectAPIListener listener;
	private final Context context;

	public ApiFunction(OnConnectAPIListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	/** Asks the platform for this device's address. */
	public void getIPAddress() {
		new ConnectAPI(ApiList.api_Tool_getUserIP, null, REQUEST_IP_ADDRESS, listener, context).startExecute();
	}

	/** The address in getIPAddress's answer ({"IP": ...}), also kept as TDPGlobal.USER_IP; "" when unreadable. */
	public String getUserIP(String response) {
		try {
			TDPGlobal.USER_IP = new JSONObject(response).getString("IP");
			return TDPGlobal.USER_IP;
		} catch (JSONException e) {
			return "";
		}
	}
}
