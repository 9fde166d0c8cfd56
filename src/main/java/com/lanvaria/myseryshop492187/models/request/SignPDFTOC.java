/*
 * Carries a numeric document id and a toc token string, sent as document_id and toc_token.
 * documentId defaults to 0 and tocToken to null until the setters run.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

public class SignPDFTOC {
    @SerializedName("document_id")
    private long documentId;
    @SerializedName("toc_token")
    private String tocToken;

    // Getters n Setters

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public String getTocToken() {
        return tocToken;
    }

    public void setTocToken(String tocToken) {
        this.tocToken = tocToken;
    }
}
