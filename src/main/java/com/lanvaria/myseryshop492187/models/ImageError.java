/*
 * Records a mission's image URLs together with an epoch. The list holds the images still tracked
 * for that mission, and isUpload reports whether any remain.
 */
package com.lanvaria.myseryshop492187.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageError  implements Serializable{
    private String missionId;
    private ArrayList<ImageUrl> imagesUrls;
    private long epoch = 0;

    /**
     * The list is stored as given, not copied, and must not be null, because isUpload calls
     * isEmpty on it directly.
     */
    public ImageError(String missionId, ArrayList<ImageUrl> imagesUrls, long epoch) {
        this.missionId = missionId;
        this.imagesUrls = imagesUrls;
        this.epoch = epoch;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public ArrayList<ImageUrl> getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(ArrayList<ImageUrl> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }


    /**
     * Returns true only when the list is empty, meaning no image URLs remain for this mission.
     */
    public boolean isUpload(){
        if(imagesUrls.isEmpty())
            return true;
        return false;
    }
}
