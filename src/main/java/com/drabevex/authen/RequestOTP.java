/*
 * Runs mobile-number activation by one-time password (OTP). Its arguments supply the user id,
 * phone number, remark, ref code and the account credentials, and an OTP is requested as soon as
 * the view is built. A successful request gives a uid and ref code, kept in AstrUID and
 * AstrRefCode, which activation then sends along with the typed OTP. A confirmed activation, and
 * also the cancel button, log in through TDP.tdpAuthen. Login installs four callbacks before
 * calling authen; they collect an account map and a token, which are forwarded once the profile
 * arrives.
 */
package com.drabevex.authen;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.DataProfile_Register_OTP;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiRegisterAuthen;
import com.drabevex.callback.OnCallBackPassAuthen;
import com.drabevex.callback.OnCallBackPassAuthen_AccountMapListener;
import com.drabevex.callback.OnCallBackPassAuthen_FacebookAccessToken;
import com.drabevex.callback.OnCallBackPassAuthen_Token;
import com.drabevex.callback.OnCallBackRegister_Active_OTP;
import com.drabevex.callback.OnCallBackRegister_Request_OTP;
import com.drabevex.tdpsdk.R;
import com.drabevex.tdpsdk.TDP;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;

public class RequestOTP extends Fragment implements View.OnClickListener{

    private View view;
    private TextView txt_phone,txt_refCode;
    private Button btOTP,btSubmit,btn_cancel;
    private LinearLayout All_active_otp;
    private EditText txt_OTP;

    private  ConnectivityManager conMgr;

    private String TAG = "<------------RequestOTP---------------->";
    /**
     * UID and strRemark are passed to each OTP request; refcode is displayed until a request
     * returns a new one.
     */
    private String otp,strRemark,refcode,UID;

    private String PHONENUMBER;
    private String AstrUID;
    /**
     * AstrUID and AstrRefCode are set only by a successful OTP request; activation sends whatever
     * they hold at that moment.
     */
    private String AstrRefCode;
    private String AstrOTP;

    private ApiRegisterAuthen apiRegisterAuthen;

    private static Boolean FIRST_TIME_LOGIN;

    /**
     * These fields are filled by login callbacks and forwarded from the profile-success callback.
     */
    private AccontMap accountMap;
    private String facebookToken,ggToken;
    private String USERNAME,PASSWORD,EMAIL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the shared flag DetechClass.ClassRegis_OTP to 1 each time the view is created.
        DetechClass.ClassRegis_OTP = 1;
        // getArguments() must return a bundle here, or these reads throw; keys that are absent
        // give null.
        UID  =  getArguments().getString("UID");
        strRemark = getArguments().getString("strRemark");
        PHONENUMBER = getArguments().getString("PHONENUMBER");
        refcode = getArguments().getString("strRefCode");
        otp = getArguments().getString("strOTP");
        USERNAME = getArguments().getString("USERNAME");
        PASSWORD = getArguments().getString("PASSWORD");
        EMAIL = getArguments().getString("EMAIL");

        view = inflater.inflate(R.layout.active_otp, container, false);

        apiRegisterAuthen = new ApiRegisterAuthen(getActivity());
        // Kept for LoadingDialog so every request can check the network first.
        conMgr = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Views must be bound before listeners and text are set; requestOTP comes last so that its
        // dialog can use the inflated view's context.
        widget();
        listener();
        setDataDispay();
        requestOTP();

        return view;
    }
    private void widget(){
        txt_phone = (TextView) view.findViewById(R.id.textView_phonenumber);
        txt_refCode = (TextView) view.findViewById(R.id.textView_RefCode);
        btOTP = (Button) view.findViewById(R.id.button_submit_otp);
        btSubmit = (Button) view.findViewById(R.id.button_submit_OK_OTP);
        txt_OTP = (EditText) view.findViewById(R.id.editText_OTP);
        btn_cancel = (Button) view.findViewById(R.id.button2);
        All_active_otp = (LinearLayout) view.findViewById(R.id.all_active_otp);
    }
    private void listener(){
        btOTP.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void setDataDispay() {
        // Shows the number with a "+" prefix, so "15551234" is displayed as "+15551234".
        txt_phone.setText("+"+ PHONENUMBER);
        txt_refCode.setText(refcode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_submit_otp) {
            requestOTP();
        } else if (id == R.id.button_submit_OK_OTP) {
            activeOTP();
        } else if (id == R.id.button2) {
            // The cancel button does not leave; it logs in with the credentials passed in,
            // skipping activation.
            Login();
        }
    }

    /**
     * LoginListener must run before authen so the callbacks are in place when results arrive.
     */
    private void Login(){
        LoginListener();
        TDP.tdpAuthen.authen(USERNAME, Utility.md5(PASSWORD), EMAIL, getActivity());
    }
    private void LoginListener(){
        TDP.tdpAuthen.setOnCallBackPassAuthen(new OnCallBackPassAuthen() {
            @Override
            public void onAuthenSuccess(UserProFile profile) {
                // Forwards the profile first, then any account map or tokens captured earlier,
                // skipping nulls; it finishes the activity only if the fragment is still attached.
                if(profile != null)
                    TDP.tdpAuthen.sendUserProfile(profile);
                if(accountMap != null)
                    TDP.tdpAuthen.sendAccountMap(accountMap);
                if(facebookToken != null)
                    TDP.tdpAuthen.sendFacebookToken(facebookToken);
                if(ggToken != null)
                    TDP.tdpAuthen.sendGGToken(ggToken);

                if(getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void onAuthenFailure(String s) {

            }
        });

        TDP.tdpAuthen.setOnCallBackPassAuthen_AccountMap(new OnCallBackPassAuthen_AccountMapListener() {
            @Override
            public void onAuthenSuccess(AccontMap aMap) {
                // The map is only stored here; it is sent only if it arrives before the
                // profile-success callback.
                accountMap = aMap;
            }

            @Override
            public void onAuthenFailure(String s, Boolean aBoolean) {

            }
        });
        TDP.tdpAuthen.setOnCallBackPassAuthen_FacebookAccessToken(new OnCallBackPassAuthen_FacebookAccessToken() {
            @Override
            public void onSuccess(String s) {
                // Facebook token results are forwarded at once rather than stored.
                TDP.tdpAuthen.sendFacebookToken(s);
            }

            @Override
            public void onFailure(String s) {
                TDP.tdpAuthen.sendFacebookTokenFailure(s);
            }
        });
        TDP.tdpAuthen.setOnCallBackPassAuthen_Token(new OnCallBackPassAuthen_Token() {
            @Override
            public void onSuccess(String s) {
                // The token is kept for forwarding on profile success; a failure clears it so a
                // stale token is not sent.
                ggToken = s;
            }

            @Override
            public void onFailure(String s) {
                ggToken = null;
            }
        });
    }

    private void activeOTP() {
        setCallBackActiveOTP();
        // Sends the uid and ref code from the last successful request with the typed OTP; the
        // callback is replaced on every call just before it.
        apiRegisterAuthen.Register_Available_OTP_Active(AstrUID,AstrRefCode, txt_OTP.getText().toString());
    }

    private void setCallBackActiveOTP(){
        apiRegisterAuthen.setOnCallBackRegister_Active_OTP(new OnCallBackRegister_Active_OTP() {
            @Override
            public void onSuccess(final String respone) {
                Log.d(TAG,respone);
                // getResources and the view's context need the fragment attached, so a late
                // response is dropped.
                if (!isAdded())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage( getResources().getString(R.string.OTP_Activated) )
                        .setTitle(R.string.GoodGames)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // OK shows the server response, clears
                                        // DetechClass.ClassRegis and logs in.
                                        Utility.ShowMsg(getActivity(), respone);
                                        DetechClass.ClassRegis = 0;
                                        Login();
                                    }
                                }
                        );
                // builder.show() displays the dialog; the message view only exists after that, so
                // centering happens afterwards.
                AlertDialog dialog = builder.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                dialog.show();
            }
            @Override
            public void onFail(String msgError) {
                if (isAdded())
                    Utility.ShowMsg(getActivity(), msgError);
            }
        });
    }

    private void requestOTP(){
        // The request below is sent even when LoadingDialog finds no network and only shows a
        // toast.
        LoadingDialog();
        setCallBackRequestOTP();
        apiRegisterAuthen.Register_Available_apiAuthun_Register_Mobile_Activation_Request(UID, PHONENUMBER, strRemark);
    }
    private void LoadingDialog(){
        if(ChkConnection(conMgr.getActiveNetworkInfo())){
            //show loading bar
            TDPGlobal.dialog = new ProgressDialog(view.getContext());
            TDPGlobal.dialog.setMessage("Loading..");
            TDPGlobal.dialog.setCancelable(false);
            TDPGlobal.dialog.setInverseBackgroundForced(false);
            TDPGlobal.dialog.show();
        } else{
            Toast.makeText(view.getContext(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
        }
    }
    public boolean ChkConnection(NetworkInfo info) {
        return(info != null && info.isConnected() && info.isAvailable());
    }
    private void setCallBackRequestOTP() {
        apiRegisterAuthen.setOnCallBackRegister_Request_OTP(new OnCallBackRegister_Request_OTP() {
            @Override
            public void onSuccess(DataProfile_Register_OTP respone) {
                // Dismissed before the attachment check so the dialog closes even when the
                // fragment is gone.
                TDPGlobal.dialog.dismiss();
                if (!isAdded())
                    return;
                Log.d(TAG,respone.getrefcode());
                // The new ref code replaces the one from the arguments on screen; it and the uid
                // are saved for activeOTP.
                txt_refCode.setText(respone.getrefcode());
                AstrUID = respone.getUid();
                AstrRefCode  = respone.getrefcode();

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // The ref code is formatted into the localized alert text so the user can match it
                // to the SMS.
                builder.setMessage(  String.format(getResources().getString(R.string.OTP_AlertMessage),AstrRefCode) )
                        .setTitle(R.string.GoodGames)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                AlertDialog dialog = builder.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                dialog.show();

                Log.d(TAG,"AstrOTP : " +AstrOTP );

            }
            @Override
            public void onFail(String msgError) {
                // Dismisses only a dialog that exists and is showing, since LoadingDialog may not
                // have created one.
                if (TDPGlobal.dialog != null && TDPGlobal.dialog.isShowing())
                    TDPGlobal.dialog.dismiss();
                if (isAdded())
                    Utility.ShowMsg(getActivity(), msgError);
            }
        });
    }
}
