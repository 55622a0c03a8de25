/*
 * Holds one entry's title, thumbnail and ad image URLs, details, a code, status, extra details and
 * an image list. The fields are filled either by the full constructor or one setter at a time, and
 * only setDetails changes its input.
 */
package com.miverex.swaida.places.model;

import java.util.List;

public class AppInfoListing {

    private String title, thumbnailUrl;
    private String adImage;
    private String details,lCode;
    private String otherDetails,status;
    private List<String> images;
    public AppInfoListing() {
    }

    /**
     * Values are stored unchanged, so an empty details string stays empty here instead of becoming
     * "N/A" as it would through setDetails.
     */
    public AppInfoListing(String name,String details, String thumbnailUrl,
                   String adImage,  String lCode,
                           String status, String otherDetails,
                      List<String> images) {

        this.title = name;
        this.thumbnailUrl = thumbnailUrl;
        this.details = details;
        this.lCode = lCode;
        this.otherDetails = otherDetails;
        this.status = status;
        // The list is kept by reference, not copied, so the caller's later changes show through
        // getImages.
        this.images = images;
        this.adImage = adImage;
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
        // Empty input becomes "N/A". Null input throws at isEmpty before anything is assigned.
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
}
