/*
 * Shows the password-reset OTP screen. It displays the account id, phone and reference code passed
 * in the fragment's arguments, and on submit sends the typed OTP with the stored idx and uid to
 * ApiRegisterAuthen.Forgot_Password_Reset. onCreateView reads the arguments, inflates the layout,
 * looks up views, wires clicks and then fills the text views. On submit the shared static
 * TDPGlobal.dialog progress dialog is shown, and the result callback is registered before the
 * request goes out. Both outcomes dismiss that dialog and show a message. Success also reopens
 * Authen and finishes the host activity.
 */
package com.drabevex.authen;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevex.api.ApiRegisterAuthen;
import com.drabevex.callback.OnCallBackForgot_Password_Reset;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;
import com.drabevex.variable.TDPGlobal;

public class RequestOTP_forGot extends Fragment implements View.OnClickListener{

	private View view;
	private ApiRegisterAuthen apiRegisterAuthen;
	private TextView Tsso_id,T_phone,T_refCode;
	private Button submit,cancel;
	private EditText otp_fg;
	private String id_gg,phone,refCode,strUID,strOTP,strIDX;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		DetechClass.ClassRegis_OTP=1;
		
        // Get argument to proccess
        this.id_gg=this.getArguments().getString("id_gg");
        // getArguments() must not be null here or this throws. A key missing from the Bundle comes
        // back as null, and setDataDispay would then show it as text, so a null phone appears as
        // "+null".
        this.phone=this.getArguments().getString("phone");
        this.refCode=this.getArguments().getString("refCode");
        this.strUID=this.getArguments().getString("strUID");
        this.strOTP=this.getArguments().getString("strOTP");
        this.strIDX=this.getArguments().getString("strIDX");
        // attachToRoot is false because the Fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.forgot_password, container, false);
        apiRegisterAuthen=new ApiRegisterAuthen(getActivity());
        // widget() must run before listener() and setDataDispay(), since both use the view fields
        // it assigns.
        widget();
        listener();
        setDataDispay();
        
        return view;
     }  
	
	/**
	 * With no active, connected and available network it shows a toast and returns without
	 * creating a dialog. Otherwise it replaces the static TDPGlobal.dialog, which the callbacks
	 * later dismiss.
	 */
	private void LoadingDialog(){
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected() || !info.isAvailable()) {
		    Toast.makeText(getActivity(), "No internet connection, please check your network.", Toast.LENGTH_SHORT).show();
		    return;
		}
		
		TDPGlobal.dialog= new ProgressDialog(getActivity());
		TDPGlobal.dialog.setMessage("Loading..");
		// Non-cancelable, so the back key cannot close it and only the result callbacks do.
		TDPGlobal.dialog.setCancelable(false);
		TDPGlobal.dialog.setInverseBackgroundForced(false);
		TDPGlobal.dialog.show();
				
	}
	
	private void widget(){
		otp_fg=(EditText)view.findViewById(R.id.editText_OTP_fg);
		Tsso_id=(TextView)view.findViewById(R.id.textView_idgg);
		T_phone=(TextView)view.findViewById(R.id.textView_phonenumber_fg);
		T_refCode=(TextView)view.findViewById(R.id.textView_RefCode_fg);
		submit=(Button)view.findViewById(R.id.button_submit_OK_OTP_fg);
		cancel=(Button)view.findViewById(R.id.button2_cancel);
	}
	
	private void listener(){
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	private void setDataDispay(){
		Tsso_id.setText(this.id_gg);
		T_phone.setText("+"+this.phone);
		T_refCode.setText(this.refCode);
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.button_submit_OK_OTP_fg){
			// The text is not trimmed, so a field holding only spaces counts as entered. An empty
			// field shows please_enter_otp and sends nothing.
			if(!otp_fg.getText().toString().isEmpty()){
				LoadingDialog();
				// The callback is set before the request so the response always finds this
				// fragment's listener.
				setOnCallBackForgot_Password_Reset();
				apiRegisterAuthen.Forgot_Password_Reset(strIDX, strUID, phone, refCode, otp_fg.getText().toString());
			}else{
				 Utility.ShowMsg(getActivity(),this.getResources().getString(R.string.please_enter_otp));
			}
		}else if(v.getId()==R.id.button2_cancel){
			getActivity().onBackPressed();
		}
	}
	
	private void setOnCallBackForgot_Password_Reset(){
		apiRegisterAuthen.setOnCallBackForgot_Password_Reset(new OnCallBackForgot_Password_Reset() {
			
			@Override
			public void onSuccess(String respone) {
				// The null check covers the case where LoadingDialog returned early and never
				// created a dialog.
				if(TDPGlobal.dialog != null){
					 if(TDPGlobal.dialog.isShowing())
				            TDPGlobal.dialog.dismiss();
				}
				
				 Utility.ShowMsg(getActivity(),getResources().getString(R.string.password_has_been_reset));
				 
				 // Builds an explicit intent to Authen with three "true" string extras, then
				 // finishes the host activity so back does not return to this reset screen.
				 Intent sent=new Intent(Intent.ACTION_VIEW,null,getActivity(),Authen.class);
				 sent.putExtra("ggpassport", "true");
				 sent.putExtra("facebooklogin", "true");
				 sent.putExtra("guestlogin", "true");
				 getActivity().startActivity(sent);
				 getActivity().finish();
				
			}
			
			@Override
			public void onFail(String msgError) {
				if(TDPGlobal.dialog != null){
					 if(TDPGlobal.dialog.isShowing())
				            TDPGlobal.dialog.dismiss();
				}
				
				 // The failure text from the API is shown as-is.
				 Utility.ShowMsg(getActivity(),msgError);
				
			}
		});
	}
	
}
