/*
 * Groups one ean and faldon with a comunication string, a timeInit and timeEnd pair, a category
 * and a list of FaldonRepeated entries. The constructor takes all seven values and stores them as
 * given, and each one has a setter for later changes. The list is kept by reference, so changes
 * the caller makes to it after construction show up here.
 */
package com.lanvaria.myseryshop492187.models.request;

import java.util.List;

public class FaldonRepeatedRequest {
    private String ean;
    private String faldon;
    private String comunication;
    /**
     * timeInit and timeEnd are stored without any check, so nothing here ensures that timeEnd is
     * not earlier than timeInit.
     */
    private long timeInit;
    private long timeEnd;
    private String category;
    private List<FaldonRepeated> faldonRepeatedList;

    //Constructor
    public FaldonRepeatedRequest(String ean,
                                 String faldon,
                                 String comunication,
                                 long timeInit,
                                 long timeEnd,
                                 String category,
                                 List<FaldonRepeated> faldonRepeatedList) {
        this.ean = ean;
        this.faldon = faldon;
        this.comunication = comunication;
        this.timeInit = timeInit;
        this.timeEnd = timeEnd;
        this.category = category;
        // Null is accepted for the list, so readers of getFaldonRepeatedList must handle it.
        this.faldonRepeatedList = faldonRepeatedList;
    }

    //Getters n Setters
    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getFaldon() {
        return faldon;
    }

    public void setFaldon(String faldon) {
        this.faldon = faldon;
    }

    public String getComunication() {
        return comunication;
    }

    public void setComunication(String comunication) {
        this.comunication = comunication;
    }

    public long getTimeInit() {
        return timeInit;
    }

    public void setTimeInit(long timeInit) {
        this.timeInit = timeInit;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<FaldonRepeated> getFaldonRepeatedList() {
        return faldonRepeatedList;
    }

    public void setFaldonRepeatedList(List<FaldonRepeated> faldonRepeatedList) {
        this.faldonRepeatedList = faldonRepeatedList;
    }
}
