/*
 * Carries a mission's optional link data: one attachment URL, one hyperlink URL and a list of
 * hyperlink entries, each read from the snake_case key above it.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MissionExtension implements Serializable{

    @SerializedName("attachment_url")
    private String attachmentUrl;

    @SerializedName("hyperlink_url")
    private String hyperlinkUrl;

    @SerializedName("hyperlink_urls")
    private List<HyperlinkUrl> hyperlinkUrls = new ArrayList<>();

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

    /**
     * Returns the live list, which starts empty and has no setter, so callers add to it in place.
     */
    public List<HyperlinkUrl> getHyperlinkUrls() {
        return hyperlinkUrls;
    }
}
