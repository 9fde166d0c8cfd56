package com.lanvaria.myseryshop492187.models;

import com.lanvaria.myseryshop492187.models.request.FaldonRepeated;

import java.util.ArrayList;
import java.util.List;

/**
 * An audited shelf strip ("faldón") of an SMU mission. state 1 is public, 2 internal; the times
 * are epoch seconds. The repeat list starts empty so repeats can be added at once.
 */
public class Shirttail {

    private String ean = "";
    private String faldon = "";
    private String comunication = "";
    private String description = "";
    private String category = "";
    private int state;
    private long timeInit;
    private long timeEnd;
    private SaveContent saveContent;
    private List<FaldonRepeated> faldonRepeatedList = new ArrayList<>();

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

    /**
     * The audit key: faldon number followed by the campaign (comunication), e.g. "15A3", the same
     * key FullScannerActivity builds from the product.
     */
    public String getFaldonCampainId() {
        return faldon + comunication;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public void setSaveContent(SaveContent saveContent) {
        this.saveContent = saveContent;
    }

    public List<FaldonRepeated> getFaldonRepeatedList() {
        return faldonRepeatedList;
    }
}
