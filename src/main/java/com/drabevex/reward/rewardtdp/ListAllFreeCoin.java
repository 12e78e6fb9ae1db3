/*
 * Feeds an expandable list of install-for-reward offers. Group keys come from newsType, and each
 * group's children are the ValueNews list stored under that key in newsCollections. Each child row
 * shows one offer and a button. The button's label is chosen from install state and reward_status,
 * and it also decides what a click does: open the download link, claim the reward through
 * RewardFuntion, or launch the app.
 */
package com.drabevex.reward.rewardtdp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevex.tdpsdk.R;
import com.drabevex.utility.ImageLoader;
import com.drabevex.utility.Utility;
import com.drabevex.variable.DetechClass;

import java.util.List;
import java.util.Map;

public class ListAllFreeCoin extends BaseExpandableListAdapter {

	/**
	 * Group keys in display order; getChild and getChildrenCount cast each newsCollections value
	 * to a List, so every key must map to one.
	 */
	private List newsType;
	private Map newsCollections;
	private Activity context;
	private ImageLoader imageLoader;
	private RewardFuntion rewardFuntion;
	public ListAllFreeCoin(Activity context, List newsType,
			Map newsCollections) {
		this.context = context;
		this.newsCollections = newsCollections;
		this.newsType = newsType;
		this.imageLoader = new ImageLoader(context);
		this.rewardFuntion=new RewardFuntion(context);
	}
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) newsCollections.get(newsType.get(groupPosition))).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Rows are recycled through the ViewHolder tag, so every call resets the button label and
	 * listener. Any exception is logged, and the view is returned bound only as far as the code
	 * got.
	 */
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		final ValueNews valueNews = (ValueNews) getChild(groupPosition, childPosition);
		LayoutInflater inflater = context.getLayoutInflater();
		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_freecoin, null);
			holder.picture_news = (ImageView) convertView.findViewById(R.id.banner_mobile_news_1);
			holder.txt_headline = (TextView) convertView.findViewById(R.id.txt_topic_news);
			holder.txt_detail = (TextView) convertView.findViewById(R.id.txt_detail_news);
			holder.txt_show_coin = (TextView) convertView.findViewById(R.id.show_coin);
			holder.install=(Button)convertView.findViewById(R.id.button_list_install);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
try {
	String	name=valueNews.getnameT();
	String	detail=valueNews.getdetail();
	// For example, a 40-character name becomes its first 25 characters plus "...", 28 in all;
	// detail is cut the same way at 30.
	if(name.length()>25){
		name = name.substring(0,25) + "...";
	}
	if(detail.length()>30){
		detail = detail.substring(0,30) + "...";
	}
	
	holder.txt_headline.setText("Install "+ name);
	holder.txt_detail.setText(detail);
	holder.txt_show_coin.setText("Earn "+valueNews.getReward_display());
	imageLoader.DisplayImage(valueNews.getthumbnail_img(), 0, holder.picture_news);
	boolean appOpen=appInstalledOrNot(valueNews.getpackage_name());
	// If the package is installed and allowappexists is "1", reward_status "1" gives GET REWARD
	// and any other status gives OPEN; otherwise the label is INSTALL whatever the status.
	if(appOpen==true&&valueNews.getAllowappexists().equalsIgnoreCase("1")){
		if(valueNews.getReward_status().equalsIgnoreCase("1")){
			setButtonReceive(holder.install);
		}else{
			setButtonOpen(holder.install);
		}
	}else{
		setButtonInstall(holder.install);
	}
	final String linkDownload=valueNews.getLinkdownload();
	holder.install.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on the label set above, so these strings must match the ones in the
			// setButton methods exactly.
			if(holder.install.getText().equals("INSTALL")){
				// reward_status "2" only reopens the link. Otherwise an action insert is sent and
				// idxCheck, evenType and getidpackname are saved before the user leaves for the
				// download.
				if(valueNews.getReward_status().equalsIgnoreCase("2")){
					startApp(linkDownload);
				}else{
					DetechClass.classUpDate=context;
					rewardFuntion.actionInsert(valueNews.idx, valueNews.getType(), valueNews.getInterval_cnt(), valueNews.getNewType());
					Utility.savePreferences(context, "idxCheck",valueNews.getidx());
					Utility.savePreferences(context, "evenType",valueNews.getevenType());
					Utility.savePreferences(context, "getidpackname",valueNews.getpackage_name());
					startApp(linkDownload);
				}
			}else if(holder.install.getText().equals("GET REWARD")){
				// Claims the reward for this package through RewardFuntion, passing 2 and null as
				// its other arguments.
				rewardFuntion.actionUpdate(valueNews.getpackage_name(), 2, null);
			}else if(holder.install.getText().equals("OPEN")){
				startOpenApp(valueNews.getpackage_name());
			}
		}
	});
} catch (Exception e) {
	Log.e("getChildView", String.valueOf(e));
}
		
		return convertView;
	}
	
	private void setButtonInstall(Button button){
		button.setText("INSTALL");
		button.setBackgroundColor(Color.parseColor("#00c3ec"));
	}
	
	private void setButtonReceive(Button button){
		button.setText("GET REWARD");
		button.setBackgroundColor(Color.parseColor("#0E72C7"));
	}
	
	private void setButtonOpen(Button button){
		button.setText("OPEN");
		button.setBackgroundColor(Color.parseColor("#78ed00"));
	}
	
	private void startOpenApp(String packetname){
		
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage( packetname );						
			if (launchIntent != null)
				context.startActivity(launchIntent);

		}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which turns into false.
	 */
	private boolean appInstalledOrNot(String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed= false;
		try {
				packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}
		return app_installed;
	}
	
	private void startApp(String url){
		Log.e("starApp",url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		context.startActivity(browserIntent);
	}

	public int getChildrenCount(int groupPosition) {
		return ((List) newsCollections.get(newsType.get(groupPosition))).size();
	}

	public Object getGroup(int groupPosition) {
		return newsType.get(groupPosition);
	}

	public int getGroupCount() {
		return newsType.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Inflates group_freecoin once and reuses it; the group key is not bound into the view.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_freecoin, null);
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Caches the row views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView picture_news;
		TextView txt_headline;
		Button install;
		TextView txt_detail;
		TextView txt_news_group;
		TextView txt_show_coin;
		
	}

}
