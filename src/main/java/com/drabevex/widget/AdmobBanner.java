/*
 * Supplies a ViewPager with one page per Banner in the list given to the constructor. Each page
 * inflates a layout, loads the banner's image through ImageLoader with a default drawable, and
 * reacts to taps. A tap on a banner whose type is "App" only shows its app ID. Any other banner
 * goes through OpenLinkBanner, which appends a pipe-separated, MD5-signed parameter built from
 * TDPGlobal values, the device ID and a timestamp, then opens the result with an ACTION_VIEW
 * intent.
 */
package com.drabevex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabevex.tdpsdk.R;
import com.drabevex.utility.ImageLoader;
import com.drabevex.utility.Utility;
import com.drabevex.variable.Banner;
import com.drabevex.variable.TDPGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class AdmobBanner extends PagerAdapter {

	static String newUrl = "";

	final public String USN = "0";
	final public String GGAppID = "45";
	final public String HashKey = "YOUR_HASH_KEY";

	/**
	 * Timestamp pattern for the signed parameter: fourteen digits from year down to second, in the
	 * device's default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat sdf_UnixTimeStamp = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	public String paramA = "?param=";
	public String paramB = "&param=";

	private LayoutInflater inflater;
	private List<Banner> list_banner;
	private Context mContext;
	private ImageLoader loader;

	public AdmobBanner() {
	}

	/**
	 * This is the constructor callers need, because getCount, instantiateItem and OpenLinkBanner
	 * all read the list, context or loader set here.
	 */
	public AdmobBanner(Context mContext, List<Banner> list_banner) {
		this.mContext = mContext;
		this.list_banner = list_banner;
		loader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return list_banner.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so
	 * edits to the list become visible.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner banner = list_banner.get(position);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.admob_banner, container,
				false);
		ImageView picture = (ImageView) view
				.findViewById(R.id.banner_picture);
		loader.DisplayImage(banner.getImage(), R.drawable.default_banner,
				picture);

		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comparison ignores case, so "app" and "APP" also take this branch.
				if (banner.getBannerType().equalsIgnoreCase("App")) {
					Utility.ShowMsg(mContext, "AppID : " + banner.getAppID());
				} else {
					OpenLinkBanner(banner.getLink());
				}

			}
		});

		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * Returns the URL it tried to open, even when starting the activity throws. Returns an empty
	 * string when link is null or empty. Errors are logged, not rethrown.
	 */
	public String OpenLinkBanner(String link) {
		String openURL = "";
		try {
			if (link != null && !link.isEmpty()) {
				String deviceID = Utility.getDeviceID(mContext);
				String sUnixTimeStamp = sdf_UnixTimeStamp.format(new Date());
				// The hash input is UID|deviceID|APP_ID|timestamp|SECRET_KEY. parameter sends the
				// same first four fields with the hash in place of the key, so the field order
				// must match on the receiving side.
				String md5 = Utility.md5(TDPGlobal.UID + "|" + deviceID + "|"
						+ TDPGlobal.APP_ID + "|" + sUnixTimeStamp + "|"
						+ TDPGlobal.SECRET_KEY);
				String parameter = TDPGlobal.UID + "|" + deviceID + "|"
						+ TDPGlobal.APP_ID + "|" + sUnixTimeStamp + "|" + md5;
				// links that already carry a query string get "&param=", others "?param="
				int queryStart = link.indexOf("?");
				if (queryStart > 0) {
					openURL = link + paramB + parameter;
				} else {
					openURL = link + paramA + parameter;
				}
				Log.e("ListPageBaneer11", "URL Campaign : " + openURL);
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(openURL)));
			}
		} catch (Exception ex) {
			Log.e("ListPageBaneer11", String.valueOf(ex));
		}
		return openURL;
	}

	public void getUnixTime(String strBody) {
	}

}
