package com.drabevex.GetAll;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The accounts joined to the signed-in user, by account type ("@gt", "@sso", "@fb") -> user name. */
public class AccontMap implements Serializable {
	private final HashMap<String, String> accounts = new HashMap<String, String>();

	public AccontMap(JSONObject map) {
		for (Iterator<String> types = map.keys(); types.hasNext();) {
			String type = types.next();
			accounts.put(type, map.optString(type));
		}
	}

	public Map<String, String> getAccounts() {
		return accounts;
	}
}
