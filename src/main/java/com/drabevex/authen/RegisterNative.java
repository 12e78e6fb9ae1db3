/*
 * Runs a sign-up form that turns a guest session into a full account. When the view is created it
 * asks the server for the user's country code. On submit it checks the fields locally, then asks
 * the server whether the username is free, then fetches the server's Unix time. With that time it
 * signs the registration fields with an MD5 hash and posts them. One shared listener,
 * api_register_listener, handles both the country response and the registration response, told
 * apart by request code. A successful registration authenticates with the new credentials and
 * finishes the activity. A progress dialog kept in TDPGlobal.dialog is shown before requests and
 * dismissed in their callbacks.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.api.ApiList;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.TDPGlobal;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegisterNative extends Fragment implements View.OnClickListener{
    private View rootView;

    /**
     * These request codes let api_register_listener tell its two responses apart; the username
     * check and the time request use code 0 and have their own listeners.
     */
    private int REQUEST_COUNTRY_CODE = 1;
    private int REQUEST_REGISTER = 2;
    /**
     * Neither field is assigned in this class; whatever they hold is formatted into the hash and
     * the URL and written into the JSON body as it stands.
     */
    protected String guest_id,guest_username;
    /**
     * Filled only when the country request succeeds; until then a submit signs and sends whatever
     * value it holds.
     */
    private String country_code;
    private OnConnectAPIListener api_register_listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promote_register_native, container, false);

        // Must run before the country request below, because that request is given
        // api_register_listener and would otherwise receive a null listener.
        setReceiver();
        // Shows the dialog only when a network is up; the country request below is started either
        // way.
        LoadingDialog();

        // Has no body and is tagged REQUEST_COUNTRY_CODE, so its response fills country_code in
        // api_register_listener.
        new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUserCountry", null, REQUEST_COUNTRY_CODE, api_register_listener, getActivity())
                .startExecute();

        rootView.findViewById(R.id.btn_CreateSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_CreateCancel).setOnClickListener(this);

        TextView tv_Terms = (TextView) rootView.findViewById(R.id.tv_Terms);
        // Wraps the localized link text in an anchor so that the movement method set next makes it
        // open the terms page.
        tv_Terms.setText(Html.fromHtml("<a href=\"http://auth.platform.example/authenticate_v3/Condition_EN.html\">" + getResources().getString(R.string.AcceptTextLink) + "</a>"));
        tv_Terms.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    /**
     * Shows a new non-cancelable progress dialog in TDPGlobal.dialog only if the active network is
     * connected and available; otherwise it shows a toast and leaves TDPGlobal.dialog as it was,
     * and callers still start their request.
     */
    private void LoadingDialog(){
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.isAvailable()) {
            //show loading bar
            TDPGlobal.dialog = new ProgressDialog(getActivity());
            TDPGlobal.dialog.setMessage("Loading..");
            TDPGlobal.dialog.setCancelable(false);
            TDPGlobal.dialog.setInverseBackgroundForced(false);
            TDPGlobal.dialog.show();

        }else{
            Toast.makeText(getActivity(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void  onClick(View v){
        if(v.getId() == R.id.btn_CreateSubmit){

            SubmitForm();

        }else if(v.getId() == R.id.btn_CreateCancel){

            // Cancel pops the activity's fragment back stack to return to the previous fragment,
            // if there is one.
            getActivity().getFragmentManager().popBackStack();

        }
    }

    /**
     * Reads the inputs fresh from the views each time, so the checks always see the current text.
     */
    private void SubmitForm(){
        String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
        String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
        String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();
        Boolean input_Accept = ((CheckBox)rootView.findViewById(R.id.cbx_CreateAcceptTerms)).isChecked();

        // Accepts a username of at least 6 chars, a password of at least 5, an email matching
        // Patterns.EMAIL_ADDRESS, and a checked terms box; the isEmpty checks add nothing here but
        // pick their own messages in the else branch.
        if (!input_Username.isEmpty() && input_Username.length() >= 6
                && !input_Password.isEmpty() && input_Password.length() >= 5
                && !input_Email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(input_Email).matches()
                && input_Accept) {
            //Check api_register_authentication_Available/{username}
            OnConnectAPIListener listener = new OnConnectAPIListener() {
                // Any success response goes on to the time request, with the body not inspected; a
                // failure only closes the dialog and shows no message.
                @Override
                public void onSuccess(int requestCode, String response) {
                    if (TDPGlobal.dialog != null) {
                        TDPGlobal.dialog.dismiss();
                    }

                    UsernamePassedValidation();
                }
                @Override
                public void onFail(int requestCode, String msgError) {
                    if (TDPGlobal.dialog != null) {
                        TDPGlobal.dialog.dismiss();
                    }
                }
            };
            LoadingDialog();
            // The username is URI-encoded before it is put into the availability-check template.
            new ConnectAPI(String.format(ApiList.apiAuthun_Register_Available_Username_Checking, Uri.encode(input_Username)), null, 0x0, listener, getActivity()).startExecute();

        } else {
            // error_code indexes error_message, and the if chain tests in array order, so the
            // first failing rule wins. For example, username "alice1" and password "abc" pass both
            // username checks, fail the length test (3 < 5), and set code 3,
            // password_length_detect.
            int error_code = 0;
            String[] error_message = {
                    getResources().getString(R.string.username_cannot_be_null),
                    getResources().getString(R.string.username_length_detect),
                    getResources().getString(R.string.password_cannot_be_null),
                    getResources().getString(R.string.password_length_detect),
                    getResources().getString(R.string.email_cannot_be_null),
                    getResources().getString(R.string.email_is_invalid),
                    getResources().getString(R.string.please_accept_term_and_condition)
            };

            if(input_Username.isEmpty()){
                error_code = 0;
            }else if(input_Username.length() < 6){
                error_code = 1;
            }else if(input_Password.isEmpty()){
                error_code = 2;
            }else if(input_Password.length() < 5){
                error_code = 3;
            }else if(input_Email.isEmpty()){
                error_code = 4;
            }else if(!Patterns.EMAIL_ADDRESS.matcher(input_Email).matches()){
                error_code = 5;
            }else if(!input_Accept){
                error_code = 6;
            }

            Toast.makeText(rootView.getContext(), error_message[error_code], Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gets the server's Unix time and then builds and sends the signed registration; runs only
     * after the username check succeeded.
     */
    private void UsernamePassedValidation(){
        //get unix time now before register
        new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                try {

                    String uri_register = null;

                    // The fields are read again here, so text edited while the username check was
                    // pending is what gets registered.
                    String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
                    String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
                    String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();

                    JSONStringer data_register = null;

                    JSONObject obj = new JSONObject(response);
                    // Without a UNIXTime key the registration is not sent and the error is only
                    // logged; the dialog from the username check was already dismissed.
                    if (obj.has("UNIXTime")) {

                        try {

                            String unix_time = obj.getString("UNIXTime");
                            // Only the MD5 of the password leaves the device; the same digest goes
                            // into the hash, the URL and the body.
                            String password_md5 = Utility.md5(input_Password);
                            String mobile_no = "";
                            String channel = "1";
                            String hash_pattern = "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";
                            // Joins twelve values with '|' in a fixed order and hashes them: guest
                            // id, guest username, username plus "@sso" (so "alice1" becomes
                            // "alice1@sso"), password MD5, email, empty mobile, channel "1",
                            // country, IP, app ID, Unix time, and TDPGlobal.SECRET_KEY last.
                            String hash = Utility.md5(String.format(hash_pattern, guest_id, guest_username, input_Username + "@sso", password_md5, input_Email, mobile_no, channel, country_code, TDPGlobal.USER_IP, TDPGlobal.APP_ID, unix_time, TDPGlobal.SECRET_KEY));

                            // The URL gets the same first eleven values; in the twelfth slot,
                            // where the hash input had the secret key, it puts the hash.
                            uri_register = String.format(ApiList.api_Authen_doPostRegisterPromoteID, guest_id, guest_username, input_Username + "@sso", password_md5, input_Email, mobile_no, channel, country_code, TDPGlobal.USER_IP, TDPGlobal.APP_ID, unix_time, hash);

                            // The JSON body repeats the URL's values under named keys, so the
                            // server receives them in both the query and the body.
                            data_register = new JSONStringer()
                                    .object().key("strGuest_uid").value(guest_id)
                                    .key("strGuest_username").value(guest_username)
                                    .key("strUsername").value(input_Username + "@sso")
                                    .key("strPasswordMD5").value(password_md5)
                                    .key("strEmail").value(input_Email)
                                    .key("strMobileNo").value(mobile_no)
                                    .key("strChannel").value(channel)
                                    .key("strCountryCode").value(country_code)
                                    .key("strCreateIP").value(TDPGlobal.USER_IP)
                                    .key("strAppID").value(TDPGlobal.APP_ID)
                                    .key("strUnixTime").value(unix_time)
                                    .key("strHashValue").value(hash)
                                    .endObject();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //make api register
                        LoadingDialog();
                        // Tagged REQUEST_REGISTER so that api_register_listener handles the
                        // result.
                        new ConnectAPI(uri_register, data_register.toString(), REQUEST_REGISTER, api_register_listener, getActivity()).startExecute();

                    } else {
                        Log.e("JSONObject error", "Could not find element");
                    }
                } catch (JSONException e) {
                    Log.e("JSON Exception", e.toString());
                }
            }

            @Override
            public void onFail(int requestCode, String msgError) {
                // A failed time request is logged and shown as a toast; no registration is
                // attempted.
                Log.e("Connect API error", msgError);
                Toast.makeText(rootView.getContext(), msgError, Toast.LENGTH_SHORT).show();
            }
        }, getActivity()).startExecute();
    }

    /**
     * Builds the listener shared by the country and registration requests; every response passes
     * through it.
     */
    private void setReceiver(){
        api_register_listener = new OnConnectAPIListener() {
            @Override
            public void onSuccess(int requestCode, String response) {
                //terminate dialog loading
                if (TDPGlobal.dialog != null) {
                    // Dismissed before branching, so both kinds of response close the dialog.
                    TDPGlobal.dialog.dismiss();
                }

                Log.e("Promote Response", response);

                if(requestCode == REQUEST_COUNTRY_CODE){

                    try {
                        JSONObject json_response = new JSONObject(response);
                        // Takes the country from ISO_2_Letter; if parsing fails, country_code
                        // keeps its previous value.
                        country_code = json_response.getString("ISO_2_Letter");
                    } catch (JSONException e1) {
                        Log.e("PROMOTE ID ERROR : 0x1", e1.toString());
                    }

                }else if(requestCode == REQUEST_REGISTER){
                    //handle register promote id response
                    try {
                        JSONObject json_response = new JSONObject(response);
                        // Only a result equal to "false", ignoring case, counts as failure; any
                        // other value takes the success branch.
                        if(json_response.getJSONObject("response").getString("result").equalsIgnoreCase("false")){

                            // Uses the first remark entry, preferring the language key held in
                            // TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS and falling back to "en".
                            JSONObject object_deep = json_response.getJSONObject("response").getJSONArray("remark").getJSONObject(0);
                            String message = object_deep.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? object_deep.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : object_deep.getString("en");

                            Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();

                        }else{

                            // Stores the returned code globally before the new account is
                            // authenticated.
                            TDPGlobal.code = json_response.getJSONObject("data").getString("code");

                            String input_Username = ((EditText)rootView.findViewById(R.id.tbx_guest_signin_Username)).getText().toString();
                            String input_Password = ((EditText)rootView.findViewById(R.id.tbx_CreatePassword)).getText().toString();
                            String input_Email = ((EditText)rootView.findViewById(R.id.tbx_CreateEmail)).getText().toString();

                            // Authenticates with the plain username (no "@sso" suffix), the
                            // password's MD5 and the email, then closes the hosting activity.
                            TDP.tdpAuthen.authen(input_Username, Utility.md5(input_Password), input_Email, getActivity());
                            getActivity().finish();
                        }
                    } catch (JSONException e1) {
                        Log.e("PROMOTE ID ERROR : 0x2", e1.toString());
                    }

                }

            }
            @Override
            public void onFail(int requestCode, String msgError) {
                // A network failure of either request is logged, closes the dialog and is shown as
                // a toast.
                Log.e("PROMOTE ID ERROR : 0x50", msgError);
                if (TDPGlobal.dialog != null) {
                    TDPGlobal.dialog.dismiss();
                }
                Toast.makeText(rootView.getContext(), msgError, Toast.LENGTH_SHORT).show();
            }
        };

    }

}
