/*
 * Sends an AddressRequest nested under the JSON key address.
 */
package com.lanvaria.myseryshop492187.models.request;

public class HeadquarterRequest {

    private AddressRequest address;

    public HeadquarterRequest(AddressRequest address) {
        this.address = address;
    }
}
