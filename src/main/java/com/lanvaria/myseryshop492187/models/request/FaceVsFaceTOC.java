/*
 * Holds one selfie string sent under the current_selfie key. It also keeps a file name and an
 * upload flag that are transient, so Gson neither serializes nor fills them.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class FaceVsFaceTOC {
    @SerializedName("current_selfie")
    private String currentSelfie;

    /**
     * Local bookkeeping only: isUpload starts false and changes only through setUpload.
     */
    private transient String selfieFileName;
    private transient boolean isUpload;

    //Getters n Setters
    public String getCurrentSelfie() {
        return currentSelfie;
    }

    public void setCurrentSelfie(String currentSelfie) {
        this.currentSelfie = currentSelfie;
    }

    public String getSelfieFileName() {
        return selfieFileName;
    }

    public void setSelfieFileName(String selfieFileName) {
        this.selfieFileName = selfieFileName;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
