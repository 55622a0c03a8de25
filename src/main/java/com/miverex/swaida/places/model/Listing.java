/*
 * Holds one place entry in memory: names and image URLs, address, contact numbers, web and social
 * links, a map position with a default position and zoom levels, rating, counts, services, link
 * types and links, branches and a city code. The long constructor copies each argument into its
 * field and leaves only streetName and buildingName for their setters; it applies none of the
 * setters' substitutions. A few getters derive values: getSponsored turns the stored int into a
 * flag, and getDistance formats the stored kilometre value as text. The two LatLng objects are
 * kept apart from the plain coordinate fields and are rebuilt from them only when their setters
 * run.
 */
package com.miverex.swaida.places.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Listing {

    private String title, thumbnailUrl, address, category;
    private String coverImageUrl, listing_url, listing_facebook,listing_facebook_userId ;
    private String listing_service[] ;
    private String listing_instagram,listing_linkedin ,listing_twitter,fax;
    private String listing_email,mobile,phone;
    /**
     * The plain coordinates and the LatLng objects below are separate values, so changing one pair
     * does not update the other.
     */
    private double latitude, longitude, defaultLatitude, defaultLongitude;
    private LatLng latlng, defaultLatlng;
    /**
     * sponsored is stored as an int; getSponsored reads any value above zero as true.
     */
    private int year ,defaultZoomLevel,zoomLevel,sponsored;
    private double rating;
    private ArrayList<String> genre;
    private String details, lCode, lCodeMain;
    private String status, link;
    /**
     * These counts are held as doubles, and their setters and getters pass them through unchanged.
     */
    private double offerCount,productCount,notisCount;
    private List<LinkTypesClass> linkTypes;
    List<LinksClass> links;
    private List<String>  images;

    /**
     * Kilometres, as read by getDistance.
     */
    private double distance;
    private JSONArray branchesList;
    private String listingViews,streetName,buildingName;
    private double couponCount;
    private String cityCode ;

    public Listing() {
    }

    public Listing(String name, String thumbnailUrl, String coverImageUrl,
                   String address, String phone, String mobile,
                   Double latitude, Double longitude, String listing_url,
                           String listing_email,String listing_facebook,
                   String category, String details, String lCode,
                   int year, double rating, ArrayList<String> genre, String status,String link,
                   double distance, double offerCount, LatLng latlng,
                   double defaultLatitude, double defaultLongitude, LatLng defaultLatlng,
                   int zoomLevel,int defaultZoomLevel,int sponsored, List<String> images,String listing_facebook_userId,
                   String fax ,String listing_instagram ,String listing_linkedin ,String listing_twitter ,String listing_service[],
                   List<LinkTypesClass> linkTypes,List<LinksClass> links, String lCodeMain,JSONArray branchesList,
                   double productCount ,String listingViews,double notisCount,double couponCount,String cityCode ) {
        super();
        this.title = name;
        this.thumbnailUrl = thumbnailUrl;
        this.coverImageUrl = coverImageUrl;
        this.year = year;
        this.rating = rating;
        this.genre = genre;
        this.address = address;
        this.details = details;
        this.lCode = lCode;
        this.lCodeMain=lCodeMain;
        this.mobile = mobile;
        this.phone = phone;
        this.fax = fax;
        this.category = category;
        this.listing_email = listing_email;
        this.listing_facebook = listing_facebook;
        this.listing_facebook_userId = listing_facebook_userId;
        this.listing_instagram = listing_instagram;
        this.listing_linkedin = listing_linkedin;
        this.listing_twitter = listing_twitter;
        this.listing_service=listing_service;
        this.listing_url = listing_url;
        // latitude and longitude arrive as Double and are unboxed into double fields here, so a
        // null for either throws.
        this.latitude = latitude;
        this.longitude = longitude;
        this.status = status;
        this.link= link;
        this.offerCount = offerCount;
        this.productCount=productCount;
        this.notisCount=notisCount;
        // The LatLng is kept as passed and is not checked against the latitude and longitude
        // arguments.
        this.latlng = latlng;
        this.defaultLatitude = defaultLatitude;
        this.defaultLongitude = defaultLongitude;
        this.defaultLatlng = defaultLatlng;
        this.defaultZoomLevel = defaultZoomLevel;
        this.zoomLevel = zoomLevel;
        this.sponsored = sponsored;
        this.images = images;
        this.distance = distance;
        this.linkTypes=linkTypes;
        this.links=links;
        this.branchesList=branchesList;
        this.listingViews=listingViews;
        this.couponCount=couponCount;
        this.cityCode=cityCode;
    }


    /**
     * getTypes and setTypes read and write the linkTypes field.
     */
    public List<LinkTypesClass> getTypes() {
        return linkTypes;
    }
    public void setTypes(List<LinkTypesClass> linkTypes) {
        this.linkTypes=linkTypes;
    }

    public List<LinksClass> getLinks() {
        return links;
    }
    public void setLinks(List<LinksClass> links) {
        this.links=links;
    }


    public LatLng getLatLng() {
        return latlng;
    }

    public void setLatLng(Double latitude, Double longitude) {
        // The point is built from the latitude and longitude fields as they stand, so setLatitude
        // and setLongitude must run first for new values to appear.
        this.latlng = new LatLng(this.getLatitude(), this.getLongitude());
    }

    public LatLng getDefaultLatLng() {
        return defaultLatlng;
    }

    public void setDefaultLatLng(Double latitude, Double longitude) {
        // Built from the stored default coordinates in the same way, so set those fields before
        // calling this.
        this.defaultLatlng = new LatLng(this.getDefaultLatitude(), this.getDefaultLongitude());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public ArrayList<String> getGenre() {
        return genre;
    }

    public void setGenre(ArrayList<String> genre) {
        this.genre = genre;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return listing_email;
    }

    public void setEmail(String listing_email) {
        // The argument is stored before the check, so an empty string ends as "N/A". A null
        // argument is stored and then throws at isEmpty.
        this.listing_email = listing_email;
        if(listing_email.isEmpty())
            this.listing_email = "N/A";
    }

    public String getWebUrl() {
        return listing_url;
    }

    public void setWebUrl(String listing_url) {
        // Follows the same rule as setEmail: empty becomes "N/A", and null is stored and then
        // throws.
        this.listing_url = listing_url;
        if(listing_url.isEmpty())
            this.listing_url="N/A";
    }
    public String getFaceBook() {
        return listing_facebook;
    }

    public void setFaceBook(String listing_facebook) {
        this.listing_facebook = listing_facebook;
        if(listing_facebook.isEmpty())
            this.listing_facebook="N/A";
    }

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }
    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Empty becomes "N/A", unlike setPhone and setFax, which store any value as given.
        if(mobile.isEmpty())
            this.mobile="N/A";

    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        // Here the check comes before the store, so a null argument throws and leaves the old
        // details in place.
        if(details.isEmpty())
            this.details="N/A";
        else
            this.details = details;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    public String getLCode() {
        return lCode;
    }

    public void setLCode(String lCode) {
        this.lCode = lCode;
    }

    public void setLCodeMain(String lCodeMain) {
        this.lCodeMain = lCodeMain;
    }

    public String getLCodeMain() {
        return lCodeMain;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDefaultLatitude() {
        return this.defaultLatitude;
    }

    public void setDefaultLatitude(Double latitude) {
        this.defaultLatitude = latitude;
    }

    public Double getDefaultLongitude() {
        return this.defaultLongitude;
    }

    public void setDefaultLongitude(Double longitude) {
        this.defaultLongitude = longitude;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getDefaultZoomLevel() {
        return this.defaultZoomLevel;
    }

    public void setDefaultZoomLevel(int defaultZoomLevel) {
        this.defaultZoomLevel = defaultZoomLevel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getOfferCount() {
        return offerCount;
    }

    public void setOfferCount(double offerCount) {
        this.offerCount = offerCount;
    }

    public double getNotisCount() {
        return notisCount;
    }
    public void setNotisCount(double notisCount) {
        this.notisCount = notisCount;
    }

    public void setProductCount(double productCount) {
        this.productCount=productCount;
    }
    public double getProductCount() {
        return productCount;
    }

    public boolean getSponsored() {

        // Example: 1 gives true, while 0 or -1 gives false.
        if( sponsored > 0)
            return true;
        else
            return false;


    }

    public int getSponsoredValue() {
        return sponsored;
    }

    public void setSponsored(int sponsored) {
        this.sponsored = sponsored;
    }
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    // distance is in km; below 1 km it is shown in metres
    public String getDistance() {
        String dist="";
        // Worked values: 0.25 gives "250 m", 2.5 gives "2.500 Km", and 0, any negative value or
        // NaN gives "". Rounding can reach 1000 in the metre branch: 0.9996 becomes "1000 m".
        // String.format uses the default locale, so the decimal mark can be a comma.
        if( distance > 0.0 && distance < 1.0 )
            dist=String.format("%.0f",this.distance*1000)+" m";
        else if( distance >= 1.0  )
            dist=String.format("%.3f",this.distance)+" Km";
        return dist;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }


    public void setFaceBookUserId(String listing_facebook_userId) {
        this.listing_facebook_userId = listing_facebook_userId;
        // Any non-null string, empty included, is stored as given. A null argument is stored and
        // then throws at isEmpty.
        if(listing_facebook_userId.isEmpty())
            this.listing_facebook_userId="";
    }

    public String getFaceBookUserId() {
        return listing_facebook_userId;
    }


    public void setLinkedin(String listing_linkedin) {
        this.listing_linkedin=listing_linkedin;
        // Follows the same rule as setFaceBookUserId.
        if(listing_linkedin.isEmpty())
            this.listing_linkedin="";
    }
    public String getLinkedin() {
        return listing_linkedin;
    }

    public void setInstagram(String listing_instagram) {
        this.listing_instagram=listing_instagram;
        // Follows the same rule as setFaceBookUserId.
        if(listing_instagram.isEmpty())
            this.listing_instagram="";
    }
    public String getInstagram() {
        return listing_instagram;
    }

    public void setTwitter(String listing_twitter) {
        this.listing_twitter=listing_twitter;
        // Follows the same rule as setFaceBookUserId.
        if(listing_twitter.isEmpty())
            this.listing_twitter="";
    }
    public String getTwitter() {
        return listing_twitter;
    }

    public void setGeneralService(String[] listing_service) {
        // The array is stored by reference, so changes the caller makes later show through
        // getGeneralService.
        this.listing_service=listing_service;
    }
    public String[] getGeneralService() {
        return listing_service;
    }

    public JSONArray getBranchesList() {
        return branchesList;
    }
    public void setBranchesList(JSONArray branchesArr) {
        // Stored by reference; the JSONArray is neither parsed nor copied.
        this.branchesList=branchesArr;
    }

    public String getListingViews()
    {
        return listingViews;
    }
    public void setListingViews(String listingViews)
    {
        this.listingViews=listingViews;
    }
    public void setCouponCount(double couponCount) {
        this.couponCount = couponCount;
    }
    public double getCouponCount() {
        return couponCount;
    }
    public String getCityCode() {
        return cityCode;
    }
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
    public void setStreet(String streetName) {
        // setStreet and setBuilding are the only writers of these two fields, which the
        // constructor leaves null.
        this.streetName = streetName;
    }
    public String getStreetName(){return streetName;}
    public void setBuilding(String buildingName) {
        this.buildingName = buildingName;
    }
    public String getBuildingName(){return buildingName;}

}
