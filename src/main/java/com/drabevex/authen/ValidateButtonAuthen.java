package com.drabevex.authen;

import android.view.View;

import com.drabevex.tdpsdk.R;

/**
 * Shows only the sign-in ways the game allows: the intent extras "facebooklogin", "guestlogin"
 * and "ggpassport" set to "false" hide the Facebook button, the guest button and the
 * username/password sign-in. Without the extras every way is shown.
 */
public class ValidateButtonAuthen {

	public ValidateButtonAuthen(Authen authen) {
		hideIfOff(authen, authen.facebooklogin, R.id.authen_facebook);
		hideIfOff(authen, authen.guestlogin, R.id.authen_guest);
		hideIfOff(authen, authen.ggpassport, R.id.editText_userName, R.id.editText_password, R.id.authen_gg,
				R.id.sing_lanscape);
	}

	private static void hideIfOff(Authen authen, String allowed, int... ids) {
		if ("false".equalsIgnoreCase(allowed)) {
			for (int id : ids) {
				authen.findViewById(id).setVisibility(View.GONE);
			}
		}
	}
}
