package com.ad.view;

/**
 * A page given by url and title. For an HTML (playable) ad, url holds the markup itself and title
 * the base URL its relative links resolve against.
 */
public class PrivacyConfig {

	private String url;

	private String title;

	/**
	 * Both values are kept exactly as passed; neither is checked for null.
	 */
	public PrivacyConfig(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

}
