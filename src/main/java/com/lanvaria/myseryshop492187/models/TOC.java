package com.lanvaria.myseryshop492187.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status of the identity checks: face against document and face against face ("confirmed",
 * "partial" or a rejection), and the biometric score. Serializable because it travels in intents.
 */
public class TOC implements Serializable {

    @SerializedName("face_vs_doc_status")
    private String faceVsDocStatus;

    @SerializedName("face_vs_face_status")
    private String faceVsFaceStatus;

    @SerializedName("biometric_result")
    private double biometricResult;

    public String getFaceVsDocStatus() {
        return faceVsDocStatus;
    }

    public String getFaceVsFaceStatus() {
        return faceVsFaceStatus;
    }

    public void setFaceVsFaceStatus(String faceVsFaceStatus) {
        this.faceVsFaceStatus = faceVsFaceStatus;
    }

    public double getBiometricResult() {
        return biometricResult;
    }
}
