package com.drabevex.variable;

/** One banner page: its picture, and what a tap opens (an app id for type "App", else a link). */
public class Banner {
	private final String image;
	private final String bannerType;
	private final String appID;
	private final String link;

	public Banner(String image, String bannerType, String appID, String link) {
		this.image = image;
		this.bannerType = bannerType;
		this.appID = appID;
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public String getBannerType() {
		return bannerType;
	}

	public String getAppID() {
		return appID;
	}

	public String getLink() {
		return link;
	}
}
