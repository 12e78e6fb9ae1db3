/*
 * Drives a fragment that either registers a new account or starts a password reset, chosen by the
 * "regisorforgot" argument; each mode shows its own layout section. Registration first has the
 * server check the username. It then validates the passwords and either a phone number (dialing
 * code plus local number) or a matching email, checks the phone number with the server when one is
 * used, and creates the account. Phone sign-ups continue to an OTP fragment, while email sign-ups
 * log in through TDP.tdpAuthen and finish the activity. Password reset by phone asks the server
 * for a reset and moves to an OTP fragment; reset by email first fetches the server time, signs
 * the request with an MD5 hash and posts it. Each server step sets its callback on the shared
 * ApiRegisterAuthen before sending its request, and progress is shown through the ProgressDialog
 * held in TDPGlobal.dialog.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.DataForgotPassRequest;
import com.drabevex.GetAll.DataForgotPassRequestChecking;
import com.drabevex.GetAll.DataProfile_Register;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiList;
import com.drabevex.api.ApiRegisterAuthen;
import com.drabevex.callback.OnCallBackForgot_Password_Request;
import com.drabevex.callback.OnCallBackForgot_Password_Request_Checking;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnCallBackRegister_Checking_Username;
import com.drabevex.callback.OnCallBackRegister_Mobile_Activation_Register;
import com.drabevex.callback.OnCallBackRegister_Mobile_Checking;
import com.drabevex.callback.OnCallBack_GET_COUNTRY;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.ConnectAPI;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Serves as the selection listener for both country spinners and as the click listener for the
 * submit and cancel buttons of both modes, so onItemSelected and onClick handle both sections.
 */
public class Register extends Fragment implements AdapterView.OnItemSelectedListener,
        android.view.View.OnClickListener {
    private String TAG = "<----------------Register---------------->";
    private View rootView;
    private EditText txt_UserName;
    private Button btn_submit, btn_Already_got_OTP;
    /**
     * Holds the local phone number with its leading 0 removed.
     * Register_Available_Mobile_Activation_Register later replaces it with the dialing code plus
     * that number (or an empty string in email mode), and the activation success handler passes
     * that value on as PHONENUMBER.
     */
    private String phoneNumber;
    private EditText txt_phonenumber, txt_numcountry, txt_pass, txt_passcon;
    private RadioButton global_rbt_create_phone, global_rbt_create_email;
    /**
     * Points at the country-code field of the active mode: txt_numcountry for registration,
     * txt_numcountry_fg for reset. CheckingDisplay sets it, and onItemSelected, the country lookup
     * and both Other checks read or write it.
     */
    private EditText goble_numContry;
    /**
     * Three parallel arrays indexed by spinner position: display name, dialing code and country
     * code, 11 entries each in the same order, so position 1 gives Thailand, 66 and TH. When the
     * last entry, Other, is selected, the validation code reads the dialing code from
     * goble_numContry instead of from numConty.
     */
    private String[] contry = {"Cambodia", "Thailand", "Indonesia", "Laos", "Malaysia", "Myanmar(Burma)", "Philippines", "Singapore", "Timor-Leste(East-yimor)", "Vietnamese", "Other"},
            numConty = {"855", "66", "62", "856", "60", "95", "63", "65", "670", "84", "00"},
            codeConty = {"KH", "TH", "ID", "LA", "MY", "MM", "PH", "SG", "TL", "VN", "Other"};
    private EditText txt_email, txt_emailcon;
    private Spinner spinner;
    private Spinner spinner_fg;
    private AccontMap accountMap;
    private ApiRegisterAuthen apiRegisterAuthen;
    /**
     * numContyS is the dialing code without a plus sign that is put in front of phone numbers.
     * strCountryCode is the matching codeConty entry and decides whether the Other handling
     * applies. Both are set by onItemSelected and by the country lookup; typeDis keeps the mode
     * argument.
     */
    private String numContyS, strCountryCode, typeDis;
    /**
     * Forwarded to TDP.tdpAuthen after a successful login, each only when non-null; ggToken is
     * filled or cleared by the token callback set in LoginListener.
     */
    private String facebookToken, ggToken;
    private TextView txt_info_username;
    /**
     * Obtained in onCreateView and read by LoadingDialog to decide whether a progress dialog is
     * shown.
     */
    private ConnectivityManager conMgr;
    /**
     * Top-level sections for registration and reset; CheckingDisplay makes the one that matches
     * the mode visible.
     */
    private LinearLayout lnforgot, lnregis;
    private TextView txt_info_username_fg;
    private EditText txt_UserName_fg, txt_numcountry_fg;
    private EditText txt_phonenumber_fg, txt_email_fg;
    private Button submit_fg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set while this screen is in use; LoginListener sets it back to 0 once an email sign-up
        // has logged in and the activity finishes.
        DetechClass.ClassRegis = 1;
        rootView = inflater.inflate(R.layout.authen_regis, container, false);
        // One ApiRegisterAuthen instance serves every request on this screen; each request path
        // sets its callback on this object just before making the call.
        apiRegisterAuthen = new ApiRegisterAuthen(getActivity());
        // widget has to run first, because listener, CheckingDisplay and the spinner setup all
        // read the fields it fills.
        widget();
        listener();
        // CheckingDisplay runs before getCountry because the country callback writes the hint of
        // goble_numContry, which CheckingDisplay assigns.
        CheckingDisplay();
        getCountry();
        conMgr = (ConnectivityManager) rootView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps a leading plus on the registration dialing-code field. On any key event, if the
        // text is non-empty and has no '+', it becomes '+' followed by the text and the cursor
        // moves to the end, so typing 8 shows +8. Returning false lets the key continue to normal
        // handling.
        rootView.findViewById(R.id.editText_numcountry).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                EditText textView_numcountry = (EditText) rootView.findViewById(R.id.editText_numcountry);
                if (textView_numcountry.getText().length() > 0 && !textView_numcountry.getText().toString().contains("+")) {
                    textView_numcountry.setText("+" + textView_numcountry.getText());
                    textView_numcountry.setSelection(textView_numcountry.getText().length());
                }
                return false;
            }
        });
        // Same plus-sign handling for the dialing-code field of the reset form.
        rootView.findViewById(R.id.editText_numcountry_fg).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                EditText textView_numcountry = (EditText) rootView.findViewById(R.id.editText_numcountry_fg);
                if (textView_numcountry.getText().length() > 0 && !textView_numcountry.getText().toString().contains("+")) {
                    textView_numcountry.setText("+" + textView_numcountry.getText());
                    textView_numcountry.setSelection(textView_numcountry.getText().length());
                }
                return false;
            }
        });
        // Switches the registration form between its phone and email sections. Both are hidden
        // first; then the phone section is shown if its radio button is checked, and the email
        // section otherwise.
        final RadioGroup rbt_group_create = ((RadioGroup) rootView.findViewById(R.id.rbt_group_create));
        rbt_group_create.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LinearLayout ll_phone = (LinearLayout) rootView.findViewById(R.id.ll_group_create_phone);
                LinearLayout ll_email = (LinearLayout) rootView.findViewById(R.id.ll_group_create_email);
                RadioButton rbt_phone = (RadioButton) rootView.findViewById(R.id.rbt_create_phone);
                ll_phone.setVisibility(View.GONE);
                ll_email.setVisibility(View.GONE);
                if (rbt_phone.isChecked()) {
                    ll_email.setVisibility(View.GONE);
                    ll_phone.setVisibility(View.VISIBLE);
                } else {
                    ll_email.setVisibility(View.VISIBLE);
                    ll_phone.setVisibility(View.GONE);
                }
            }
        });

        // Same switch for the reset form, driven by the reset radio buttons and the reset phone
        // and email sections.
        final RadioGroup rbt_group_forgot = ((RadioGroup) rootView.findViewById(R.id.rbt_group_forgot));
        rbt_group_forgot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LinearLayout ll_phone = (LinearLayout) rootView.findViewById(R.id.linear_fg_phone);
                LinearLayout ll_email = (LinearLayout) rootView.findViewById(R.id.linear_fg_email);
                RadioButton rbt_phone = (RadioButton) rootView.findViewById(R.id.rbt_forgot_phone);
                ll_phone.setVisibility(View.GONE);
                ll_email.setVisibility(View.GONE);
                if (rbt_phone.isChecked()) {
                    ll_email.setVisibility(View.GONE);
                    ll_phone.setVisibility(View.VISIBLE);
                } else {
                    ll_email.setVisibility(View.VISIBLE);
                    ll_phone.setVisibility(View.GONE);
                }
            }
        });
        // Wraps the localized link label in an HTML anchor; the movement method set below makes
        // the link clickable inside the TextView.
        TextView tv_Terms = (TextView) rootView.findViewById(R.id.textView14);
        tv_Terms.setText(Html.fromHtml("<a href=\"http://auth.platform.example/authenticate_v3/Condition_EN.html\">" +
                getResources().getString(R.string.AcceptTextLink)
                + "</a>"));
        tv_Terms.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    /**
     * Reads the mode from the "regisorforgot" argument, which must be present. "rg" in any letter
     * case selects registration, and any other value selects reset. goble_numContry is assigned
     * before setSpinner because setSpinner attaches onItemSelected, which writes that field's
     * hint.
     */
    private void CheckingDisplay() {
        typeDis = getArguments().getString("regisorforgot");
        if (typeDis.equalsIgnoreCase("rg")) {
            goble_numContry = txt_numcountry;
            setSpinner(spinner);
            lnregis.setVisibility(View.VISIBLE);
        } else {
            goble_numContry = txt_numcountry_fg;
            setSpinner(spinner_fg);
            lnforgot.setVisibility(View.VISIBLE);
        }
    }

    private void widget() {
        lnregis = (LinearLayout) rootView.findViewById(R.id.linear_rg);
        lnforgot = (LinearLayout) rootView.findViewById(R.id.linear_fg);
        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        txt_UserName = (EditText) rootView.findViewById(R.id.editText_Username);
        btn_submit = (Button) rootView.findViewById(R.id.btn_Submit_create);
        txt_info_username = (TextView) rootView.findViewById(R.id.textView_info_username);
        txt_numcountry = (EditText) rootView.findViewById(R.id.editText_numcountry);
        txt_phonenumber = (EditText) rootView.findViewById(R.id.editText_phonenumber);
        txt_pass = (EditText) rootView.findViewById(R.id.editText_pass);
        txt_passcon = (EditText) rootView.findViewById(R.id.editText_editText_passcon);
        txt_email = (EditText) rootView.findViewById(R.id.edt_create_email);
        txt_emailcon = (EditText) rootView.findViewById(R.id.edt_create_email_confirm);
        global_rbt_create_phone = (RadioButton) rootView.findViewById(R.id.rbt_create_phone);
        global_rbt_create_email = (RadioButton) rootView.findViewById(R.id.rbt_create_email);


        spinner_fg = (Spinner) rootView.findViewById(R.id.spinner_fg);
        txt_phonenumber_fg = (EditText) rootView.findViewById(R.id.editText_phonenumber_fg);
        txt_UserName_fg = (EditText) rootView.findViewById(R.id.editText_Username_fg);
        txt_numcountry_fg = (EditText) rootView.findViewById(R.id.editText_numcountry_fg);
        submit_fg = (Button) rootView.findViewById(R.id.button_submit_fg);
        txt_info_username_fg = (TextView) rootView.findViewById(R.id.textView_info_username_fg);
        txt_email_fg = (EditText) rootView.findViewById(R.id.editText2);

    }

    private void listener() {
        btn_submit.setOnClickListener(this);
        submit_fg.setOnClickListener(this);
        rootView.findViewById(R.id.btn_Cancel_create).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel_fg).setOnClickListener(this);
    }

    /**
     * Fills the given spinner from contry, attaches this fragment as its selection listener and
     * then selects Other. onItemSelected then sets numContyS to 00 and strCountryCode to Other,
     * unless the country lookup picks another row later.
     */
    private void setSpinner(Spinner spinner) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < contry.length; i++)
            list.add(contry[i]);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        addListenerOnSpinnerItemSelection(spinner);
        // getPosition searches the list built from contry, so contry[10] resolves to index 10, the
        // Other row.
        int spinnerPosition = dataAdapter.getPosition(contry[10]);
        //set the default according to value
        spinner.setSelection(spinnerPosition);
    }

    public void addListenerOnSpinnerItemSelection(Spinner spinner) {
        spinner.setOnItemSelectedListener(Register.this);
    }

    /**
     * Handles the answer to the username check. On success it validates the rest of the form in
     * order: matching non-empty passwords, then the phone or email section. Only when all of these
     * pass does it go on to the phone check, or straight to account creation in email mode. Each
     * failure shows its own message in txt_info_username.
     */
    private void setCallBack_Available_Username_Checking() {
        apiRegisterAuthen.setCallBackRegister_Available_Username_Checking(new OnCallBackRegister_Checking_Username() {
            @Override
            public void onSuccess(String respone) {
                TDPGlobal.dialog.dismiss();
                if (txt_pass.getText().toString().equals(txt_passcon.getText().toString()) && !txt_pass.getText().toString().isEmpty() && !txt_passcon.getText().toString().isEmpty()) {
                    if (global_rbt_create_phone.isChecked()) {
                        if (!txt_phonenumber.getText().toString().isEmpty()) {
                            txt_info_username.setVisibility(View.GONE);
                            // With Other selected, the dialing code must come from the typed
                            // field, so an empty field stops the flow here.
                            if (strCountryCode.equalsIgnoreCase("Other") && goble_numContry.getText().toString().isEmpty()) {
                                txt_info_username.setVisibility(View.VISIBLE);
                                txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                                txt_info_username.setText(getResources().getString(R.string.please_enter_number_country));
                            } else {
                                // Removes one leading plus from the typed code: +95 gives 95, and
                                // 95 stays 95. The field is known to be non-empty here, so
                                // substring(0, 1) has a character to read.
                                if (strCountryCode.equalsIgnoreCase("Other")) {
                                    String s = goble_numContry.getText().toString();
                                    if (s.substring(0, 1).equalsIgnoreCase("+")) {
                                        numContyS = s.substring(1);
                                    } else {
                                        numContyS = goble_numContry.getText().toString();
                                    }
                                }
                                // Removes one leading zero from the local number. With numContyS
                                // 66, 0812345678 becomes 812345678, and the number sent for
                                // checking is 66812345678. An empty number was already ruled out
                                // above.
                                phoneNumber = txt_phonenumber.getText().toString();
                                if (phoneNumber.substring(0, 1).equalsIgnoreCase("0")) {
                                    phoneNumber = phoneNumber.substring(1);
                                }
                                MobileNumberChecking(numContyS + phoneNumber);
                            }
                        } else {
                            txt_info_username.setVisibility(View.VISIBLE);
                            txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                            txt_info_username.setText(getResources().getString(R.string.please_enter_your_mobile_phone_number));
                        }
                    } else {
                        // The email passes only if both fields are filled, equal ignoring case and
                        // each matches Patterns.EMAIL_ADDRESS. The email route skips the phone
                        // check and creates the account directly.
                        if (!txt_email.getText().toString().isEmpty() &&
                                !txt_emailcon.getText().toString().isEmpty() &&
                                txt_email.getText().toString().equalsIgnoreCase(txt_emailcon.getText().toString()) &&
                                Patterns.EMAIL_ADDRESS.matcher(txt_email.getText().toString()).matches() &&
                                Patterns.EMAIL_ADDRESS.matcher(txt_emailcon.getText().toString()).matches()) {
                            txt_info_username.setVisibility(View.GONE);
                            Register_Available_Mobile_Activation_Register();
                        } else if (!txt_email.getText().toString().isEmpty() && !txt_emailcon.getText().toString().isEmpty()) {
                            txt_info_username.setVisibility(View.VISIBLE);
                            txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                            txt_info_username.setText(getResources().getString(R.string.email_is_not_match));
                        } else {
                            txt_info_username.setVisibility(View.VISIBLE);
                            txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                            txt_info_username.setText(getResources().getString(R.string.please_enter_your_email));
                        }
                    }
                } else {
                    // Tells the two password failures apart: if both fields are filled they
                    // differ, otherwise at least one is empty.
                    if (!txt_pass.getText().toString().isEmpty() && !txt_passcon.getText().toString().isEmpty()) {
                        txt_info_username.setVisibility(View.VISIBLE);
                        txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                        txt_info_username.setText(getResources().getString(R.string.password_not_match));
                    } else {
                        txt_info_username.setVisibility(View.VISIBLE);
                        txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                        txt_info_username.setText(getResources().getString(R.string.please_enter_password));
                    }
                }
            }

            @Override
            public void onFail(String msgError) {
                // The server's message is shown as given; the dialog is dismissed only when one
                // exists.
                if (TDPGlobal.dialog != null) {
                    TDPGlobal.dialog.dismiss();
                }
                txt_info_username.setVisibility(View.VISIBLE);
                txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username.setText(msgError);
            }
        });
    }

    /*
        Select Country
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the three parallel arrays. Choosing Thailand, position 1, shows the
        // hint +66 and sets numContyS to 66 and strCountryCode to TH. Both spinners share this
        // handler and write to goble_numContry, so the hint lands on the active mode's field.
        goble_numContry.setHint("+" + numConty[position]);
        numContyS = numConty[position];
        strCountryCode = codeConty[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Dispatches the four buttons wired in listener(); both cancel buttons leave through the
     * activity's back handling.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Submit_create) {
            // Only emptiness and the terms box are checked before the request. The password, phone
            // and email rules are checked in the username callback once the server has answered.
            if (IsFilled()) {
                if (((CheckBox) rootView.findViewById(R.id.cbx_term_condition)).isChecked()) {
                    LoadingDialog();
                    // The callback is set before the request is started so that the answer reaches
                    // this handler.
                    setCallBack_Available_Username_Checking();
                    txt_info_username.setVisibility(View.GONE);
                    apiRegisterAuthen.Register_Available_Username_Checking(txt_UserName.getText().toString());
                } else {
                    txt_info_username.setText(getResources().getString(R.string.please_accept_term_and_condition));
                    txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                    txt_info_username.setVisibility(View.VISIBLE);
                }
            } else {
                txt_info_username.setText(getResources().getString(R.string.please_fill_all_text_field));
                txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.button_submit_fg) {
            Forgot_Password_Request();
        } else if (v.getId() == R.id.btn_Cancel_create || v.getId() == R.id.btn_cancel_fg) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Checks only that fields are non-empty, by mode. Email mode needs the username, both
     * passwords and both emails; phone mode needs the username, both passwords and the phone
     * number. The dialing-code field is not part of this check.
     */
    public Boolean IsFilled() {
        Boolean IsFilled = false;
        if (global_rbt_create_email.isChecked()) {
            if (!txt_UserName.getText().toString().isEmpty() &&
                    !txt_pass.getText().toString().isEmpty() &&
                    !txt_passcon.getText().toString().isEmpty() &&
                    !txt_email.getText().toString().isEmpty() &&
                    !txt_emailcon.getText().toString().isEmpty()) {
                IsFilled = true;
            }
        } else {
            if (!txt_UserName.getText().toString().isEmpty() &&
                    !txt_pass.getText().toString().isEmpty() &&
                    !txt_passcon.getText().toString().isEmpty() &&
                    !txt_phonenumber.getText().toString().isEmpty()) {
                IsFilled = true;
            }
        }
        return IsFilled;
    }

    /**
     * True only when a NetworkInfo exists and reports both connected and available; a null
     * argument means there is no active network.
     */
    public boolean ChkConnection(NetworkInfo activeNetwork) {
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates a non-cancelable progress dialog and stores it in TDPGlobal.dialog, where the
     * request callbacks dismiss it. Without a connection it shows a toast and creates no dialog.
     */
    private void LoadingDialog() {
        if (ChkConnection(conMgr.getActiveNetworkInfo()) == true) {
            TDPGlobal.dialog = new ProgressDialog(rootView.getContext());
            TDPGlobal.dialog.setMessage("Loading..");
            TDPGlobal.dialog.setCancelable(false);
            TDPGlobal.dialog.setInverseBackgroundForced(false);
            TDPGlobal.dialog.show();
        } else {
            Toast.makeText(rootView.getContext(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
        }
    }


    /*
        Forgot Password
     */

    private void Forgot_Password_Request_Checking() {
        // Sends the reset username and numContyS followed by the phone text exactly as typed;
        // unlike Forgot_Password_Request, no leading zero is removed here.
        setCallBackForgot_Password_Request_Checking();
        apiRegisterAuthen.Forgot_Password_Reset_Checking(txt_UserName_fg.getText().toString(), numContyS + txt_phonenumber_fg.getText().toString());
    }

    /**
     * On success, passes the reset data to RequestOTP_forGot: the username under id_gg and the
     * rest under phone, refCode, strUID, strOTP and strIDX. The new fragment replaces mainLayout
     * and the transaction goes on the back stack, so back returns here.
     */
    private void setCallBackForgot_Password_Request_Checking() {
        apiRegisterAuthen.setOnCallBackForgot_Password_Request_Checking(new OnCallBackForgot_Password_Request_Checking() {
            @Override
            public void onSuccess(DataForgotPassRequestChecking respone) {
                TDPGlobal.dialog.dismiss();
                Log.d(TAG, respone.getUserNames());
                Bundle bundle = new Bundle();
                bundle.putString("id_gg", respone.getUserNames());
                bundle.putString("phone", respone.getMobileno());
                bundle.putString("refCode", respone.getRefcode());
                bundle.putString("strUID", respone.getUid());
                bundle.putString("strOTP", respone.getOtp());
                bundle.putString("strIDX", respone.getIdx());
                RequestOTP_forGot fragInfo = new RequestOTP_forGot();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                fragInfo.setArguments(bundle);
                transaction.replace(R.id.mainLayout, fragInfo);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onFail(String msgError) {
                if (TDPGlobal.dialog != null) {
                    TDPGlobal.dialog.dismiss();
                }
                Utility.ShowMsg(getActivity(), msgError);
            }
        });
    }

    /**
     * Starts a password reset by the method chosen in the reset form. The phone route validates
     * the username, phone number and dialing code, then calls Forgot_Password_Request on the API.
     * The email route validates the username and email, then runs two requests in a row: the
     * server time first, then the signed reset.
     */
    private void Forgot_Password_Request() {
        RadioButton radio_phone = (RadioButton) rootView.findViewById(R.id.rbt_forgot_phone);
        if (radio_phone.isChecked()) {
            if (!txt_UserName_fg.getText().toString().isEmpty()) {
                // The number needs more than three characters: 123 is rejected and 1234 passes.
                if (!txt_phonenumber_fg.getText().toString().isEmpty() && txt_phonenumber_fg.getText().toString().length() > 3) {
                    if (strCountryCode.equalsIgnoreCase("Other") && goble_numContry.getText().toString().isEmpty()) {
                        txt_info_username_fg.setVisibility(View.VISIBLE);
                        txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                        txt_info_username_fg.setText(getResources().getString(R.string.please_enter_number_country));
                    } else {
                        // Same dialing-code and leading-zero handling as registration: with Other
                        // selected, +62 typed and 081234 entered, the API receives 6281234.
                        if (strCountryCode.equalsIgnoreCase("Other")) {
                            String s = goble_numContry.getText().toString();
                            if (s.substring(0, 1).equalsIgnoreCase("+")) {
                                numContyS = s.substring(1);
                            } else {
                                numContyS = goble_numContry.getText().toString();
                            }
                        }
                        phoneNumber = txt_phonenumber_fg.getText().toString();
                        if (phoneNumber.substring(0, 1).equalsIgnoreCase("0")) {
                            phoneNumber = phoneNumber.substring(1);
                        }
                        // The callback is set before the dialog and the request so that the answer
                        // is routed to it.
                        setCallBackForgot_Password_Request();
                        LoadingDialog();
                        apiRegisterAuthen.Forgot_Password_Request(txt_UserName_fg.getText().toString(), numContyS + phoneNumber);
                    }
                } else {
                    txt_info_username_fg.setVisibility(View.VISIBLE);
                    txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                    txt_info_username_fg.setText(getResources().getString(R.string.please_enter_your_mobile_phone_number));
                }
            } else {
                txt_info_username_fg.setVisibility(View.VISIBLE);
                txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username_fg.setText(getResources().getString(R.string.please_enter_your_username));
            }
        } else {
            if (!txt_UserName_fg.getText().toString().isEmpty() &&
                    !txt_email_fg.getText().toString().isEmpty() &&
                    Patterns.EMAIL_ADDRESS.matcher(txt_email_fg.getText().toString()).matches()) {

                // Final handler for the email reset. It also receives every failure of the time
                // lookup, so each error path closes the dialog and shows a message.
                final OnConnectAPIListener listener = new OnConnectAPIListener() {
                    @Override
                    public void onSuccess(int requestCode, String response) {
                        TDPGlobal.dialog.dismiss();
                        Log.e("Email Reset Pass Listen", response);
                        try {
                            // Expects an object whose response member holds result and a remark
                            // array. A result of true, ignoring case, means the reset was
                            // accepted, and back navigation then leaves this screen.
                            JSONObject parent = new JSONObject(response);
                            JSONObject result = parent.getJSONObject("response");
                            String status = result.getString("result");
                            if (status.equalsIgnoreCase("true")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.forgot_password_success),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().onBackPressed();
                            } else {
                                // On refusal, the first remark object is shown in the language
                                // whose key is TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS, falling
                                // back to its en entry.
                                JSONArray remarks = parent.getJSONObject("response").getJSONArray("remark");
                                JSONObject errMsg = remarks.getJSONObject(0);
                                txt_info_username_fg.setVisibility(View.VISIBLE);
                                txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                                txt_info_username_fg.setText(errMsg.has(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) ? errMsg.getString(TDPGlobal.MULTILANG_API_RESPONSE_2_LETTERS) : errMsg.getString("en"));
                            }
                        } catch (final JSONException e) {
                            // A missing key or a body that is not JSON ends here and is shown as
                            // the exception text; the dialog was already dismissed at the top of
                            // this handler.
                            Log.e("Forgot Password Error", e.toString());
                            Utility.ShowMsg(getActivity(), e.toString());
                        }
                    }

                    @Override
                    public void onFail(int requestCode, String msgError) {
                        if (TDPGlobal.dialog != null) {
                            TDPGlobal.dialog.dismiss();
                        }
                        Utility.ShowMsg(getActivity(), msgError);
                    }
                };

                // The dialog is shown before the time lookup and stays up across both requests;
                // only the final listener dismisses it.
                LoadingDialog();

                // Fetch the server time first; it is part of the signed reset request
                new ConnectAPI("http://api.platform.example/WCF_Platform_Tool/WCF_Platform_Tool.svc/getUNIXTimeNow", null, 0, new OnConnectAPIListener() {
                    @Override
                    public void onSuccess(int requestCode, String response) {
                        try {
                            // The time is read from the UNIXTime key; without that key the chain
                            // stops through listener.onFail.
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("UNIXTime")) {
                                String UNIX_TIMESTAMP = obj.getString("UNIXTime");
                                // The MD5 input joins, in this order and with | separators, the
                                // username with @sso, the email, TDPGlobal.USER_IP,
                                // TDPGlobal.APP_ID, the server time and TDPGlobal.SECRET_KEY.
                                // Changing the order or the separators changes the hash.
                                String HASH = Utility.md5(txt_UserName_fg.getText().toString()
                                        + "@sso|" + txt_email_fg.getText().toString() + "|"
                                        + TDPGlobal.USER_IP + "|" + TDPGlobal.APP_ID + "|"
                                        + UNIX_TIMESTAMP + "|" + TDPGlobal.SECRET_KEY);
                                // The body carries every value the hash covers except the key,
                                // with the username carrying the same @sso suffix.
                                JSONStringer email_reset_password_request = new JSONStringer()
                                        .object().key("strUsername").value(txt_UserName_fg.getText().toString() + "@sso")
                                        .key("strEmail").value(txt_email_fg.getText().toString())
                                        .key("strCreateIP").value(TDPGlobal.USER_IP)
                                        .key("strAppID").value(TDPGlobal.APP_ID)
                                        .key("strUnixTime").value(UNIX_TIMESTAMP)
                                        .key("strHashValue").value(HASH)
                                        .endObject();

                                // Posts the signed body to the email reset endpoint; its outcome
                                // goes to listener.
                                new ConnectAPI(ApiList.apiAuthen_Register_Forgot_Password_Email, email_reset_password_request.toString(), 0, listener, getActivity()).startExecute();
                            } else {
                                Log.e("JSONObject error", "Could not find element");
                                listener.onFail(requestCode, "Could not find element");
                            }
                        } catch (JSONException e) {
                            Log.e("JSON Exception", e.toString());
                            listener.onFail(requestCode, e.toString());
                        }
                    }

                    @Override
                    public void onFail(int requestCode, String msgError) {
                        Log.e("Connect API error", msgError);
                        listener.onFail(requestCode, msgError);
                    }
                }, getActivity()).startExecute();
            } else {
                // Picks the first failing rule in order: empty username, then empty email, then
                // invalid format. If both fields are empty, index 0 shows the username message.
                int index_msg = 0;
                String[] error_msg = {
                        getResources().getString(R.string.please_enter_your_username),
                        getResources().getString(R.string.please_enter_your_email),
                        getResources().getString(R.string.email_is_invalid)

                };
                if (txt_UserName_fg.getText().toString().isEmpty()) {
                    index_msg = 0;
                } else if (txt_email_fg.getText().toString().isEmpty()) {
                    index_msg = 1;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(txt_email_fg.getText().toString()).matches()) {
                    index_msg = 2;
                }

                txt_info_username_fg.setVisibility(View.VISIBLE);
                txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username_fg.setText(error_msg[index_msg]);
            }
        }
    }

    /**
     * On success, dismisses the dialog if it is showing and opens RequestOTP_forGot with the same
     * bundle keys as the checking variant. On failure, shows the server message under the reset
     * form.
     */
    private void setCallBackForgot_Password_Request() {
        apiRegisterAuthen.setOnCallBackForgot_Password_Request(new OnCallBackForgot_Password_Request() {
            @Override
            public void onSuccess(DataForgotPassRequest respone) {
                if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
                    TDPGlobal.dialog.dismiss();
                }
                Log.d(TAG, respone.getUserNames());
                Bundle bundle = new Bundle();
                bundle.putString("id_gg", respone.getUserNames());
                bundle.putString("phone", respone.getMobileno());
                bundle.putString("refCode", respone.getRefcode());
                bundle.putString("strUID", respone.getUid());
                bundle.putString("strOTP", respone.getOtp());
                bundle.putString("strIDX", respone.getIdx());
                RequestOTP_forGot fragInfo = new RequestOTP_forGot();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                fragInfo.setArguments(bundle);
                transaction.replace(R.id.mainLayout, fragInfo);
                transaction.addToBackStack(null);
                transaction.commit();
            }

            @Override
            public void onFail(String msgError) {
                if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing()) {
                    TDPGlobal.dialog.dismiss();
                }
                txt_info_username_fg.setVisibility(View.VISIBLE);
                txt_info_username_fg.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username_fg.setText(msgError);
            }
        });
    }

    /*
        Register
     */
    private void MobileNumberChecking(String mobilePhone) {
        // The callback is set first; the number sent is the dialing code followed by the local
        // digits.
        setCallBackRegister_MobileNumberChecking();
        apiRegisterAuthen.Available_Mobile_Number_Checking(mobilePhone);
    }

    /**
     * When the phone check succeeds, the flow goes straight to account creation, which reuses
     * numContyS and phoneNumber. When it fails, the server message is shown.
     */
    private void setCallBackRegister_MobileNumberChecking() {
        apiRegisterAuthen.setCallBackRegister_Mobile_Checking(new OnCallBackRegister_Mobile_Checking() {
            @Override
            public void onSuccess(String respone) {
                TDPGlobal.dialog.dismiss();
                Register_Available_Mobile_Activation_Register();
                Log.d(TAG, respone);
            }

            @Override
            public void onFail(String msgError) {
                if (TDPGlobal.dialog != null) {
                    TDPGlobal.dialog.dismiss();
                }
                txt_info_username.setText(msgError);
                txt_info_username.setTextColor(getResources().getColor(R.color.orangered2));
                txt_info_username.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates the account. In email mode the phone argument is empty and the type is 1. In phone
     * mode phoneNumber becomes numContyS plus the stripped local number (66 and 812345678 give
     * 66812345678) and the type is 2. The field is reassigned here so that the success handler
     * forwards the combined number.
     */
    private void Register_Available_Mobile_Activation_Register() {
        phoneNumber = global_rbt_create_email.isChecked() ? "" : numContyS + phoneNumber;
        Log.d(TAG, "sssssssssssssssssss");
        Log.d(TAG, phoneNumber);
        setCallBackRegister_Mobile_Activation_Register();
        apiRegisterAuthen.Register_Available_Mobile_Activation_Register(txt_UserName.getText().toString(),
                txt_pass.getText().toString(),
                txt_email.getText().toString(),
                phoneNumber, global_rbt_create_email.isChecked() ? "1" : "2");
    }

    /**
     * On success, the phone route hands the UID, the combined number, the server remark, the
     * username, the password and the email to RequestOTP. The email route sets the login callbacks
     * before calling authen, so they are in place when the login answers.
     */
    private void setCallBackRegister_Mobile_Activation_Register() {

        apiRegisterAuthen.setCallBackRegister_Mobile_Activation_Register(new OnCallBackRegister_Mobile_Activation_Register() {
            @Override
            public void onSuccess(DataProfile_Register respone) {
                RadioButton rbt = (RadioButton) rootView.findViewById(R.id.rbt_create_phone);
                if (rbt.isChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("UID", respone.getUid());
                    bundle.putString("PHONENUMBER", phoneNumber);
                    bundle.putString("strRemark", respone.getRemark());
                    bundle.putString("USERNAME", txt_UserName.getText().toString());
                    bundle.putString("PASSWORD", txt_pass.getText().toString());
                    bundle.putString("EMAIL", txt_email.getText().toString());
                    RequestOTP fragInfo = new RequestOTP();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    fragInfo.setArguments(bundle);
                    transaction.replace(R.id.mainLayout, fragInfo);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    Log.d(TAG, respone.getUid());
                    Log.d(TAG, respone.getUserNames());
                } else {
                    LoginListener();
                    // The password is sent as its MD5 digest, together with the username and the
                    // email field.
                    TDP.tdpAuthen.authen(txt_UserName.getText().toString(), Utility.md5(txt_pass.getText().toString()), txt_email.getText().toString(), getActivity());
                }
            }

            @Override
            public void onFail(String msgError) {
                Log.d(TAG, msgError);
                Utility.ShowMsg(getActivity(), msgError);
            }
        });


    }

    /**
     * Sets four callbacks on TDP.tdpAuthen. The account-map and token callbacks store their values
     * in fields. The main success callback then forwards whichever of profile, account map and
     * tokens are non-null, finishes the activity and clears the registration flag. Facebook token
     * results are forwarded as soon as they arrive.
     */
    private void LoginListener() {
        TDP.tdpAuthen.setOnCallBackPassAuthen(new OnCallBackPassAuthen() {
            @Override
            public void onAuthenSuccess(UserProFile userProfile) {
                if (userProfile != null) {
                    TDP.tdpAuthen.sendUserProfile(userProfile);
                }

                if (accountMap != null) {
                    TDP.tdpAuthen.sendAccountMap(accountMap);
                }

                if (facebookToken != null) {
                    TDP.tdpAuthen.sendFacebookToken(facebookToken);
                }

                if (ggToken != null) {
                    TDP.tdpAuthen.sendGGToken(ggToken);
                }

                getActivity().finish();
                DetechClass.ClassRegis = 0;
            }

            @Override
            public void onAuthenFailure(String failureMessage) {
                //Do nothing
            }
        });
        TDP.tdpAuthen.setOnCallBackPassAuthen_AccountMap(new OnCallBackPassAuthen_AccountMapListener() {
            @Override
            public void onAuthenSuccess(AccontMap accountMap) {
                // Stored so that the main success callback can forward it; if it is still null at
                // that point, nothing is sent for it.
                Register.this.accountMap = accountMap;
            }

            @Override
            public void onAuthenFailure(String errorMessage, Boolean isListAccount) {
                //Do nothing
            }
        });
        TDP.tdpAuthen.setOnCallBackPassAuthen_FacebookAccessToken(new OnCallBackPassAuthen_FacebookAccessToken() {

            @Override
            public void onSuccess(String facebookToken) {
                TDP.tdpAuthen.sendFacebookToken(facebookToken);
            }

            @Override
            public void onFailure(String failureMessage) {
                TDP.tdpAuthen.sendFacebookTokenFailure(failureMessage);
            }
        });
        TDP.tdpAuthen.setOnCallBackPassAuthen_Token(new OnCallBackPassAuthen_Token() {

            @Override
            public void onSuccess(String ggToken) {
                Register.this.ggToken = ggToken;
            }

            @Override
            public void onFailure(String failureMessage) {
                // A failed token lookup clears any earlier token so that it is not forwarded.
                Register.this.ggToken = null;
            }
        });
    }

    /**
     * Asks the server for a country code to preselect; the callback is set first so the answer is
     * routed to it.
     */
    private void getCountry() {
        setCallBackCountry();
        apiRegisterAuthen.getCountry();
    }


    /**
     * Compares the answer with each codeConty entry, ignoring case. On a match it selects that row
     * in both spinners and sets the hint, numContyS and strCountryCode directly. For TH, row 1 is
     * chosen, giving 66; an unknown code leaves the Other default in place.
     */
    private void setCallBackCountry() {
        apiRegisterAuthen.setOnCallBack_GET_COUNTRY(new OnCallBack_GET_COUNTRY() {
            @Override
            public void onRespone(String respone) {
                Log.d(TAG, respone);
                for (int i = 0; i < codeConty.length; i++) {
                    if (respone.equalsIgnoreCase(codeConty[i])) {
                        spinner.setSelection(i);
                        spinner_fg.setSelection(i);
                        goble_numContry.setHint("+" + numConty[i]);
                        numContyS = numConty[i];
                        strCountryCode = codeConty[i];
                    }

                }
            }
        });
    }
}
