/*
 * Wraps one SMUCounterMetadata object as metadata, set by the constructor and replaceable through
 * setMetadata. The object is shared with the caller, not copied.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.lanvaria.myseryshop492187.models.SMUCounterMetadata;

public class SMUCountersRequest {
    private SMUCounterMetadata metadata;

    public SMUCountersRequest(SMUCounterMetadata metadata) {
        this.metadata = metadata;
    }

    //Getters n Setters
    public SMUCounterMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SMUCounterMetadata metadata) {
        this.metadata = metadata;
    }
}
