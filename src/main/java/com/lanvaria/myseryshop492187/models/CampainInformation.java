package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One instruction block of a campaign: type "text" (HTML body), "image" (image URL body) or
 * "video" (YouTube id body). Index -1 marks the home check block. Serializable because Mission
 * holds it.
 */
public class CampainInformation implements Serializable, Comparable<CampainInformation> {

    private int index;

    private String type = "";

    private String title = "";

    private String body = "";

    @SerializedName("attachment_url")
    private String attachmentUrl;

    @SerializedName("hyperlink_url")
    private String hyperlinkUrl;

    /**
     * Starts as an empty ArrayList, so callers can add to it and put it in an intent as is.
     */
    @SerializedName("hyperlink_urls")
    private List<HyperlinkUrl> hyperlinkUrls = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getHyperlinkUrl() {
        return hyperlinkUrl;
    }

    public void setHyperlinkUrl(String hyperlinkUrl) {
        this.hyperlinkUrl = hyperlinkUrl;
    }

    public List<HyperlinkUrl> getHyperlinkUrls() {
        return hyperlinkUrls;
    }

    /**
     * Ascending index, so the home check block (-1) comes first.
     */
    @Override
    public int compareTo(CampainInformation other) {
        return Integer.compare(index, other.index);
    }
}
