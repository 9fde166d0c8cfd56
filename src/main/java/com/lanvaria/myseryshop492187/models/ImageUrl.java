/*
 * Pairs an image URL with its unresized counterpart and an observer id; it is Serializable so it
 * can travel inside ImageError.
 */
package com.lanvaria.myseryshop492187.models;

public class ImageUrl implements java.io.Serializable {

    String imageUrl, noReziseImageUrl;
    /**
     * Both constructors leave this at -1; only setObserverId changes it.
     */
    int observerId = -1;

    /**
     * Starts both URLs as empty strings rather than null.
     */
    public ImageUrl(){
        this.imageUrl = "";
        this.noReziseImageUrl = "";
    }

    public ImageUrl(String imageUrl, String noReziseImageUrl){
        this.imageUrl = imageUrl;
        this.noReziseImageUrl = noReziseImageUrl;
        observerId =  -1;
    }

    public int getObserverId() {
        return observerId;
    }

    public void setObserverId(int observerId) {
        this.observerId = observerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNoReziseImageUrl() {
        return noReziseImageUrl;
    }

    public void setNoReziseImageUrl(String noReziseImageUrl) {
        this.noReziseImageUrl = noReziseImageUrl;
    }


}
