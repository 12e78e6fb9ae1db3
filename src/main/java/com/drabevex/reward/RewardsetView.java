package com.drabevex.reward;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevex.tdpsdk.R;
import com.drabevex.utility.Utility;

/** Reward center views: the ad buttons answer ("1") only once the ads network is shown ready. */
public class RewardsetView {
	public static String onClickAds, onClickVideo, onClickInstall;
	private final Activity activity;
	private TextView txtAds, txtVideo, txtInstall;
	private Button btnAds, btnVideo, btnInstall;
	private LinearLayout slotAds, slotVideo, slotInstall;

	public RewardsetView(Activity activity) {
		this.activity = activity;
	}

	public void setParameterView(TextView ads, TextView video, TextView install) {
		txtAds = ads; txtVideo = video; txtInstall = install;
	}

	public void setParameterViewDisplay(Button ads, Button video, Button install) {
		btnAds = ads; btnVideo = video; btnInstall = install;
	}

	public void setSlot(ImageView slot1, ImageView video, ImageView install, LinearLayout slot4, LinearLayout slot5, LinearLayout slot6) {
		slotAds = slot4; slotVideo = slot5; slotInstall = slot6;
	}

	/** Until the ads network starts, its buttons do nothing. */
	public void startAdsNetWork() {
		onClickAds = onClickVideo = onClickInstall = "0";
		txtAds.setText(R.string.reward_waiting);
		txtVideo.setText(R.string.reward_waiting);
		txtInstall.setText(R.string.reward_waiting);
	}

	public void showRewardDisplay() {
		onClickAds = onClickVideo = onClickInstall = "1";
		txtAds.setText(R.string.reward_ads);
		txtVideo.setText(R.string.reward_video);
		txtInstall.setText(R.string.reward_install);
		for (View slot : new View[] { slotAds, slotVideo, slotInstall, btnAds, btnVideo, btnInstall }) slot.setVisibility(View.VISIBLE);
	}

	/** The tutorial picture over the reward list; a tap on it hides it, and the reward center no longer shows it by itself. */
	public void showTutorial() {
		final View tutorial = activity.findViewById(R.id.imageView_tutorail_picture);
		tutorial.setVisibility(View.VISIBLE);
		tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tutorial.setVisibility(View.GONE);
				Utility.savePreferences(activity, "showTutorial", "showTutorial");
			}
		});
	}
}
