package com.drabevex.authen;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabevex.GetAll.AccontMap;
import com.drabevex.GetAll.UserProFile;
import com.drabevex.api.ApiAuthen;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

public class PassAuthen extends Fragment implements View.OnClickListener{
	private View roorView = null; 
	private Button btnNextStep,btn_PromoteID;
	private TextView txtcodename,txtuid,txtusername;
	private String codeName,uID,userName,accountType,userInfo,profileURL;
	protected String button_next_or_promote;

	/******************* Use for Full API **********************/
	protected ApiAuthen apiAuthen;
	
	private UserProFile userProFile;
	private AccontMap accountMap;
	private String facebookToken,ggToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utility.savePreferences(getActivity(), "ClassPassAuthen", "1");
		DetechClass.ClassPassAuthen = 9;
		roorView = inflater.inflate(R.layout.layout_pass_authen, container,false);
		
		final Bundle bundle = getArguments();
		userProFile = (UserProFile) bundle.getSerializable("USER_PROFILE");
		accountMap = (AccontMap) bundle.getSerializable("ACCOUNT_MAP");
		facebookToken = bundle.getString("FACEBOOK_TOKEN");
		userInfo = bundle.getString("userInfo");
		ggToken = bundle.getString("GG_TOKEN");

		getData();
		wtdget();
		Listenner();
		setView();
		if(button_next_or_promote != null && button_next_or_promote.equalsIgnoreCase("true")){
			roorView.findViewById(R.id.ll_NextStep).setVisibility(View.VISIBLE);
		}
		return roorView;
	}

	private void getData() {
		codeName = (String) getArguments().getString("codeName");
		uID = (String) getArguments().getString("uID");
		userName = (String) getArguments().getString("userName");
		accountType = (String) getArguments().getString("accountType");
		profileURL = (String) getArguments().getString("profileURL");
	}
	
	private void PromoteID()
	{
		final AlertDialog.Builder Instance = new AlertDialog.Builder(roorView.getContext());
		Instance.setMessage(getResources().getString(R.string.PromoteID_PopUp))
				.setTitle("PlayHub").setCancelable(false)
				.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								RegisterNative fragInfo = new RegisterNative();
								fragInfo.guest_id = uID;
								fragInfo.guest_username = userName;

								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								transaction.replace(R.id.mainLayout, fragInfo, "PromoteID_NO");
								transaction.addToBackStack("PromoteID_NO");
								transaction.commit();
							}
						})
				.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								PromoteID_Login fragInfo = new PromoteID_Login();

								fragInfo.guest_id = uID;
								fragInfo.guest_username = userName;
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								transaction.replace(R.id.mainLayout, fragInfo, "PromoteID_YES");
								transaction.addToBackStack("PromoteID_YES");
								transaction.commit();
							}
						});
		AlertDialog Dialog = Instance.show();
		TextView messageText = (TextView) Dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		Dialog.show();
	}

	private void wtdget() {
		btnNextStep = (Button)roorView.findViewById(R.id.button_nextstep);
		txtuid = (TextView)roorView.findViewById(R.id.textView_uid);
		txtusername = (TextView)roorView.findViewById(R.id.textView_username);
		btn_PromoteID = (Button)roorView.findViewById(R.id.btn_PromoteID);
	}

	private void Listenner() {
		btnNextStep.setOnClickListener(this);
		btn_PromoteID.setOnClickListener(this);
	}

	private void setView() {
		txtuid.setText("CusNo : "+uID);
		txtusername.setText(userName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_nextstep) {
			SendAuthenData();
			getActivity().finish();
		} else if (id == R.id.btn_PromoteID) {
			// Promote ID
			PromoteID();
		}
	}
	
	private void SendAuthenData() {
		if(userProFile != null){
			apiAuthen.sendUserProfile(userProFile);
		}
		if(accountMap != null){
			apiAuthen.sendAccountMap(accountMap);
		}
		if(facebookToken != null){
			apiAuthen.sendFacebookToken(facebookToken);
		}
		if(ggToken != null){
			apiAuthen.sendGGToken(ggToken);
		}
	}
}
