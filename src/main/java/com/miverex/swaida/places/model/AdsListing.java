/*
 * Holds one advertisement entry in memory: title, thumbnail and ad image URLs, details, a code,
 * status, extra details, an image list, a listing name, a video value, and create and expiry
 * dates. The full constructor fills every field except the two dates, which only their setters
 * set. The empty constructor leaves every field null so the setters can fill them one by one. Only
 * setDetails changes its input before storing it.
 */
package com.miverex.swaida.places.model;

import java.util.List;

public class AdsListing {

    private String title, thumbnailUrl,listingName;
    private String adImage,adCreateDate,adExpiryDate;
    private String details,lCode;
    private String otherDetails,status;
    private List<String> images;
    private String listingAdVideo;
    public AdsListing() {
    }

    /**
     * The name argument becomes title. details is stored as given, so an empty string stays empty
     * here, while setDetails would turn it into "N/A".
     */
    public AdsListing(String name,String details, String thumbnailUrl,
                   String adImage,  String lCode,
                           String status, String otherDetails,
                      List<String> images, String listingName,String listingAdVideo) {

        this.title = name;
        this.thumbnailUrl = thumbnailUrl;
        this.details = details;
        this.lCode = lCode;
        this.otherDetails = otherDetails;
        this.status = status;
        // The caller's list is stored by reference, so later changes to it show through getImages.
        this.images = images;
        this.adImage = adImage;
        this.listingName = listingName;
        this.listingAdVideo = listingAdVideo;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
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
        // An empty string is replaced by "N/A". A null argument throws at isEmpty and leaves the
        // field unchanged.
        if(details.isEmpty())
            this.details = "N/A";
        else
            this.details = details;
    }

    public String getLCode() {
        return this.lCode;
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

    public void setListingName(String listingName)
    {
        this.listingName=listingName;
    }
    public String getListingName()
    {
        return listingName;
    }

    /**
     * setAdVideo and getAdVideo read and write the listingAdVideo field.
     */
    public void setAdVideo(String listingAdVideo)
    {
        this.listingAdVideo=listingAdVideo;
    }
    public String getAdVideo()
    {
        return listingAdVideo;
    }

    public void setAdCreateDate(String adCreateDate)
    {
        this.adCreateDate=adCreateDate;
    }
    public String getAdCreateDate()
    {
        return adCreateDate;
    }
    public void setAdExpiryDate(String adExpiryDate)
    {
        this.adExpiryDate=adExpiryDate;
    }
    public String getAdExpiryDate()
    {
        return adExpiryDate;
    }

}
