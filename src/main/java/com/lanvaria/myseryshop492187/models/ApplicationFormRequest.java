/*
 * Holds the payload sent for a mission form: whether all components are complete, the uploaded
 * image URLs, the per-form requests, the mission id and the pages still incomplete, plus app
 * version and epoch. saveMission in FirebaseDatabaseManager writes it under mobile-log.
 */
package com.lanvaria.myseryshop492187.models;

import com.lanvaria.myseryshop492187.models.request.FormRequest;

import java.util.ArrayList;

public class ApplicationFormRequest {
    /**
     * Starts true; a caller that finds missing components must set it false.
     */
    private boolean componentsCompleteds = true;
    private ArrayList<ImageUrl> imagesUrls = new ArrayList<>();
    private ArrayList<FormRequest> formRequestArrayList = new ArrayList<>();
    private String missionId = "";
    /**
     * Lists start empty, so the getters return null only after a setter was given null.
     */
    private ArrayList<IncompletePage>incompletePages = new ArrayList<>();
    /**
     * These two fields have no initialiser, so appVersion is null and epoch is 0 until they are
     * set.
     */
    String appVersion;
    long epoch;

    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public long getEpoch() {
        return epoch;
    }
    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isComponentsCompleteds() {
        return componentsCompleteds;
    }
    public void setComponentsCompleteds(boolean componentsCompleteds) {
        this.componentsCompleteds = componentsCompleteds;
    }
    public ArrayList<IncompletePage> getIncompletePages() {
        return incompletePages;
    }
    public void setIncompletePages(ArrayList<IncompletePage> incompletePages) {
        this.incompletePages = incompletePages;
    }
    public ArrayList<ImageUrl> getImagesUrls() {
        return imagesUrls;
    }
    public void setImagesUrls(ArrayList<ImageUrl> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }
    public ArrayList<FormRequest> getFormRequestArrayList() {
        return formRequestArrayList;
    }
    public void setFormRequestArrayList(ArrayList<FormRequest> formRequestArrayList) {
        this.formRequestArrayList = formRequestArrayList;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }
}
