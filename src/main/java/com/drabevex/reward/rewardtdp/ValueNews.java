/*
 * Holds one row of the free-coin list as text fields, filled once through the constructor and read
 * only through the getters.
 */
package com.drabevex.reward.rewardtdp;

/** One free-coin event of the reward list. */
public class ValueNews {
	/**
	 * The fields are package-private, so classes in this package can read them directly as well as
	 * through the getters.
	 */
	String newType, newTypeName, idx, name, detail, thumbnail_img, reward_display, linkDownload, package_name, interval_cnt, evenType, reward_status, allowappexists;

	/**
	 * All thirteen parameters are Strings and are positional, so swapping two arguments compiles
	 * and silently mixes up fields.
	 */
	public ValueNews(String newType, String newTypeName, String idx, String name, String detail, String thumbnail_img, String reward_display,
			String linkDownload, String package_name, String interval_cnt, String evenType, String reward_status, String allowappexists) {
		this.newType = newType; this.newTypeName = newTypeName; this.idx = idx; this.name = name; this.detail = detail;
		this.thumbnail_img = thumbnail_img; this.reward_display = reward_display; this.linkDownload = linkDownload;
		this.package_name = package_name; this.interval_cnt = interval_cnt; this.evenType = evenType;
		this.reward_status = reward_status; this.allowappexists = allowappexists;
	}

	public String getNewType() { return newType; }
	/**
	 * getType and getevenType both return evenType.
	 */
	public String getType() { return evenType; }
	public String getidx() { return idx; }
	public String getnameT() { return name; }
	public String getdetail() { return detail; }
	public String getthumbnail_img() { return thumbnail_img; }
	public String getReward_display() { return reward_display; }
	public String getLinkdownload() { return linkDownload; }
	public String getpackage_name() { return package_name; }
	public String getInterval_cnt() { return interval_cnt; }
	public String getevenType() { return evenType; }
	public String getReward_status() { return reward_status; }
	public String getAllowappexists() { return allowappexists; }
}
