package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a dynamic form. value is an Object because answers are of several kinds: a
 * string, one FormComponentRequest or a list of them, an SMU record; Gson writes its runtime type.
 */
public class FormRequest {

    @SerializedName("form_object_id")
    private String formComponentId;

    private Object value;

    public FormRequest() {
    }

    public FormRequest(Object value) {
        this.value = value;
    }

    public void setFormComponentId(String formComponentId) {
        this.formComponentId = formComponentId;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * A chosen option: its key, text and value, and when it was chosen (epoch seconds).
     */
    public static class FormComponentRequest {

        private String key;

        private String text;

        private int value;

        private long epoch;

        public void setKey(String key) {
            this.key = key;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setEpoch(long epoch) {
            this.epoch = epoch;
        }
    }
}
