/*
 * Wraps one ShopperSchedule so that Gson nests it under the shopper_pro_schedule key rather than
 * the Java field name.
 */
package com.lanvaria.myseryshop492187.models.request;

import com.google.gson.annotations.SerializedName;
import com.lanvaria.myseryshop492187.models.ShopperSchedule;

public class ShopperScheduleRequest {
    @SerializedName("shopper_pro_schedule")
    private ShopperSchedule shopperSchedule;

    //Constructor
    public ShopperScheduleRequest() {
    }

    /**
     * The empty constructor leaves shopperSchedule null until setShopperSchedule runs, while this
     * one stores the given schedule directly, null included.
     */
    public ShopperScheduleRequest(ShopperSchedule shopperSchedule) {
        this.shopperSchedule = shopperSchedule;
    }

    //Getters n Setters
    public ShopperSchedule getShopperSchedule() {
        return shopperSchedule;
    }

    public void setShopperSchedule(ShopperSchedule shopperSchedule) {
        this.shopperSchedule = shopperSchedule;
    }
}
