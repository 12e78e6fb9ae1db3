package com.drabevex.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Small helpers shared by the SDK screens. */
public class Utility {

	/** Lower-case hex MD5 of the UTF-8 text, as the platform's hash values use. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void savePreferences(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).apply();
	}

	/** The saved text, or "" when nothing is saved under the key. */
	public static String loadSavedPreferences(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void removeSavedPreferences(Context context, String key) {
		preferences(context).edit().remove(key).apply();
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void ShowMsg(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Shows a message dialog; the button (when it has a label) closes it. */
	public static void showDialog(Context context, String message, String title, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(true);
		if (!button.isEmpty()) {
			builder.setPositiveButton(button, null);
		}
		builder.show();
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
