package com.miverex.swaida.places.model;

/**
 * A kind of link a place offers (phone, web, facebook, ...), as the server's link_types rows give
 * it: type, display_name, package_name, web_url, package_url.
 */
public class LinkTypesClass {

	private String type;
	private String displayName;
	private String packageName;
	private String weburl;
	private String packageUrl;

	public LinkTypesClass(String type, String displayName, String packageName,
			String weburl, String packageUrl) {
		this.type = type;
		this.displayName = displayName;
		this.packageName = packageName;
		this.weburl = weburl;
		this.packageUrl = packageUrl;
	}

	public String getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getWeburl() {
		return weburl;
	}

	public String getPackageUrl() {
		return packageUrl;
	}
}
