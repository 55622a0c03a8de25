/*
 * Describes one listing shown in a grid: code, title, parent category name and id, price, photo
 * and offer count. The constructor routes every argument through its setter, so logic later added
 * to a setter also runs at construction.
 */
package com.miverex.swaida.places.model;

public class gridViewitemsDetails {
	
	private String listingTitle;
	private String listingCode;
	private String parentCat;
	private String price;
	private String photo;
	private int offersCount;
	private int parentid;
	
	public gridViewitemsDetails(String listingCode,String listingTitle, String details, String parent, int parentID, String photo, int offersCount){
		setListingCode(listingCode);
		// The second argument is stored as listingTitle through setName and read back through
		// getTitle.
		setName(listingTitle);
		// The third parameter, named details, is what fills price, so getPrice returns whatever
		// the caller passed in that position.
		setPrice(details);
		setParentCat(parent);
		setPhoto(photo);
		setParentid(parentID);
		setOffersCount(offersCount);
	}

	public String getTitle() {
		return listingTitle;
	}

	public void setName(String listingTitle) {
		this.listingTitle = listingTitle;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getParentCat() {
		return parentCat;
	}

	public void setParentCat(String parentCat) {
		this.parentCat = parentCat;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getListingCode() {
		return listingCode;
	}

	public void setListingCode(String listingCode) {
		this.listingCode = listingCode;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getOffersCount() {
		return offersCount;
	}

	public void setOffersCount(int offersCount) {
		this.offersCount = offersCount;
	}
	
}
