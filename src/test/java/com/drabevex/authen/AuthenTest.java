package com.drabevex.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Sign-in screen against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthenTest {
	/** What the game's listeners in TDP received. */
	private UserProFile gameProfile;
	/**
	 * Filled only by the listeners installed in setUp; a null value means the game has not
	 * received it.
	 */
	private AccontMap gameAccountMap;
	private String gameFacebookToken;
	private String gameToken;
	/**
	 * The screen under test, started with an intent that carries no extras.
	 */
	private Authen authen;

	/**
	 * Keys and listeners are set before the activity is built, because the screen hands its
	 * results to the TDP static listeners.
	 */
	@Before
	public void setUp() {
		TDPGlobal.APP_ID = "app-1";
		TDPGlobal.SECRET_KEY = "secret-1";
		TDP.onUserProfile = new OnCallBackPassAuthen() {
			@Override
			public void onAuthenSuccess(UserProFile userProFile) {
				gameProfile = userProFile;
			}

			@Override
			public void onAuthenFailure(String errorMessage) {
			}
		};
		TDP.onAccountMap = new OnCallBackPassAuthen_AccountMapListener() {
			@Override
			public void onAuthenSuccess(AccontMap accountMap) {
				gameAccountMap = accountMap;
			}

			@Override
			public void onAuthenFailure(String error, Boolean pass) {
			}
		};
		TDP.onFacebookToken = new OnCallBackPassAuthen_FacebookAccessToken() {
			@Override
			public void onSuccess(String token) {
				gameFacebookToken = token;
			}

			@Override
			public void onFailure(String message) {
			}
		};
		TDP.onGGToken = new OnCallBackPassAuthen_Token() {
			@Override
			public void onSuccess(String token) {
				gameToken = token;
			}

			@Override
			public void onFailure(String message) {
			}
		};
		// the game starts the sign-in screen by intent
		authen = Robolectric.buildActivity(Authen.class,
				new Intent(RuntimeEnvironment.getApplication(), Authen.class)).setup().get();
	}

	/** Runs the main looper until the background answers made the condition true. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds in nanoseconds. The condition is checked first, so a
		// condition that already holds returns at once.
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.call();) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
			// Idling the main looper runs the deliveries that ConnectAPI's background threads
			// posted there.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Has the platform server stand-in answer the next request to the path with a server error (HTTP 500). */
	static void failNext(String path) throws Exception {
		new URL(System.getProperty("platform.server") + "/StandIn/FailNext" + path).openStream().close();
		ShadowToast.reset();
	}

	/** The latest toast tells of the server error. */
	static final Callable<Boolean> serverErrorShown = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			String toast = ShadowToast.getTextOfLatestToast();
			// getTextOfLatestToast is null until some toast appears.
			return toast != null && toast.contains("HTTP 500");
		}
	};

	private final Callable<Boolean> signedIn = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return gameProfile != null;
		}
	};

	public static Callable<Boolean> toastShown(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Needs an exact match with the latest toast only, so a later different toast
				// hides an earlier match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private void signIn(String username, String password) {
		((EditText) authen.findViewById(R.id.editText_userName)).setText(username);
		((EditText) authen.findViewById(R.id.editText_password)).setText(password);
		// authen_gg submits the typed user name and password.
		authen.findViewById(R.id.authen_gg).performClick();
	}

	/** POSTs JSON to the platform server stand-in and returns its answer's "data". */
	static JSONObject post(String path, String body) throws Exception {
		// The path is appended to platform.server, the same host that ConnectAPI is redirected to.
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("platform.server") + path)
				.openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		// The "\\A" delimiter makes the whole answer one token, so next() reads the full body.
		Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(answer.next()).getJSONObject("data");
	}

	@Test
	public void loginChecksFieldsThenSignsInOrShowsThePlatformsError() throws Exception {
		// an account registered as RegisterNative does: guest first, then promoted to a platform ID
		String name = "user" + System.nanoTime();
		JSONObject guest = post("/Authenticate_V3/doPostLogin", new JSONStringer().object()
				.key("strUsername").value(name + "@gt").key("strPasswordMD5").value("x").endObject().toString());
		post("/PromoteID/doPostRegisterPromoteID", new JSONStringer().object()
				.key("strGuest_uid").value(guest.getString("uid")).key("strGuest_username").value(name)
				.key("strUsername").value(name + "@sso").key("strPasswordMD5").value(Utility.md5("pass1"))
				.key("strEmail").value(name + "@mail.example").endObject().toString());

		// An empty field is rejected before any request is sent, so the toast can be read without
		// waitFor.
		signIn("", "pass1");
		assertEquals("Please enter Usernames or Password", ShadowToast.getTextOfLatestToast());
		signIn("nobody" + System.nanoTime(), "pass1");
		waitFor(toastShown("Username not found"));
		signIn(name, "wrong");
		waitFor(toastShown("Incorrect password"));
		// A failed sign-in must close the loading dialog again, and no profile reaches the game.
		assertFalse(TDPGlobal.dialog.isShowing());
		assertNull(gameProfile);

		signIn(name, "pass1");
		waitFor(signedIn);
		// The game receives the user name without its suffix; the suffix arrives separately as the
		// account type.
		assertEquals(name, gameProfile.getUserName());
		assertEquals("@sso", gameProfile.getAccountType());
		assertTrue(gameToken.length() > 0);
		// A successful sign-in finishes the screen, and the typed user name is kept for the next
		// screen.
		assertTrue(authen.isFinishing());
		// the next sign-in screen offers the user name, not the password
		Authen next = Robolectric.buildActivity(Authen.class).setup().get();
		assertEquals(name, ((EditText) next.findViewById(R.id.editText_userName)).getText().toString());
		// The password field of the new screen stays empty.
		assertEquals("", ((EditText) next.findViewById(R.id.editText_password)).getText().toString());
	}

	@Test
	public void guestLoginOffersPromoteIdAndNextSendsProfileAndAccountMapToTheGame() throws Exception {
		String device = "device-" + System.nanoTime();
		// Fixing ANDROID_ID makes the guest's user name predictable: the device string itself.
		Settings.Secure.putString(authen.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// The first guest tap meets the armed HTTP 500 on doGetCheckButton; the toast must show it
		// and the dialog must close, then a second tap succeeds.
		failNext("/PromoteID/doGetCheckButton");
		authen.findViewById(R.id.authen_guest).performClick();
		waitFor(serverErrorShown);
		assertFalse(TDPGlobal.dialog.isShowing());
		authen.findViewById(R.id.authen_guest).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// textView_uid exists only once the PassAuthen layout has replaced the sign-in
				// layout.
				return authen.findViewById(R.id.textView_uid) != null;
			}
		});
		// PassAuthen: the new guest's number and name, PromoteID offered (doGetCheckButton isShow=true)
		assertEquals("CusNo : " + TDPGlobal.UID, ((TextView) authen.findViewById(R.id.textView_uid)).getText().toString());
		assertEquals(device, ((TextView) authen.findViewById(R.id.textView_username)).getText().toString());
		assertEquals(View.VISIBLE, authen.findViewById(R.id.ll_NextStep).getVisibility());
		assertEquals(View.GONE, authen.findViewById(R.id.linearLayout).getVisibility());
		// Nothing reaches the game until the user taps next step.
		assertNull(gameProfile);

		authen.findViewById(R.id.button_nextstep).performClick();
		assertEquals(TDPGlobal.UID, gameProfile.getUID());
		assertEquals("@gt", gameProfile.getAccountType());
		// The account map's "@gt" entry is the guest's full account, the device plus "@gt".
		assertEquals(device + "@gt", gameAccountMap.getAccounts().get("@gt"));
		assertTrue(authen.isFinishing());
	}

	/** Taps Facebook sign-in on the screen; Facebook returns to the gateway over https. */
	private static WebView facebookWebView(Authen screen) {
		screen.findViewById(R.id.authen_facebook).performClick();
		WebView webView = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webView_facebook);
		// The login URL must carry an https redirect_uri, because Facebook returns only over
		// https.
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("&redirect_uri=https://"));
		return webView;
	}

	/** Where the gateway page Facebook returns to sends the WebView on: the platform's code and the Facebook token. */
	private static String gatewayRedirect(String facebookUser) throws Exception {
		HttpURLConnection gateway = (HttpURLConnection) new URL(System.getProperty("platform.server")
				+ "/Authenticate_V3/FacebookGateWay.aspx?code=" + facebookUser + "&state=First$app-1$$$$TheEnd.aspx")
				.openConnection();
		// Redirects are not followed, so the Location header can be read.
		gateway.setInstanceFollowRedirects(false);
		String redirect = gateway.getHeaderField("Location");
		assertTrue(redirect.startsWith(TDPGlobal.redirectURI2 + "?code="));
		return redirect;
	}

	@Test
	public void facebookRedirectCodeSignsIn() throws Exception {
		WebView webView = facebookWebView(authen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String facebookUser = "fb" + System.nanoTime();
		// Calling onPageFinished directly with the redirect URL acts as if the WebView had reached
		// the end page; the screen must close its Facebook dialog and sign in.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, gatewayRedirect(facebookUser));
		assertFalse(dialog.isShowing());

		waitFor(signedIn);
		assertEquals(facebookUser, gameProfile.getUserName());
		assertEquals("@fb", gameProfile.getAccountType());
		assertEquals("fb-token-" + facebookUser, gameFacebookToken);
		assertTrue(authen.isFinishing());

		// a redirect with the code alone signs in too
		gameProfile = null;
		webView = facebookWebView(Robolectric.buildActivity(Authen.class).setup().get());
		String redirect = gatewayRedirect(facebookUser);
		// Cutting at the first '&' keeps only "…TheEnd.aspx?code=C", so the sign-in must work from
		// the code without the Facebook token.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect.substring(0, redirect.indexOf('&')));
		waitFor(signedIn);
		assertEquals(facebookUser, gameProfile.getUserName());
	}

	@Test
	public void gameCanTurnOffFacebookAndGuestSignIn() {
		// Each option is switched off by the string "false" in its own intent extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Authen.class)
				.putExtra("facebooklogin", "false").putExtra("guestlogin", "false");
		Authen limited = Robolectric.buildActivity(Authen.class, intent).setup().get();
		assertEquals(View.GONE, limited.findViewById(R.id.authen_facebook).getVisibility());
		assertEquals(View.GONE, limited.findViewById(R.id.authen_guest).getVisibility());
		assertEquals(View.VISIBLE, limited.findViewById(R.id.editText_userName).getVisibility());
		// The screen from setUp, built without extras, still shows guest sign-in, so the extras
		// affect only the screen that receives them.
		assertEquals(View.VISIBLE, authen.findViewById(R.id.authen_guest).getVisibility());
	}

	@Test
	public void quickTapsShowSdkVersionAndSlowTapResetsCount() throws Exception {
		View screen = authen.findViewById(R.id.mainLayout);
		String version = authen.getString(R.string.gg_sdk_ver);
		for (int i = 0; i < 5; i++) {
			screen.performClick();
		}
		// The pause of more than 3 seconds must discard the five earlier taps.
		Thread.sleep(3100); // Authen times the taps with System.currentTimeMillis
		screen.performClick();
		for (int i = 0; i < 7; i++) {
			screen.performClick();
			// No toast may appear through the eighth tap after the pause. The ninth tap must show
			// the SDK version, which proves the count restarted at the slow tap.
			assertNull(ShadowToast.getTextOfLatestToast());
		}
		screen.performClick();
		assertEquals(version, ShadowToast.getTextOfLatestToast());
	}
}
