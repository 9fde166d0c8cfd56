package com.lanvaria.myseryshop492187.models;

/**
 * Saved answers of a form page (id = page id) or of a whole form (id = form id). content is a
 * JSON array kept as a string.
 */
public class SaveContent {

    private String id;

    private String content;

    /**
     * Epoch seconds.
     */
    private long epoch;

    private String appVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
