package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A mission document that may have to be signed, before start up or before finish
 * (triggerAction). Serializable because Mission holds it.
 */
public class Document implements Serializable {

    private long id;

    private boolean signature;

    @SerializedName("already_signed")
    private boolean alreadySigned;

    @SerializedName("trigger_action")
    private String triggerAction = "";

    @SerializedName("signing_entity")
    private String signingEntity = "";

    @SerializedName("need_preview")
    private boolean needPreview;

    /**
     * Set on the device once the PDF was opened; the server does not send it.
     */
    private boolean preview;

    public long getId() {
        return id;
    }

    public boolean isSignature() {
        return signature;
    }

    public boolean isAlreadySigned() {
        return alreadySigned;
    }

    public void setAlreadySigned(boolean alreadySigned) {
        this.alreadySigned = alreadySigned;
    }

    public String getTriggerAction() {
        return triggerAction;
    }

    public String getSigningEntity() {
        return signingEntity;
    }

    public boolean isNeedPreview() {
        return needPreview;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }
}
