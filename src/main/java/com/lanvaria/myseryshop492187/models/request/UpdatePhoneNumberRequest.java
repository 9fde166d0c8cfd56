package com.lanvaria.myseryshop492187.models.request;

/**
 * The new phone number, under the key User reads it from.
 */
public class UpdatePhoneNumberRequest {

    private String cellphone;

    public UpdatePhoneNumberRequest(String cellphone) {
        this.cellphone = cellphone;
    }
}
