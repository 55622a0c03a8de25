/*
 * Holds one notification record as plain fields. The record is filled either all at once through
 * the twelve-argument constructor or field by field through setters. Apart from setDetails, no
 * member checks or changes its value. The constructor assigns fields directly, so the "N/A"
 * substitution in setDetails does not run when a record is built that way.
 */
package com.miverex.swaida.places.model;

import java.util.Date;
import java.util.List;

public class NotificationClass{
	
	private String details;
	private String notiTitle;
	private String lCode;
	private String thumbnailUrl;
	private String otherDetails;
	private String adImage;
	private String status;
	private List<String> images;
	private Date notiExpiryDate;
	private Date notiCreateDate;
	private String title;
	private int 	msgId;
	
	// the constructor
	public NotificationClass() {
	}
	
	// the constructor with parameters
	public NotificationClass(String name, String details, String thumbnailUrl, String adImage,String lCode,String status, String otherDetails,
			List<String> images,Date createDate, Date expiryDate,int msgId, String notiTitle) {

		// Arguments map by position, not by field order: the first parameter fills title, the last
		// fills notiTitle, and createDate comes before expiryDate, so callers must keep this
		// order.
		this.title = name;
		this.notiTitle = notiTitle;
		this.thumbnailUrl = thumbnailUrl;
		this.details = details;
		this.lCode = lCode;
		this.otherDetails = otherDetails;
		this.status = status;
		// The list reference is stored as given, so later changes the caller makes to that list
		// show through getImages.
		this.images = images;
		this.adImage = adImage;
		this.notiCreateDate = createDate;
		this.notiExpiryDate = expiryDate;
		this.msgId = msgId;
	}
	
	///////////////////////////////////////////// Getters - Setters //////////////////////////////////////////////

	public String getTitle() {
		return title;
	}

	public void setTitle(String name) {
		this.title = name;
	}
	
	public void setNotiTitle(String notiTitle){
		this.notiTitle = notiTitle;
	}
	
	public String getNotiTitle(){
		return notiTitle;
	}	

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getOtherDetails() {
		return otherDetails;
	}
	
	public void setOtherDetails(String otherDetails) {
		this.otherDetails = otherDetails;
	}

	public String getAdImage() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}
	
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		// An empty string is stored as "N/A", so setDetails("") makes getDetails() return "N/A". A
		// null argument throws NullPointerException, because isEmpty is called on it.
		if(details.isEmpty()){
			this.details = "N/A";
		}else{
			this.details = details;
		}
	}

	public String getLCode() {
		return lCode;
	}

	public void setLCode(String lCode) {
		this.lCode = lCode;
	}

	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public Date getNotiCreateDate() {
		return notiCreateDate;
	}

	public void setNotiCreateDate(Date notiCreateDate) {
		this.notiCreateDate = notiCreateDate;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getMsgId() {
		return msgId;
	}

}
