package com.miverex.swaida.places.model;

/**
 * One row of the category, street or building lists: the name and the code of its city.
 */
public class CatListing {

	private String category;
	private String cityCode;

	public CatListing() {
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
