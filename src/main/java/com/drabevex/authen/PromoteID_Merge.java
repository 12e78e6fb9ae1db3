/*
 * Confirms binding a guest ID into the signed-in account and, once the terms box is ticked,
 * performs the binding. It reads all its input from static fields that PromoteID_Login fills
 * before showing it. BindingProcess first fetches the server time, then signs and posts the
 * binding request. The static listener from setListener closes the loading dialog and passes a
 * matching reply to bindingResult. On success, bindingResult authenticates with the returned code
 * and closes the activity.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PromoteID_Merge extends Fragment implements View.OnClickListener
{
	private View rootView;
	/**
	 * Static and rebuilt in each onCreateView, so the binding reply reaches the most recently
	 * created instance.
	 */
	private static OnConnectAPIListener listener;
	/**
	 * Tags the binding post; the success handler ignores replies that carry any other code.
	 */
	private int REQUEST_BINDING=7882374;
	
	/**
	 * Static, so values assigned through an instance before the transaction commits are visible
	 * here, and they stay until the next assignment.
	 */
	protected static String guest_username;
	protected static String guest_id;
	protected static String gg_id;
	protected static String gg_username;
	protected static String gg_password;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.promote_merge_native, container,
				false);

		rootView.findViewById(R.id.btn_promote_merge_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_promote_merge_confirm).setOnClickListener(this);

		Button btn_display_gg_passport = (Button) rootView.findViewById(R.id.btn_display_gg_passport);
		btn_display_gg_passport.setText(gg_username);

		TextView tv_Terms = (TextView) rootView.findViewById(R.id.tv_Terms);
		// The terms link is rendered from HTML, and LinkMovementMethod makes it clickable inside
		// the TextView.
		tv_Terms.setText(Html.fromHtml("<a href=\"http://auth.platform.example/authenticate_v3/Condition_EN.html\">"
						+ getResources().getString(R.string.AcceptTextLink) + "</a>"));
		tv_Terms.setMovementMethod(LinkMovementMethod.getInstance());

		setListener();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_promote_merge_confirm) {
			BindingProcess();
		} else if (v.getId() == R.id.btn_promote_merge_cancel) {
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * Same check as in PromoteID_Login: the progress dialog appears only with an active network;
	 * otherwise a toast is shown, while the caller still sends the request.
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
	
	private void setListener() {
		listener = new OnConnectAPIListener() {

			@Override
			public void onSuccess(int requestCode, String response) {

				// Closed before routing, so every reply clears the loading dialog, whether or not
				// its code matches.
				if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
					TDPGlobal.dialog.dismiss();
				}

				if (requestCode == REQUEST_BINDING) {
					bindingResult(response);
				}
			}

			@Override
			public void onFail(int requestCode, String msgError) {
				if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
					TDPGlobal.dialog.dismiss();
				}
				Toast.makeText(getActivity(), msgError, Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	/**
	 * Success means response.result equals true, ignoring case. The data.code value is then passed
	 * to tdpAuthen.authenWithCode and the host activity is finished. A JSONException from a
	 * missing key is only logged.
	 */
	private void bindingResult(String s) {

		try {

			JSONObject object = new JSONObject(s);

			if (object.getJSONObject("response").getString("result").equalsIgnoreCase("true")) {

				Toast.makeText(getActivity(), getResources().getString(R.string.promote_id_succeed), Toast.LENGTH_SHORT).show();
				TDP.tdpAuthen.authenWithCode(object.getJSONObject("data").getString("code"));
				getActivity().finish();

			} else {
				// Failure text is taken from the first remark, in the configured language if
				// present and otherwise in en.
				JSONObject object_deep = object.getJSONObject("response").getJSONArray("remark").getJSONObject(0);

				Toast.makeText(getActivity(),
					(object_deep.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? 
							object_deep.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : 
								object_deep.getString("en")),Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			Log.e("Request Binding", e.toString());
		}

	}
	
	private void BindingProcess() {

		// Nothing is sent unless the terms checkbox is ticked; when it is unticked, only the
		// accept-terms toast appears.
		if (((CheckBox) rootView.findViewById(R.id.cbx_promote_merge_term)).isChecked()) {

			// The binding post is sent only from the success branch of the time call, so it always
			// carries a fresh server timestamp; a failed time call shows its error and stops
			// there.
			new ConnectAPI("https://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
						@Override
						public void onSuccess(int requestCode, String response) {
							try {
								
								// ===: Get JSONObject from API :===
								JSONObject obj = new JSONObject(response);
								
								if (obj.has("UNIXTime")) {

								String UNIX_TIMESTAMP = obj.getString("UNIXTime");
								// Pipe order is account uid, account username with @sso, guest id,
								// guest username with @gt, password digest, IP, app ID, server
								// time, secret key. For example, uid a1, bob, g1 and guest1 give
								// a1|bob@sso|g1|guest1@gt|<md5 of password>|ip|app|time|key before
								// hashing; the post body lists the same values in the same order.
								String HASH = Utility.md5(gg_id + "|" + gg_username + "@sso|" + guest_id + "|" + guest_username+ "@gt|"+ Utility.md5(gg_password) + "|"+ TDPGlobal.USER_IP + "|"+ TDPGlobal.APP_ID + "|"+ UNIX_TIMESTAMP + "|"+ TDPGlobal.SECRET_KEY);
								
								// ===: Input for request API :===
								JSONStringer postData = new JSONStringer()
									.object()
									.key("strMerger_uid").value(gg_id)
									.key("strMerger_username").value(gg_username + "@sso")
									.key("strGuest_uid").value(guest_id)
									.key("strGuest_username").value(guest_username + "@gt") 
									.key("strPasswordMD5").value(Utility.md5(gg_password)) 
									.key("strCreateIP").value(TDPGlobal.USER_IP) 
									.key("strAppID").value(TDPGlobal.APP_ID)
									.key("strUnixTime").value(UNIX_TIMESTAMP)
									.key("strHashValue").value(HASH)
									.endObject();

								// Next step
								LoadingDialog();	
								
								// ===: Request API :===
								new ConnectAPI("https://api.platform.example/PromoteID/doPostBindingID",
											postData.toString(),REQUEST_BINDING,listener,getActivity()).startExecute();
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

		} else {
			Toast.makeText(getActivity(),getResources().getString(R.string.please_accept_term_and_condition),Toast.LENGTH_SHORT).show();
		}

	}
}
