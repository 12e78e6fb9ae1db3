/*
 * Lets a guest sign in with an existing account so the guest ID can be bound to it. Authorize
 * checks that both fields are filled, fetches the server time, then builds an MD5-signed request
 * and posts it. The static listener built by setListener receives that reply, closes the loading
 * dialog and passes it to checkBeforeBindingResult. A valid result replaces this fragment with
 * PromoteID_Merge, handing over guest and account details through that class's static fields. The
 * guest values here are static too, so they must be assigned before the view is created and are
 * shared by every instance.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PromoteID_Login extends Fragment implements View.OnClickListener
{
	private View rootView;
	/**
	 * Static so the nested listeners and the next fragment can read the last typed credentials;
	 * each Authorize call overwrites them.
	 */
	private static String gg_username,gg_password;
	protected static String guest_username;
	/**
	 * Request code passed to the binding check call; the shared listener acts on a success only
	 * when the reply carries this code.
	 */
	private int REQUEST_CHECK_BEFORE_BINDING = 1403000;
	/**
	 * Static and replaced by each onCreateView, so replies go to whichever instance built it last.
	 */
	private static OnConnectAPIListener listener;

	protected static String guest_id;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.promote_login_native, container, false);

		rootView.findViewById(R.id.btn_guest_SignIn).setOnClickListener(this);
		rootView.findViewById(R.id.btn_guest_signin_Cancel).setOnClickListener(this);

		Button btn_display_guest = (Button) rootView.findViewById(R.id.btn_DisplayGuest);
		// Shows the guest username that the caller set before this view was created.
		btn_display_guest.setText(guest_username);

		setListener();

		return rootView;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_guest_SignIn) {
			rootView.findViewById(R.id.tv_errMsg).setVisibility(View.GONE);
			Authorize();
		} else if (v.getId() == R.id.btn_guest_signin_Cancel) {
			getActivity().onBackPressed();
		}
	}
	/**
	 * Shows the shared TDPGlobal progress dialog only when an active connection is reported;
	 * otherwise it shows a toast, and it does not stop the request the caller starts next.
	 */
	private void LoadingDialog() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
			TDPGlobal.dialog = new ProgressDialog(getActivity());
			TDPGlobal.dialog.setMessage("Loading..");
			TDPGlobal.dialog.setCancelable(false);
			TDPGlobal.dialog.setInverseBackgroundForced(false);
			TDPGlobal.dialog.show();
		} else {
			Toast.makeText(getActivity(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void Authorize() {

		gg_username = ((EditText) rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
		gg_password = ((EditText) rootView.findViewById(R.id.tbx_guest_signin_Password)).getText().toString();

		// The username check runs first. For example, with both fields empty i stays 0 and the
		// username message is shown; with a filled username and an empty password i becomes 1.
		if (gg_username.isEmpty() || gg_password.isEmpty()) {

			String[] error_remark = { getResources().getString(R.string.username_cannot_be_null),
								getResources().getString(R.string.password_cannot_be_null) };
			int i = 0;
			if (gg_username.isEmpty()) {
				i = 0;
			} else if (gg_password.isEmpty()) {
				i = 1;
			}
			Toast.makeText(getActivity(), error_remark[i], Toast.LENGTH_SHORT).show();
		} else {

			// Server time is fetched first with request code 0 through its own listener. The
			// binding check is built and sent only from inside that success branch, so nothing is
			// posted if this call fails or the reply lacks UNIXTime.
			new ConnectAPI("https://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
						@Override
						public void onSuccess(int requestCode, String response) {

							try {

								// ===: Get JSONObject from API :===
								JSONObject obj = new JSONObject(response);

								if (obj.has("UNIXTime")) {

									String UNIX_TIMESTAMP = obj.getString("UNIXTime");
									// Pipe-joins guest_id, the username with @sso, the password
									// digest, an empty slot, client IP, app ID, server time and
									// secret key in the same order as the post fields; the empty
									// slot lines up with the empty strEmail. For example, guest g1
									// and user bob give g1|bob@sso|<md5 of
									// password>||ip|app|time|key before hashing.
									String HASH = Utility.md5(guest_id + "|"+ gg_username+ "@sso|"+ Utility.md5(gg_password)+ "||"+ TDPGlobal.USER_IP + "|"+ TDPGlobal.APP_ID + "|"+ UNIX_TIMESTAMP + "|"+ TDPGlobal.SECRET_KEY);

									// ===: Input for request API
									// :===
									JSONStringer postData = new JSONStringer()
													.object()
													.key("strGuest_uid").value(guest_id)
													.key("strUsername").value(gg_username + "@sso")
													.key("strPasswordMD5").value(Utility.md5(gg_password))
													.key("strEmail").value("")
													.key("strCreateIP").value(TDPGlobal.USER_IP)
													.key("strAppID").value(TDPGlobal.APP_ID)
													.key("strUnixTime").value(UNIX_TIMESTAMP)
													.key("strHashValue").value(HASH)
													.endObject();

									// Next step
									LoadingDialog();

									// ===: Request API
									// :===
									new ConnectAPI("https://api.platform.example/PromoteID/doPostCheckValidBeforeBinding",
													postData.toString(),REQUEST_CHECK_BEFORE_BINDING,listener,getActivity()).startExecute();

								} else {
									Log.e("JSONObject error","Could not find element");
								}

							} catch (JSONException e) {
								Log.e("JSON Exception", e.toString());
							}
						}

						@Override
						public void onFail(int requestCode, String msgError) {
							Log.e("Connect API error", msgError);
							Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
						}
					}, getActivity()).startExecute();
		}
	}
	
	private void setListener() {
		listener = new OnConnectAPIListener() {

			@Override
			public void onSuccess(int requestCode, String response) {

				// Dismissed before routing, so every reply clears the loading dialog whatever its
				// request code.
				if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
					TDPGlobal.dialog.dismiss();
				}

				if (requestCode == REQUEST_CHECK_BEFORE_BINDING) {
					checkBeforeBindingResult(response);
				}

			}

			@Override
			public void onFail(int requestCode, String msgError) {
				Log.e("Promote ID Login", msgError);
				if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
					TDPGlobal.dialog.dismiss();
				}
				Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	/**
	 * A missing key throws JSONException, which is only logged, so a malformed reply leaves the
	 * screen unchanged and shows no message.
	 */
	private void checkBeforeBindingResult(String s) {

		try {

			JSONObject object = new JSONObject(s);
			Log.e("Before Binding Function", s);

			if (object.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {

				// Only isValid equal to false, ignoring case, blocks binding; any other value
				// proceeds to the merge screen.
				if (object.getJSONObject("data").getString("isValid").equalsIgnoreCase("false")) {
					// cannot binding ID --> display Message
					rootView.findViewById(R.id.tv_errMsg).setVisibility(View.VISIBLE);
					((TextView) rootView.findViewById(R.id.tv_errMsg)).setText(R.string.cannot_binding_id);
				} else {

					PromoteID_Merge fragInfo = new PromoteID_Merge();

					fragInfo.guest_username = guest_username;
					fragInfo.gg_username = gg_username;
					fragInfo.gg_password = gg_password;

					fragInfo.guest_id = guest_id;
					// The account uid comes from the server reply rather than from user input, so
					// the merge step binds the account that was just checked.
					fragInfo.gg_id = object.getJSONObject("data").getString("uid");

					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.replace(R.id.mainLayout, fragInfo);
					transaction.addToBackStack(null);
					transaction.commit();
				}

			} else {
				// On failure, the first remark entry is shown in the language named by
				// MULTILANG_API_RESPONSE_2_LETTERS, falling back to its en text when that key is
				// absent.
				JSONObject object_deep = object.getJSONObject("response").getJSONArray("remark").getJSONObject(0);

				Toast.makeText(getActivity(),
					(object_deep.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? 
								object_deep.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : 
									object_deep.getString("en")),Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Log.e("Before Binding Function", e.toString());
		}
	}
}
