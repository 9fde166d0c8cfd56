/*
 * Carries a selfie, front and back dni images, a dni type and a signing entity as Gson fields,
 * next to file names and upload flags that are transient and so left out of the JSON. The
 * serialized part and the transient part are filled separately through plain setters, so nothing
 * links a file name or flag to its matching image string. Callers must keep them consistent
 * themselves.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class FaceVsDocTOC {
    /**
     * With no annotation, Gson uses the field name selfie as its key.
     */
    private String selfie;
    @SerializedName("dni_front")
    private String dniFront;
    @SerializedName("dni_back")
    private String dniBack;
    @SerializedName("dni_type")
    private String dniType;
    @SerializedName("signing_entity")
    private String signingEntity = "admin_user";
    /**
     * These four transient fields live only in memory for the caller; Gson neither writes them to
     * nor reads them from JSON.
     */
    private transient String dniFrontFileName;
    private transient String dniBackFileName;
    private transient boolean isDniBackUpload;
    private transient boolean isDniFrontUpload;

    //Getters n Setters
    public String getSelfie() {
        return selfie;
    }

    public void setSelfie(String selfie) {
        this.selfie = selfie;
    }

    public String getDniFront() {
        return dniFront;
    }

    public void setDniFront(String dniFront) {
        this.dniFront = dniFront;
    }

    public String getDniBack() {
        return dniBack;
    }

    public void setDniBack(String dniBack) {
        this.dniBack = dniBack;
    }

    public String getDniType() {
        return dniType;
    }

    public void setDniType(String dniType) {
        this.dniType = dniType;
    }

    public String getSigningEntity() {
        return signingEntity;
    }

    public void setSigningEntity(String signingEntity) {
        this.signingEntity = signingEntity;
    }

    public String getDniFrontFileName() {
        return dniFrontFileName;
    }

    public void setDniFrontFileName(String dniFrontFileName) {
        this.dniFrontFileName = dniFrontFileName;
    }

    public String getDniBackFileName() {
        return dniBackFileName;
    }

    public void setDniBackFileName(String dniBackFileName) {
        this.dniBackFileName = dniBackFileName;
    }

    public boolean isDniBackUpload() {
        return isDniBackUpload;
    }

    public void setDniBackUpload(boolean dniBackUpload) {
        isDniBackUpload = dniBackUpload;
    }

    public boolean isDniFrontUpload() {
        return isDniFrontUpload;
    }

    public void setDniFrontUpload(boolean dniFrontUpload) {
        isDniFrontUpload = dniFrontUpload;
    }
}
