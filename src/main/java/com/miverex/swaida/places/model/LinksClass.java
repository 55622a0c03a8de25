package com.miverex.swaida.places.model;

/**
 * One link of a place, as the server's links rows give it: type, display_name, page_id,
 * acc_web_url. details is the text shown with it ("" when there is none).
 */
public class LinksClass {

	private String type;
	private String displayName;
	private String pageId;
	private String accWebUrl;
	private String details;

	public LinksClass(String type, String displayName, String pageId,
			String accWebUrl, String details) {
		this.type = type;
		this.displayName = displayName;
		this.pageId = pageId;
		this.accWebUrl = accWebUrl;
		this.details = details;
	}

	public String getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPageId() {
		return pageId;
	}

	public String getAccWebUrl() {
		return accWebUrl;
	}

	public String getDetails() {
		return details;
	}
}
