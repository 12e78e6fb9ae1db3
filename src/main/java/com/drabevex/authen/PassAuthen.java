/*
 * Shows a guest account's customer number and username after sign-in, and lets the user either
 * finish or start promoting the guest ID. onCreateView reads the profile, account map and tokens
 * from the fragment arguments. It then runs getData, widget, listener and setView in that order,
 * because the listeners and text setters use the views that widget looks up. Pressing next step
 * hands each non-null item to apiAuthen and closes the host activity. Pressing promote opens a
 * dialog that replaces this fragment in mainLayout with either RegisterNative or PromoteID_Login,
 * passing the guest uID and userName.
 */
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
	private View rootView = null; 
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
		// Marks this screen as reached, both in saved preferences and in the DetechClass static
		// field, before any view work.
		Utility.savePreferences(getActivity(), "ClassPassAuthen", "1");
		DetechClass.ClassPassAuthen = 9;
		rootView = inflater.inflate(R.layout.layout_pass_authen, container,false);
		
		// getArguments must be non-null here; any of these keys may be absent, in which case the
		// field stays null and SendAuthenData skips it.
		final Bundle bundle = getArguments();
		userProFile = (UserProFile) bundle.getSerializable("USER_PROFILE");
		accountMap = (AccontMap) bundle.getSerializable("ACCOUNT_MAP");
		facebookToken = bundle.getString("FACEBOOK_TOKEN");
		userInfo = bundle.getString("userInfo");
		ggToken = bundle.getString("GG_TOKEN");

		getData();
		widget();
		listener();
		setView();
		// The next-step row is made visible only when button_next_or_promote equals "true"
		// ignoring case; null or any other value leaves the layout's own visibility.
		if(button_next_or_promote != null && button_next_or_promote.equalsIgnoreCase("true")){
			rootView.findViewById(R.id.ll_NextStep).setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	/**
	 * Reads the display strings from the same arguments bundle; a missing key yields null, so an
	 * absent uID makes setView show "CusNo : null".
	 */
	private void getData() {
		codeName = getArguments().getString("codeName");
		uID = getArguments().getString("uID");
		userName = getArguments().getString("userName");
		accountType = getArguments().getString("accountType");
		profileURL = getArguments().getString("profileURL");
	}
	
	/**
	 * Both choices replace this fragment in mainLayout and push onto the back stack under a tag,
	 * so Back returns here. The button labelled No is the positive button and opens
	 * RegisterNative; the one labelled Yes is the negative button and opens PromoteID_Login.
	 */
	private void PromoteID()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
		builder.setMessage(getResources().getString(R.string.PromoteID_PopUp))
				.setTitle("PlayHub").setCancelable(false)
				.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								RegisterNative fragInfo = new RegisterNative();
								// The guest id and username are assigned before commit, so they
								// are in place when the new fragment builds its view.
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
		// The message view only exists once the dialog is shown, so the lookup used for centering
		// has to follow builder.show().
		AlertDialog dialog = builder.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		dialog.show();
	}

	private void widget() {
		btnNextStep = (Button)rootView.findViewById(R.id.button_nextstep);
		txtuid = (TextView)rootView.findViewById(R.id.textView_uid);
		txtusername = (TextView)rootView.findViewById(R.id.textView_username);
		btn_PromoteID = (Button)rootView.findViewById(R.id.btn_PromoteID);
	}

	private void listener() {
		btnNextStep.setOnClickListener(this);
		btn_PromoteID.setOnClickListener(this);
	}

	private void setView() {
		txtuid.setText("CusNo : "+uID);
		txtusername.setText(userName);
	}

	/**
	 * Next step sends first and finishes second, so all send calls are issued before the activity
	 * closes.
	 */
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
	
	/**
	 * Forwards each item found in the arguments in a fixed order: profile, account map, Facebook
	 * token, then ggToken; null items are skipped rather than sent.
	 */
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
