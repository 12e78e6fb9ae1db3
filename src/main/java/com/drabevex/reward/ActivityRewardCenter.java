/*
 * Runs a portrait-only reward screen where the user earns coins by tapping an ad, watching a video
 * or installing an app through a Chartboost wrapper. onCreate builds the views, RewardsetView,
 * ApiAdsNetwork, the wrapper and ApiFunction. onStart asks ApiAdsNetwork for the ad network app
 * id, and Chartboost is initialised and the reward display shown only when that reports true. An
 * offer click whose RewardsetView flag is "1" sets a pending flag and requests the user's IP. The
 * IP reply arrives in CallBack, and initialChartBoost then fires each pending offer with its tag.
 * Lifecycle calls are forwarded to the wrapper, and the static DetechClass.classVideoView marks an
 * open video fragment.
 */
package com.drabevex.reward;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Model.CBError;
import com.drabevex.api.ApiFunction;
import com.drabevex.api.reward.ApiAdsNetwork;
import com.drabevex.callback.CallBackAppIDAdsNetWork;
import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.reward.rewardtdp.FreeCoin;
import com.drabevex.reward.rewardtdp.VideoView_FreeCoin;
import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

public class ActivityRewardCenter  extends Activity implements View.OnClickListener{
	//SDK Chart Boost
	public	static 	ChartBoost 	chartBoost;
	/**
	 * Public static so other classes can reach it. Each onCreate replaces it with this activity's
	 * view.
	 */
	public 	static LinearLayout progressBar;
	private String TAG="<---------------RewardCenter------------------>";
	private ImageView  btn_tdp_video,btn_tdp_install,slot1,imageview_tutorail; 
	private LinearLayout  scrollView,slot4,slot5,slot6;
	private Button    btn_ads,btn_video,btn_install;
	//Declare TextView
	private TextView txt_reward_ads,txt_reward_video,txt_reward_install;
	private RewardsetView rewardsetView; 
	/**
	 * ads_id is fixed at "1" in every customId call. ipAdrees stays null until the first IP reply
	 * reaches getIP.
	 */
	private String ads_id="1",ipAdrees; 
	private ApiFunction apiFunction=null;
	/**
	 * Each flag is 0 or 1 and marks an offer waiting for the IP lookup. They are independent, so
	 * several can be pending at once.
	 */
	private int pendingButtonClick=0,pendingVideoClick=0,pendingInstallClick=0;
	private ApiAdsNetwork apiAdsNetwork=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	   setContentView(R.layout.activity_ad);
	   widget();
	   listener();
	   SetActionBar();
	   rewardsetView=new RewardsetView(this); 
	   apiAdsNetwork=new ApiAdsNetwork(this);
	   chartBoost=new ChartBoost(this);
	   // The inner CallBack is what routes ApiFunction replies, including the IP address, back
	   // into getIP.
	   apiFunction=new ApiFunction(new CallBack(),this);
	   // This must run after widget() and after rewardsetView is built, because it hands the
	   // looked-up views to rewardsetView.
	   AdsNetwork();
	   showTutorial();
	}
	
	
	//Tutorial 
	private void showTutorial(){
	   //Detect Tutorial	
		String showTutorial=Utility.loadSavedPreferences(this,"showTutorial");
		// An empty saved value shows the tutorial. This method never writes the key, so it does
		// not stop the tutorial from showing again.
		if(showTutorial.isEmpty()){
			rewardsetView.showTutorial();
		}
		
	}
	
	
			//Start ChartBoost once the ads network app id is loaded
			private void reSultGetAppIdAdsNetwork(){
				// A false reply does nothing, leaving Chartboost uninitialised and the reward
				// display not shown by this path.
				apiAdsNetwork.setCallBackAppIDAdsNetWork(new CallBackAppIDAdsNetWork() {
					@Override
					public void onResponse(boolean data) {
						
						if(data){
							startChartBoost();
						}
						
					}
				});
			}
	
	private void startChartBoost(){
		// The listener is set before initialisation so the earliest Chartboost events reach it.
		callBackChartBoost();//Set Listener ChartBoost
		chartBoost.initialChartBoost();
		rewardsetView.showRewardDisplay();
        // The activity's own onStart and onResume do not forward these calls, so they are sent
        // right after initialisation.
        setOnStartAndReSume();
	}
	
	private void setOnStartAndReSume(){
		 chartBoost.onStart();
	     chartBoost.onResume();
	}
	
	@SuppressWarnings("deprecation")
	private void SetActionBar(){
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		 ActionBar actionBar = getActionBar();
		 actionBar.hide();
		
	}
	
	/**
	 * Passes the looked-up views to rewardsetView first; startAdsNetWork runs last, once all of
	 * them are set.
	 */
	public void AdsNetwork() {
		rewardsetView.setParameterView(txt_reward_ads,txt_reward_video,txt_reward_install);	
		rewardsetView.setParameterViewDisplay(btn_ads,btn_video,btn_install);
    	rewardsetView.setSlot(slot1,btn_tdp_video,btn_tdp_install,slot4,slot5,slot6);
		rewardsetView.startAdsNetWork();
	}
	
	private void widget(){
		progressBar=(LinearLayout) findViewById(R.id.progressBar1);//Progressbar
		btn_tdp_install=(ImageView) findViewById(R.id.view_install_tdp);  
		btn_tdp_video=(ImageView) findViewById(R.id.view_vidio_tdp);   
		//Button
		btn_video=(Button) findViewById(R.id.btn_video);  
		btn_install=(Button) findViewById(R.id.btn_install);    
		btn_ads=(Button) findViewById(R.id.btn_chatboot_ads);  
		txt_reward_ads=(TextView) findViewById(R.id.textView_coin_ads);
		txt_reward_video=(TextView)findViewById(R.id.textView_coin_video);
		txt_reward_install=(TextView)findViewById(R.id.textView_coin_install);
		slot1=(ImageView)findViewById(R.id.imageView_slot1);
		scrollView=(LinearLayout)findViewById(R.id.all_reward);
		slot4=(LinearLayout)findViewById(R.id.touchearn);
		slot5=(LinearLayout)findViewById(R.id.watchearn);
		slot6=(LinearLayout)findViewById(R.id.installrun);
		imageview_tutorail=(ImageView)findViewById(R.id.imageView_tutorail);
	}
	
	private void listener(){
		btn_video.setOnClickListener(this);
		btn_install.setOnClickListener(this);
		btn_ads.setOnClickListener(this);
		imageview_tutorail.setOnClickListener(this);
	}
	
	public void view_video(View view){
		startVideo();
	}
	

	/**
	 * Opens FreeCoin with the extra keys=install.
	 */
	public void view_install(View view){
		startIntent("keys", "install", FreeCoin.class);
	}

	//Video View
	private void startVideo(){
		
		// Hides the offer list and progress bar so the fragment container can be seen. onRestart
		// and onBackPressed show them again.
		scrollView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		VideoView_FreeCoin  fragInfo=new VideoView_FreeCoin();
		FragmentTransaction transaction=getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container23, fragInfo);
		// Adding to the back stack lets the back key pop the video fragment instead of closing the
		// activity.
		transaction.addToBackStack(null);
		transaction.commit();
		
	}
	
	private void startIntent(String key,String value,Class<?> nameclass){
	Intent start=new Intent(this,nameclass);
	  start.putExtra(key, value);
	  startActivity(start);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Runs on every click, including the tutorial image, before the click is dispatched.
		showDialogTutorial();
		
		if(id==R.id.btn_chatboot_ads){
			onLoadButtonClick();
		}	
		
		else if(id==R.id.btn_video){
			onLoadVideoClick();
		}	
		
		else if(id==R.id.btn_install){
			onMoreButtonClick();
		}
		
		else if(id==R.id.imageView_tutorail){
			rewardsetView.showTutorial();
		}
		
		
	}
	
	//Dialog
	private void showDialogTutorial(){
	   //Detect Tutorial	
		String show=Utility.loadSavedPreferences(this,"alertReward");
		// Only the first click finds the key empty. Saving it before showing the dialog keeps the
		// dialog from appearing again.
		if(show.isEmpty()){
			Utility.savePreferences(this,"alertReward","alertReward");
			Utility.showDialog(this,"ท่านจะได้รับ Free Coin ภายใน\n 24 ชั่วโมง หลังจากที่ร่วม\nกิจกรรม", "Reward Center", "");
		}
		
	}
	
		
	//Get IP
	private void getIP(String respone){
		ipAdrees=apiFunction.getUserIP(respone);
		initialChartBoost();
	}
	
	//Initial Chart Boost
	private void initialChartBoost(){
		// Example: tapping the ad then the video before the reply leaves both flags at 1. One IP
		// reply then fires both with the same IP, tagged "4" and then "1", and clears both flags.
		if(pendingButtonClick==1){
			chartBoost.customId(ipAdrees,"4", ads_id);
			chartBoost.onLoadButtonClick();
			pendingButtonClick=0;
		}
		
		if(pendingVideoClick==1){
			chartBoost.customId(ipAdrees,"1", ads_id);
			chartBoost.onLoadVideoClick();
			pendingVideoClick=0;
		}
		
		if(pendingInstallClick==1){
			chartBoost.customId(ipAdrees,"3",ads_id);
			chartBoost.onMoreButtonClick();
			pendingInstallClick=0;
		}
		
	}
	
	//Load Ads Click
	public void onLoadButtonClick() {
		// A null flag or any value other than "1" ignores the click, and no IP request is made.
		if(RewardsetView.onClickAds!=null&&RewardsetView.onClickAds.equalsIgnoreCase("1")){
			// Each offer saves its own preference key holding the same number it later passes as
			// the customId tag: "clickads" 4, "clicVideo" 1, "clickMorApp" 3.
			Utility.savePreferences(ActivityRewardCenter.this, "clickads","4");
			pendingButtonClick=1;
    		apiFunction.getIPAddress();
        }
    }
	
	public void onLoadVideoClick() {
		if(RewardsetView.onClickVideo!=null&&RewardsetView.onClickVideo.equalsIgnoreCase("1")){
			Utility.savePreferences(ActivityRewardCenter.this, "clicVideo","1");
			pendingVideoClick=1;
    		apiFunction.getIPAddress();
		}
    }
    
    public void onMoreButtonClick() {
    	if(RewardsetView.onClickInstall!=null&&RewardsetView.onClickInstall.equalsIgnoreCase("1")){
    		Utility.savePreferences(ActivityRewardCenter.this, "clickMorApp","3");
    		pendingInstallClick=1;
    		apiFunction.getIPAddress();
    	}
    }
	
	//---------------------------- LifeCycle-----------------------------------------------------------------//
	  @Override
	  protected void onStart() {
		super.onStart();
		// This runs on every start, so after returning from another activity the app id is fetched
		// again and startChartBoost can run once more, on top of the forwarding already done in
		// onRestart.
		reSultGetAppIdAdsNetwork();
		apiAdsNetwork.getAppIDADSNetWork();
	  }
	
	  @Override
	  protected void onStop() {
	    super.onStop();
	    chartBoost.onStop();
	  }
	
	  @Override
	  protected void onPause() {
	    super.onPause();
	    chartBoost.onPause();
	  }
	  
	  @Override
	  protected void onRestart() {
		super.onRestart();
		setOnStartAndReSume();
		
		//Detect Close View
		if(DetechClass.classVideoView!=null){
			SetActionBar();
			scrollView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			DetechClass.classVideoView=null;
		}
		
	  }
	  
	  @Override
		protected void onResume() {
			super.onResume();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  }

	  @Override
	  public void onBackPressed() {
	    // The default back handling runs only when the wrapper reports it did not handle the
	    // press.
	    if (!chartBoost.onBackPressed()) {
        
	    super.onBackPressed();
	    //Detect Close View
		if(DetechClass.classVideoView!=null){
			SetActionBar();
			scrollView.setVisibility(View.VISIBLE);
			DetechClass.classVideoView=null;
		}
		
	    }
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    chartBoost.onDestroy();
	  }
	  
	 //---------CallBack Chartboots---------------------------------// 
	  private void callBackChartBoost(){
		  
		  chartBoost.setCallBackChartBoost(new CallBackChartBoost() {
				
				@Override
				public void willDisplayVideo(String location) {
					Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
					
				}
				
				@Override
				public boolean shouldRequestMoreApps(String location) {
					Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location == null ? "null" : location));
					return true;
				}
				
				@Override
				public boolean shouldRequestInterstitial(String location) {
					// Every should* callback returns true, letting each request and display go
					// ahead.
					Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
					return true;
				}
				
				@Override
				public boolean shouldDisplayRewardedVideo(String location) {
					Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
					return true;
				}
				
				@Override
				public boolean shouldDisplayMoreApps(String location) {
					Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location == null ? "null" : location));
					return true;
				}
				
				@Override
				public boolean shouldDisplayInterstitial(String location) {
					Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
					return true;
				}
				
				@Override
				public void didFailToRecordClick(String uri, CBError.CBClickError error) {
					Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name());
					
				}
				
				@Override
				public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
					Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location == null ? "null" : location), error.name()));
					// Only the three load-failure callbacks give the user feedback; the others
					// just log.
					Toast.makeText(getApplicationContext(), "No Video", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
					Log.i(TAG, "DID FAIL TO LOAD MORE APPS " + (location == null ? "null" : location) + " Error: " +  error.name());
					Toast.makeText(getApplicationContext(), "No More Apps", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
					Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
					Toast.makeText(getApplicationContext(), "No Interstitial", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public void didDisplayRewardedVideo(String location) {
					Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
					
				}
				
				@Override
				public void didDisplayMoreApps(String location) {
					Log.i(TAG, "DID DISPLAY MORE APPS: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didDisplayInterstitial(String location) {
					Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didDismissRewardedVideo(String location) {
					Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
					
				}
				
				@Override
				public void didDismissMoreApps(String location) {
					Log.i(TAG, "DID DISMISS MORE APPS " + (location == null ? "null" : location));
					
				}

				@Override
				public void didDismissInterstitial(String location) {
					Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
					
				}
				
				// Closing a rewarded video refreshes the reward display.
				@Override
				public void didCloseRewardedVideo(String location) {
					//show Reward Display
					rewardsetView.showRewardDisplay();
					Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
					
				}
				
				@Override
				public void didCloseMoreApps(String location) {
					Log.i(TAG, "DID CLOSE MORE APPS: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didCloseInterstitial(String location) {
					Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didClickRewardedVideo(String location) {
					Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
					
				}
				
				@Override
				public void didClickMoreApps(String location) {
					Log.i(TAG, "DID CLICK MORE APPS: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didClickInterstitial(String location) {
					Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didCompleteRewardedVideo(String location, int reward) {
					// The reward amount is only logged here and is not credited by this activity.
					Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
					
				}
				
				@Override
				public void didCacheRewardedVideo(String location) {
					Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
					
				}
				
				@Override
				public void didCacheMoreApps(String location) {
					Log.i(TAG, "DID CACHE MORE APPS: " + (location == null ? "null" : location));
					
				}
				
				@Override
				public void didCacheInterstitial(String location) {
					Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
					
				}
				});
		  
	 }
  
 
	 //---------- CallBack ApIConnectoin--------------------------------------------------------//
	 private class CallBack implements OnConnectAPIListener{

		@Override
		public void onSuccess(int RequestCode, String respone) {
			// Only the IP address request is handled, and its body goes to getIP; other codes are
			// ignored.
			if(RequestCode==ApiFunction.REQUEST_IP_ADDRESS){
				getIP(respone);
			}
			
		}

		@Override
		public void onFail(int requestCode, String msgError) {
			// On a failed request the pending flags stay set, so the next successful IP reply also
			// fires those earlier offers.
			Log.d(TAG,"onFail : " + msgError+ "  requestCode : "+requestCode);
            Toast.makeText(getApplicationContext(),msgError, Toast.LENGTH_SHORT).show();
			
		}
		 
	 }
	 
	 
}
