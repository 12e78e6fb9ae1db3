/*
 * Drives the Authen activity under Robolectric through phone registration with OTP activation,
 * forgot-password by phone and by email, and a guest's PromoteID login or new-ID registration,
 * against a server whose base address comes from the platform.server system property. setUp sets
 * TDPGlobal.APP_ID, installs a TDP.onUserProfile callback that stores the signed-in profile in
 * gameProfile, and builds a fresh Authen. Each step clicks or types, then polls with waitFor until
 * a condition holds: textShown, serverErrorShown, toastShown or signedIn. Before a server step's
 * successful retry, failNext names that path and the test expects a server error with the progress
 * dialog dismissed. OTP and reference codes are read back from the SMS inbox through sms().
 */
package com.drabevex.authen;

import static com.drabevex.authen.AuthenTest.failNext;
import static com.drabevex.authen.AuthenTest.post;
import static com.drabevex.authen.AuthenTest.serverErrorShown;
import static com.drabevex.authen.AuthenTest.toastShown;
import static com.drabevex.authen.AuthenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Register, OTP, forgot password and PromoteID screens against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Stays null until the onAuthenSuccess callback fires. signedIn polls this field, so a
	 * non-null value is the test's only sign that sign-in completed.
	 */
	private UserProFile gameProfile;
	private Authen authen;
	/**
	 * nanoTime makes the username unique per run, so registration does not collide with accounts
	 * that earlier runs left on the server.
	 */
	private final String name = "u" + System.nanoTime();
	/** Thai mobile number (the stand-in places this machine in Thailand), unique per test; no 0 after 66, which Register strips. */
	private final String mobile = "668" + String.valueOf(System.nanoTime()).substring(7);

	/**
	 * The global app id and the profile callback are set before the activity is built, so anything
	 * the activity reads while it is created already sees them.
	 */
	@Before
	public void setUp() {
		TDPGlobal.APP_ID = "app-1";
		TDP.onUserProfile = new OnCallBackPassAuthen() {
			@Override
			public void onAuthenSuccess(UserProFile userProFile) {
				gameProfile = userProFile;
			}

			@Override
			public void onAuthenFailure(String errorMessage) {
			}
		};
		// setup() takes the activity through create, start and resume, so its views exist when the
		// first findViewById runs.
		authen = Robolectric.buildActivity(Authen.class,
				new Intent(RuntimeEnvironment.getApplication(), Authen.class)).setup().get();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private void type(int id, String text) {
		((EditText) authen.findViewById(id)).setText(text);
	}

	/**
	 * Returns false while the view is missing, hidden or holds different text, so waitFor keeps
	 * polling until the screen shows exactly this text.
	 */
	private Callable<Boolean> textShown(final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView view = (TextView) authen.findViewById(id);
				return view != null && view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
			}
		};
	}

	private final Callable<Boolean> signedIn = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return gameProfile != null;
		}
	};

	/** The last SMS the platform sent to the phone, matched by the pattern; group 1. */
	private String sms(String pattern) throws Exception {
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// response body as one string. That string is parsed as a JSON array of messages.
		JSONArray inbox = new JSONArray(new Scanner(new URL(System.getProperty("platform.server") + "/StandIn/SMS/" + mobile)
				.openStream(), "UTF-8").useDelimiter("\\A").next());
		// The last array entry is taken as the newest message. Its group 1 supplies the code under
		// test.
		Matcher found = Pattern.compile(pattern).matcher(inbox.getString(inbox.length() - 1));
		// Fails the test here if the newest SMS has no match, rather than letting a later group()
		// call throw.
		assertTrue(found.find());
		return found.group(1);
	}

	/**
	 * The wait ends once the country spinner exists and is preselected. This also shows that the
	 * register or forgot screen has finished loading.
	 */
	private void openRegister(int button) throws Exception {
		authen.findViewById(button).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Spinner country = (Spinner) authen.findViewById(R.id.spinner);
				return country != null && country.getSelectedItemPosition() == 1; // getUserCountry: TH
			}
		});
	}

	/**
	 * Idling the main looper runs whatever the dialog click posted before the test's next step
	 * looks at the screen.
	 */
	private void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registerByPhoneChecksFieldsThenActivatesTheOtpAndSignsIn() throws Exception {
		// The checks come in a set order: empty fields, then the terms box, then password match.
		// Each wrong input is fixed only after its message has been seen.
		openRegister(R.id.button_register);
		TextView info = (TextView) authen.findViewById(R.id.textView_info_username);
		// With every field empty, the message appears synchronously, so a plain assertEquals is
		// enough here.
		authen.findViewById(R.id.btn_Submit_create).performClick();
		assertEquals(authen.getString(R.string.please_fill_all_text_field), info.getText().toString());
		type(R.id.editText_Username, name);
		type(R.id.editText_pass, "pass1");
		// The passwords differ only in case, so the test expects the match check to be
		// case-sensitive.
		type(R.id.editText_editText_passcon, "PASS1");
		// The local form is used: mobile "668…" with substring(2) gives "8…", and the leading 0
		// makes "08…".
		type(R.id.editText_phonenumber, "0" + mobile.substring(2));
		authen.findViewById(R.id.btn_Submit_create).performClick();
		assertEquals(authen.getString(R.string.please_accept_term_and_condition), info.getText().toString());
		((CheckBox) authen.findViewById(R.id.cbx_term_condition)).setChecked(true);
		authen.findViewById(R.id.btn_Submit_create).performClick();
		// The mismatch message is awaited rather than asserted because it appears only after the
		// terms check passes.
		waitFor(textShown(R.id.textView_info_username, authen.getString(R.string.password_not_match)));

		type(R.id.editText_editText_passcon, "pass1");
		// The first server step fails, so no OTP screen should follow, only the server error.
		failNext("/Register/Mobile_Activation_Register");
		authen.findViewById(R.id.btn_Submit_create).performClick();
		waitFor(serverErrorShown);
		// This time registration succeeds and the OTP request fails. The phone number label shows
		// "+" followed by the full number, which proves the OTP screen opened before the error.
		failNext("/Register/Mobile_Activation_Request");
		authen.findViewById(R.id.btn_Submit_create).performClick();
		waitFor(textShown(R.id.textView_phonenumber, "+" + mobile));
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		// Asks again for the OTP that failed above.
		authen.findViewById(R.id.button_submit_otp).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the ref code means the OTP request came back. The alert that follows
				// is then dismissed.
				return ((TextView) authen.findViewById(R.id.textView_RefCode)).length() > 0; // then the OTP's alert
			}
		});
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The reference code on screen must equal the one in the newest SMS.
		assertEquals(sms("ref\\. (\\w+)"), ((TextView) authen.findViewById(R.id.textView_RefCode)).getText().toString());
		// The value is not all digits and so cannot be a valid OTP. The test expects the server's
		// "Invalid OTP" toast.
		type(R.id.editText_OTP, "000000x");
		authen.findViewById(R.id.button_submit_OK_OTP).performClick();
		waitFor(toastShown("Invalid OTP"));
		type(R.id.editText_OTP, sms("OTP (\\d+)"));
		authen.findViewById(R.id.button_submit_OK_OTP).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The activation alert's message is compared, and the alert is then confirmed to
				// finish sign-in.
				return authen.getString(R.string.OTP_Activated).equals(shadowOf(dialog).getMessage().toString());
			}
		});
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(signedIn);
		assertEquals(name, gameProfile.getUserName());
		// A finishing Authen shows the screen closes itself after handing the profile to the
		// callback.
		assertTrue(authen.isFinishing());

		// the name and the number are taken now
		Authen again = authen = Robolectric.buildActivity(Authen.class).setup().get();
		// A second Authen repeats registration with the same name and number. Here the local
		// number "8…" is typed without the leading 0.
		openRegister(R.id.button_register);
		type(R.id.editText_Username, name);
		type(R.id.editText_pass, "pass1");
		type(R.id.editText_editText_passcon, "pass1");
		type(R.id.editText_phonenumber, mobile.substring(2));
		((CheckBox) again.findViewById(R.id.cbx_term_condition)).setChecked(true);
		again.findViewById(R.id.btn_Submit_create).performClick();
		// The name is checked first. Only after it is changed does the duplicate-number message
		// appear.
		waitFor(textShown(R.id.textView_info_username, "Username is not available"));
		type(R.id.editText_Username, name + "b");
		again.findViewById(R.id.btn_Submit_create).performClick();
		waitFor(textShown(R.id.textView_info_username, "Mobile number is already used"));

		// Other country: the typed code is used, and a corrected one replaces it
		((Spinner) again.findViewById(R.id.spinner)).setSelection(10);
		// Idling delivers the spinner's selection callback so the country code field is ready
		// before typing.
		shadowOf(Looper.getMainLooper()).idle();
		// A typed "+66" gives the same full number, so the server still reports it as used.
		type(R.id.editText_numcountry, "+66");
		again.findViewById(R.id.btn_Submit_create).performClick();
		waitFor(textShown(R.id.textView_info_username, "Mobile number is already used"));
		type(R.id.editText_numcountry, "+67");
		again.findViewById(R.id.btn_Submit_create).performClick();
		// With "+67", the OTP screen shows the corrected code joined to the local digits.
		waitFor(textShown(R.id.textView_phonenumber, "+67" + mobile.substring(2)));
	}

	@Test
	public void otpAnswerAfterLeavingTheScreenIsDropped() throws Exception {
		// The account is created straight on the server, and its uid and remark feed the
		// RequestOTP fragment, which takes the place of the register screen.
		JSONObject account = post("/Register/Mobile_Activation_Register", new JSONStringer().object()
				.key("strUsername").value(name + "@sso").key("strPasswordMD5").value(Utility.md5("pass1"))
				.key("strMobileNo").value(mobile).key("strChannel").value("2").endObject().toString());
		Bundle arguments = new Bundle();
		arguments.putString("UID", account.getString("uid"));
		arguments.putString("PHONENUMBER", mobile);
		arguments.putString("strRemark", account.getString("remark"));
		RequestOTP otp = new RequestOTP();
		otp.setArguments(arguments);
		authen.getFragmentManager().beginTransaction().replace(R.id.mainLayout, otp).addToBackStack(null).commit();
		authen.getFragmentManager().executePendingTransactions(); // asks for the OTP
		authen.getFragmentManager().popBackStackImmediate(); // the user leaves before the answer
		// The answer to the OTP request arrives after the fragment is gone. The test passes only
		// if the progress dialog ends up dismissed, meaning the late answer is not applied to the
		// removed screen.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TDPGlobal.dialog.isShowing();
			}
		});
	}

	@Test
	public void forgotPasswordByPhoneResetsWithTheOtpAndByEmailSendsTheRequest() throws Exception {
		// The account gets both an email and a mobile, so the phone and the email reset paths can
		// each match it.
		post("/Register/Mobile_Activation_Register", new JSONStringer().object().key("strUsername").value(name + "@sso")
				.key("strPasswordMD5").value(Utility.md5("old")).key("strEmail").value(name + "@mail.example")
				.key("strMobileNo").value(mobile).key("strChannel").value("2").endObject().toString());
		openRegister(R.id.button_forgot);
		type(R.id.editText_Username_fg, name);
		// "0999" does not match the account's mobile, which leads to the mismatch message.
		type(R.id.editText_phonenumber_fg, "0999");
		authen.findViewById(R.id.button_submit_fg).performClick();
		waitFor(textShown(R.id.textView_info_username_fg, "Username and mobile number do not match"));
		type(R.id.editText_phonenumber_fg, mobile.substring(2));
		authen.findViewById(R.id.button_submit_fg).performClick();
		// Once the pair matches, the OTP screen shows the full account name with its "@sso"
		// suffix.
		waitFor(textShown(R.id.textView_idgg, name + "@sso"));
		assertEquals(sms("ref\\. (\\w+)"), ((TextView) authen.findViewById(R.id.textView_RefCode_fg)).getText().toString());
		// With the OTP field empty, the toast appears synchronously.
		authen.findViewById(R.id.button_submit_OK_OTP_fg).performClick();
		assertEquals(authen.getString(R.string.please_enter_otp), ShadowToast.getTextOfLatestToast());
		type(R.id.editText_OTP_fg, sms("OTP (\\d+)"));
		authen.findViewById(R.id.button_submit_OK_OTP_fg).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return authen.isFinishing();
			}
		});
		// After the reset, Authen finishes and starts a new Authen.
		assertEquals(Authen.class.getName(), shadowOf(authen).getNextStartedActivity().getComponent().getClassName());
		// The reset password arrives by SMS. Logging in with its MD5 through the server proves the
		// reset took effect.
		String newPassword = sms("New password (\\w+)");
		assertEquals(name, post("/Authenticate_V3/doPostLogin", new JSONStringer().object().key("strUsername").value(name)
				.key("strPasswordMD5").value(Utility.md5(newPassword)).endObject().toString()).getString("username"));

		// by email: the reset request goes out signed with the server's time
		authen = Robolectric.buildActivity(Authen.class).setup().get();
		openRegister(R.id.button_forgot);
		authen.findViewById(R.id.rbt_forgot_email).performClick();
		type(R.id.editText_Username_fg, name);
		type(R.id.editText2, "not-an-email");
		authen.findViewById(R.id.button_submit_fg).performClick();
		// Email format is checked before any request, then the username and email pair is checked
		// by the server.
		waitFor(textShown(R.id.textView_info_username_fg, authen.getString(R.string.email_is_invalid)));
		type(R.id.editText2, "other@mail.example");
		authen.findViewById(R.id.button_submit_fg).performClick();
		waitFor(textShown(R.id.textView_info_username_fg, "Username and email do not match"));
		type(R.id.editText2, name + "@mail.example");
		// This fails the time lookup that the reset request is signed with, so no request is sent
		// and a server error is shown. The retry below then succeeds.
		failNext("/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow");
		authen.findViewById(R.id.button_submit_fg).performClick();
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		authen.findViewById(R.id.button_submit_fg).performClick();
		waitFor(toastShown(authen.getString(R.string.forgot_password_success)));
	}

	/** Guest sign-in, then PassAuthen's PromoteID button and the popup's answer. */
	private void promoteGuest(int answer) throws Exception {
		// A per-test ANDROID_ID makes the guest sign-in create a new guest account rather than
		// reuse one from an earlier test.
		Settings.Secure.putString(authen.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + name);
		authen.findViewById(R.id.authen_guest).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The PromoteID button only exists once the guest sign-in has reached PassAuthen.
				return authen.findViewById(R.id.btn_PromoteID) != null;
			}
		});
		authen.findViewById(R.id.btn_PromoteID).performClick();
		clickDialogButton(answer);
	}

	@Test
	public void promoteIdLoginChecksTheIdThenMergeBindsItAndSignsIn() throws Exception {
		// Channel "1" registers the account with no mobile or email, for binding to the guest.
		post("/Register/Mobile_Activation_Register", new JSONStringer().object().key("strUsername").value(name + "@sso")
				.key("strPasswordMD5").value(Utility.md5("pass1")).key("strChannel").value("1").endObject().toString());
		promoteGuest(DialogInterface.BUTTON_NEGATIVE); // "Yes": has an ID
		authen.findViewById(R.id.btn_guest_SignIn).performClick();
		// With the username empty, the toast appears synchronously, before any server call.
		assertEquals(authen.getString(R.string.username_cannot_be_null), ShadowToast.getTextOfLatestToast());
		type(R.id.tbx_guest_signin_Username, name);
		type(R.id.tbx_guest_signin_Password, "wrong");
		authen.findViewById(R.id.btn_guest_SignIn).performClick();
		waitFor(toastShown("Incorrect username or password"));
		type(R.id.tbx_guest_signin_Password, "pass1");
		failNext("/PromoteID/doPostCheckValidBeforeBinding");
		authen.findViewById(R.id.btn_guest_SignIn).performClick();
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		authen.findViewById(R.id.btn_guest_SignIn).performClick();
		// A valid check shows the merge screen, which displays the ID's name.
		waitFor(textShown(R.id.btn_display_gg_passport, name));

		authen.findViewById(R.id.btn_promote_merge_confirm).performClick();
		// Merging without the terms box gives a toast and sends no request.
		assertEquals(authen.getString(R.string.please_accept_term_and_condition), ShadowToast.getTextOfLatestToast());
		((CheckBox) authen.findViewById(R.id.cbx_promote_merge_term)).setChecked(true);
		failNext("/PromoteID/doPostBindingID");
		authen.findViewById(R.id.btn_promote_merge_confirm).performClick();
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		authen.findViewById(R.id.btn_promote_merge_confirm).performClick();
		waitFor(signedIn);
		assertEquals(name, gameProfile.getUserName());
		// After the bind, the signed-in profile is the bound ID, not the guest, with account type
		// "@sso".
		assertEquals("@sso", gameProfile.getAccountType());
	}

	@Test
	public void registerNativeChecksFieldsThenRegistersTheGuestAsAnIdAndSignsIn() throws Exception {
		promoteGuest(DialogInterface.BUTTON_POSITIVE); // "No": make an ID
		// "short" has five characters and is rejected with the length message. The "u"+nanoTime
		// name is accepted.
		type(R.id.tbx_guest_signin_Username, "short");
		authen.findViewById(R.id.btn_CreateSubmit).performClick();
		assertEquals(authen.getString(R.string.username_length_detect), ShadowToast.getTextOfLatestToast());
		type(R.id.tbx_guest_signin_Username, name);
		type(R.id.tbx_CreatePassword, "pass1");
		type(R.id.tbx_CreateEmail, name + "@mail.example");
		((CheckBox) authen.findViewById(R.id.cbx_CreateAcceptTerms)).setChecked(true);
		failNext("/PromoteID/doPostRegisterPromoteID");
		authen.findViewById(R.id.btn_CreateSubmit).performClick();
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		authen.findViewById(R.id.btn_CreateSubmit).performClick();
		waitFor(signedIn);
		assertEquals(name, gameProfile.getUserName());
		assertTrue(authen.isFinishing());
	}
}
