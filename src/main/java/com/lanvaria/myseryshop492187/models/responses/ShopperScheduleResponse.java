/*
 * Gson model whose JSON key "shopper_pro_schedule" is mapped onto a ShopperSchedule field, read
 * and written through a plain getter and setter.
 */
package com.lanvaria.myseryshop492187.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lanvaria.myseryshop492187.models.ShopperSchedule;

public class ShopperScheduleResponse {

    @SerializedName("shopper_pro_schedule")
    private ShopperSchedule shopperSchedule;

    public ShopperSchedule getShopperSchedule() {
        return shopperSchedule;
    }

    public void setShopperSchedule(ShopperSchedule shopperSchedule) {
        this.shopperSchedule = shopperSchedule;
    }
}
