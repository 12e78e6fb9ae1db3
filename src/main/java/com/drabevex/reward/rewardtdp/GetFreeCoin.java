/*
 * Shows one free-coin reward event in a fragment and reports the user's progress on it to the
 * reward server. On view creation it binds the views, registers a detail listener on
 * ApiRewardCenter and requests the event of its type. The JSON reply drives setData, which either
 * hands a video event to a VideoView_FreeCoin child fragment or lays out an install event with a
 * download button. Each ApiRewardCenter request is sent only after its listener is registered, and
 * those listeners send the follow-up requests (insert, video insert, video update). Progress
 * outlives a trip out of the app through Utility preference keys such as evenId, getretcode,
 * startLinkInstall and getidpackname, which checkUpdateStart reads back on the next load.
 */
package com.drabevex.reward.rewardtdp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevex.api.reward.ApiRewardCenter;
import com.drabevex.callback.RewardCenterActionInsertListener;
import com.drabevex.callback.RewardCenterActionInsertVideoListener;
import com.drabevex.callback.RewardCenterActionUpDateListener;
import com.drabevex.callback.RewardCenterActionUpDateVideoListener;
import com.drabevex.callback.RewardCenterDetailListener;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.ImageLoader;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetFreeCoin extends Fragment implements View.OnClickListener {
	private View rootView;
	private String TAG = "<----------------GetFreeCoin------------->";
	private ApiRewardCenter apiRewardCenter;
	/**
	 * Records which branch setData last took: 0 before any data, 1 for a video event, 2 for an
	 * install event. The action-insert listener chains a video insert only when it is 1.
	 */
	private int CheckButton = 0;
	private String retCode, link, idpackname;
	private boolean app_installed;
	/**
	 * even_type stays "1" when the no-argument constructor is used; checkUpdateStart compares it
	 * against "1" and "3".
	 */
	private String urlVideo, evenType, evenId, interval_cnt,even_type="1",idx;
	private LinearLayout lay_install,lay_video;
	private ImageView imagecover,logo_pic;
	/**
	 * Static, so every instance shares it and the most recently created view replaces it; setData
	 * hides it when a video event starts.
	 */
	static RelativeLayout all_down;
	private TextView logo_name, txt_conditions,txt_coinDe;
	private ImageLoader imageLoader;
	/**
	 * Static like all_down, so checkUpdateStart and setData act on the button of the latest view
	 * created.
	 */
	static Button bt_download;
	private ProgressBar progressBar;
	/**
	 * Reward text from the latest detail reply, shared by all instances; showDialog builds its
	 * message from it.
	 */
	static String reward_display;
	
	public GetFreeCoin() {
	}

/**
 * Stores the event id and type used by getDetailList and compared by checkUpdateStart; a video
 * reply later overwrites both.
 */
public GetFreeCoin(String idx, String even_type) {
		this.idx = idx;
		this.even_type = even_type;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before detechevenType() runs, because the detail request is sent through it.
		apiRewardCenter = new ApiRewardCenter(getActivity());
		rootView = inflater.inflate(R.layout.fragment_freecoin, container,false);
	Log.d(TAG,"ONBACL");	
	
		widget();
		listener();
		// Must run after widget(), because the detail reply writes into the views that widget()
		// binds.
		detechevenType();

		return rootView;
	}
private void onBackVedio(){
	
	if(DetechClass.classVideoView!=null){
		getActivity().onBackPressed();
		
	}
}
	// Loads the event of the given type: the free-coin video, an install event or another event
	private void detechevenType(){
		if(even_type.equalsIgnoreCase("1")){
			setVideo();
		}else if(even_type.equalsIgnoreCase("3")){
			setInstall();
		}else{
			setEven();
		}
	}
	
	private void setVideo(){
		
		getDetailListVdeo();
	}
	private void setEven(){		
		lay_install.setVisibility(View.GONE);
		lay_video.setVisibility(View.GONE);
		getDetailList();
	}
	private void setInstall(){
		bt_download.setVisibility(View.VISIBLE);
		lay_video.setVisibility(View.GONE);
		getDetailList();
	}

	private void getDetailListVdeo(){
		// The listener is set before the request so the reply reaches setData; unlike
		// getDetailList, this request takes no idx or type.
		callBackDetailList();
		apiRewardCenter.getEvenFreeCoin();
		
	}
		
	/**
	 * Same ordering as getDetailListVdeo, but the request is made for a specific idx and
	 * even_type.
	 */
	private void getDetailList() {
		callBackDetailList();
		apiRewardCenter.getDetailList(idx, even_type);
	}

	private void widget() {
		all_down = (RelativeLayout)rootView.findViewById(R.id.all_down);
		lay_install=(LinearLayout)rootView.findViewById(R.id.linearLayout_install);
		imagecover=(ImageView)rootView.findViewById(R.id.videoView_download);
		lay_video = (LinearLayout)rootView.findViewById(R.id.linearLayout_Video);
		bt_download = (Button)rootView.findViewById(R.id.button_download);
		logo_name = (TextView)rootView.findViewById(R.id.text_name);
		logo_pic = (ImageView)rootView.findViewById(R.id.image_logo);
		imageLoader = new ImageLoader(getActivity());
		txt_conditions=(TextView)rootView.findViewById(R.id.textView_conditions);
		txt_coinDe=(TextView)rootView.findViewById(R.id.textView_coinDe);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
	}

	private void listener() {
		bt_download.setOnClickListener(this);
	}
	/**
	 * Saves which event the user left to install (startLinkInstallevenId) plus a marker flag, so
	 * that checkUpdateStart can turn the button into Open on a later load. It then hands the link
	 * to whatever app handles ACTION_VIEW.
	 */
	private void startLink(String link) {
		DetechClass.classUpDate = getActivity();
		Utility.savePreferences(getActivity(), "startLinkInstallevenId", evenId);
		Utility.savePreferences(getActivity(), "startLinkInstall", "startLinkInstall");
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(link));
		startActivity(myIntent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which gives
	 * the false result; the result is also kept in app_installed.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager packageManager = getActivity().getPackageManager();

		try {

			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onClick(View v) {
		// checkUpdateStart may replace this button's listener with its Open handler, after which
		// this path no longer runs.
		if (v.getId() == R.id.button_download) {
			startLink(link);
		}
	}
	/**
	 * Parses a reply of the form {response:{result}, data:[...]} and uses only the first data
	 * entry. A missing key or an empty data array throws JSONException, which is printed; the
	 * layout then shows with what was filled in.
	 */
	private void setData(String response){
		Log.d(TAG, response);

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject responeseObj = jsonObject.getJSONObject("response");
			String result = responeseObj.getString("result");
			if (result.equalsIgnoreCase("true")) {
				JSONArray data = jsonObject.getJSONArray("data");
				String newType = data.getJSONObject(0).getString("event_type");
				String reward_status= data.getJSONObject(0).getString("reward_status");
				String display_flag= data.getJSONObject(0).getString("display_flag");
				String allowappexists= data.getJSONObject(0).getString("allowappexists");
				evenId=data.getJSONObject(0).getString("idx");
				idpackname=data.getJSONObject(0).getString("next_url_2");
				reward_display=data.getJSONObject(0).getString("reward_display");
				txt_coinDe.setText(reward_display);
				TextView txt_result=(TextView)rootView.findViewById(R.id.textView_videoresult);
				LinearLayout layoutResult=(LinearLayout)rootView.findViewById(R.id.showvideoresult);
				evenType = newType;
				// Saved so that startOpenApp and later loads can send actions for this event
				// without having the reply at hand.
				Utility.savePreferences(getActivity(), "evenType", evenType);
				Utility.savePreferences(getActivity(), "evenId", evenId);
				interval_cnt = data.getJSONObject(0).getString("interval_cnt");
				Utility.savePreferences(getActivity(), "interval_cnt", interval_cnt);

				// Video event: the status reads as joinable and becomes Completed when
				// reward_status is above 0 or allowappexists is "0". For example, reward_status
				// "0" with allowappexists "1" keeps "You can join event.".
				if (newType.equalsIgnoreCase("1")) {
					layoutResult.setVisibility(View.VISIBLE);
					txt_result.setText("You can join event.");
					int reward_status_int=Integer.parseInt(reward_status);
					if(reward_status_int>0){
					layoutResult.setVisibility(View.VISIBLE);
					txt_result.setText("Completed");
					}else if(allowappexists.equalsIgnoreCase("0")){
						layoutResult.setVisibility(View.VISIBLE);
						txt_result.setText("Completed");
					}
					data.getJSONObject(0).getString("name");
					data.getJSONObject(0).getString("thumbnail_img");
					data.getJSONObject(0).getString("long_desc");
					data.getJSONObject(0).getString("next_url_2");
					String minimum_action_sec = data.getJSONObject(0).getString("minimum_action_sec");
					urlVideo = data.getJSONObject(0).getString("next_url_1");
					idx=data.getJSONObject(0).getString("idx");
					even_type=newType;
					ImageButton mPlayButton = (ImageButton) rootView.findViewById(R.id.play_button);
					// The insert listener is registered before getActionInsert, and that listener
					// reads CheckButton; with 1 it chains a video insert when retcode is positive.
					callBackActionInsert();
					apiRewardCenter.getActionInsert(idx, even_type, interval_cnt);
					CheckButton = 1;
					mPlayButton.setVisibility(View.GONE);
					all_down.setVisibility(View.GONE);
					
					// The child fragment receives the reward text, video URL and minimum watch
					// seconds as arguments. Adding the transaction to the back stack lets Back
					// return to this fragment.
					Bundle bundle = new Bundle();
					bundle.putString("reward_display", reward_display);
					bundle.putString("url", urlVideo);
					bundle.putString("minimum_action_sec", minimum_action_sec);
			    			
		            VideoView_FreeCoin fragInfo = new VideoView_FreeCoin();
		            fragInfo.setArguments(bundle);
		            FragmentTransaction transaction = getFragmentManager().beginTransaction();
		            transaction.replace(R.id.fragment_container23, fragInfo);
		            transaction.addToBackStack(null);
		            transaction.commit();
			    	
				}else if(newType.equalsIgnoreCase("2")){
					
					
				}else if (newType.equalsIgnoreCase("3")) {
					// Install event: display_flag "0" hides the button. Otherwise a positive
					// reward_status greys it out as Clear. Otherwise, if the next_url_2 package is
					// installed and the user did not come through startLink, a note says the app
					// already exists.
					int reward_status_int=Integer.parseInt(reward_status);
					if(display_flag.equalsIgnoreCase("0")){
						bt_download.setVisibility(View.GONE);
					}else if(reward_status_int>0){
						bt_download.setBackgroundColor(getResources().getColor(R.color.Gray));
						bt_download.setEnabled(false);
						bt_download.setText("Clear");
						bt_download.setTextColor(getResources().getColor(R.color.Gray2));
					}else{
						boolean appOpen=appInstalledOrNot(idpackname.trim());
						if (appOpen) {
							String startLinkInstall = Utility.loadSavedPreferences(getActivity(),"startLinkInstall");
							if(!startLinkInstall.equalsIgnoreCase("startLinkInstall")){
								layoutResult.setVisibility(View.VISIBLE);
								txt_result.setText("You have app exists");
							}
						}
				    }
					
					CheckButton = 2;
					String name = data.getJSONObject(0).getString("name");
					String img = data.getJSONObject(0).getString("thumbnail_img");
					String conditions = data.getJSONObject(0).getString("long_desc");
					link = data.getJSONObject(0).getString("next_url_1");
					// Saved for checkUpdateStart, which uses it to test the install and to launch
					// the app.
					Utility.savePreferences(getActivity(), "getidpackname", idpackname);
					imageLoader.DisplayImage(img, 0,logo_pic);
					txt_conditions.setText(Html.fromHtml(conditions));
					logo_name.setText(name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached when result is not "true" or the reply fails to parse, so the layout
		// appears with no event data filled in.
		lay_install.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
	}
	
	/**
	 * Saves the insert's retcode under getretcode, which checkUpdateStart needs to be non-empty
	 * before it sends any update. For a video event (CheckButton 1), a retcode such as "5"
	 * triggers a video insert for idx, while "0" stops there.
	 */
	private void callBackActionInsert() {
		apiRewardCenter
				.setCallBackRewardCenterActionInsert(new RewardCenterActionInsertListener() {

					@Override
					public void onSuccess(int requestCode, String response) {
						Log.d("Data", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject responeseObj = jsonObject
									.getJSONObject("response");
							String result = responeseObj.getString("result");
							if (result.equalsIgnoreCase("true")) {
								JSONArray data = jsonObject.getJSONArray("data");
								retCode = data.getJSONObject(0).getString("retcode");
								Utility.savePreferences(getActivity(),
										"getretcode", retCode);
								Utility.savePreferences(getActivity(),
										"evenId", evenId);
								Log.d("Data retCode : ", retCode);
								if (CheckButton == 1) {
									int intRetCode = Integer.parseInt(retCode);
									Log.d("Data retCode Vedeo: ", ": "+ intRetCode);
									if (intRetCode > 0) {
										cllBackActionInsert_Video();
										apiRewardCenter.getActionInsertVideo(idx);
									}
								}
								
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}
	
	private void callBackDetailList() {
		apiRewardCenter
				.setCallBackRewardCenterDetail(new RewardCenterDetailListener() {

					@Override
					public void onSuccess(int requestCode, String response) {
						setData(response);
						// For a video event, setData has just copied the same idx into both
						// values, so the check passes. For an install event, idx must have come
						// from the constructor to match.
						String savedEvenId=Utility.loadSavedPreferences(getActivity(), "evenId");	
						if(savedEvenId.equalsIgnoreCase(idx)){
						checkUpdateStart();
						}
					}

					@Override
					public void onFail(int requestCode, String msgError) {

					}
				});

	}
	/**
	 * Saves the video insert's retcode under getretcodeVideo; checkUpdateStart later sends it with
	 * getActionUpdateVideo.
	 */
	private void cllBackActionInsert_Video() {
		apiRewardCenter.setCallBackRewardCenterActionInsertVideo(new RewardCenterActionInsertVideoListener() {

					@Override
					public void onSuccess(int requestCode, String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONObject responeseObj = jsonObject
									.getJSONObject("response");
							String result = responeseObj.getString("result");
							if (result.equalsIgnoreCase("true")) {
								JSONArray data = jsonObject.getJSONArray("data");
								retCode = data.getJSONObject(0).getString("retcode");
								Utility.savePreferences(getActivity(),
										"getretcodeVideo", retCode);
								Log.d("Data retCode Video : ", retCode);
								
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}

					
					}
				});
	}

/**
 * Resumes work left from an earlier visit in two independent steps: it first switches the download
 * button to Open, then claims an opened install or reports a finished video.
 */
private void checkUpdateStart(){
	String startLinkInstallevenId=Utility.loadSavedPreferences(getActivity(), "startLinkInstallevenId");
	String retCode = Utility.loadSavedPreferences(getActivity(), "getretcode");
	String evenIds= Utility.loadSavedPreferences(getActivity(), "evenId");
	Utility.loadSavedPreferences(getActivity(), "evenType");
	final String idpackname = Utility.loadSavedPreferences(getActivity(), "getidpackname");
	String startLinkInstall=Utility.loadSavedPreferences(getActivity(), "startLinkInstall");
	// Open is offered only while the startLink marker for this same event is set and the package
	// is now installed. The new listener launches the app and clears the marker, so the switch is
	// not repeated on later loads.
	if(startLinkInstallevenId.equalsIgnoreCase(idx)){
		boolean appOpen=appInstalledOrNot(idpackname.trim());
		if(appOpen == true){
			if(startLinkInstall.equalsIgnoreCase("startLinkInstall")){
				bt_download.setText("Open");
				bt_download.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startOpenApp(idpackname.trim());
						Utility.removeSavedPreferences(getActivity(), "startLinkInstall");
					}
				});
			}
		}
	}
	
	// The insert listener sets getretcode and setData sets evenId, while the update listeners
	// clear both, so an empty value means there is no pending action.
	if(!retCode.isEmpty()&&!evenIds.isEmpty()){
		if (even_type.equalsIgnoreCase("3")) {
			
			if(!idpackname.isEmpty()){
				boolean appOpen=appInstalledOrNot(idpackname.trim());
				if (appOpen) {
					callActionUpdate();
					apiRewardCenter.getActionUpdate(retCode);
				}
			}
			
		}else if(even_type.equalsIgnoreCase("1")){
			// The DetechClass.classVideoView_open_back field gates the video update; it is nulled
			// right after the request so a reload does not report the same view twice.
			if(DetechClass.classVideoView_open_back!=null){
			String video_idx = Utility.loadSavedPreferences(getActivity(), "getretcodeVideo");
			Log.d(TAG, ""+video_idx);
				cllBackActionUpDate_Video();
				apiRewardCenter.getActionUpdateVideo(video_idx,FreeCoin.time_video);
				DetechClass.classVideoView_open_back=null;
			}
			
		}
		
	}
	
}

/**
 * Sends an action insert built from the saved evenId, evenType and interval_cnt rather than from
 * fields, then launches the package.
 */
private void startOpenApp(String packetname){
	DetechClass.classVideoView_open=getActivity();
	String idx=Utility.loadSavedPreferences(getActivity(), "evenId");
	String interval_cnt=Utility.loadSavedPreferences(getActivity(), "interval_cnt");
	String even_type=Utility.loadSavedPreferences(getActivity(), "evenType");
	callBackActionInsert();
	apiRewardCenter.getActionInsert(idx, even_type, interval_cnt);
	Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packetname);
	if (launchIntent != null)
		startActivity(launchIntent);
}

/**
 * On a true result, clears the pending-action keys so checkUpdateStart stops resuming, drops
 * DetechClass.classUpDate and shows the reward dialog.
 */
private void callActionUpdate() {
	apiRewardCenter.setCallBackRewardCenterActionUpDate(new RewardCenterActionUpDateListener() {
		
		@Override
		public void onSuccess(int requestCode, String Detail) {
			try {
				JSONObject jsonObject = new JSONObject(Detail);
				JSONObject responeseObj = jsonObject.getJSONObject("response");
				String result = responeseObj.getString("result");
				if (result.equalsIgnoreCase("true")) {
					Log.d("ActionUpdate", Detail);
					Utility.removeSavedPreferences(getActivity(),"getretcode");
					Utility.removeSavedPreferences(getActivity(),"evenId");
					Utility.removeSavedPreferences(getActivity(),"getidpackname");
					Log.d("ActionUpdate", "Success");
					DetechClass.classUpDate=null;
					showDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			
			}
		}
	});
}

/**
 * Clears the same keys as callActionUpdate on any success reply, without checking its result
 * field; a failure is only logged.
 */
private void cllBackActionUpDate_Video() {
	apiRewardCenter.setCallBackRewardCenterActionUpDateVideo(new RewardCenterActionUpDateVideoListener() {
		
		@Override
		public void onSuccess(int requestCode, String response) {
			Log.d(TAG, response);
		Utility.removeSavedPreferences(getActivity(),"getretcode");
		Utility.removeSavedPreferences(getActivity(),"evenId");
		Utility.removeSavedPreferences(getActivity(),"getidpackname");
			showDialog();
			
		}

		@Override
		public void onFail() {
			Log.d(TAG, "FMX2");
		}
	});
}

/**
 * The message comes from the static reward_display set by the latest setData; the OK button only
 * dismisses the dialog.
 */
private void showDialog(){
	new AlertDialog.Builder(getActivity())
	.setTitle("Reward Center")
    .setMessage("You get"+reward_display)
    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    })
    .show();
}
}
