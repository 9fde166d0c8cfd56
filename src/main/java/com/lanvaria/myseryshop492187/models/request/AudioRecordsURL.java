package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * The mission's audio file names, comma separated, e.g. "a.amr,b.amr".
 */
public class AudioRecordsURL {

    @SerializedName("audio_records_url")
    private String urls;

    public AudioRecordsURL(String urls) {
        this.urls = urls;
    }
}
