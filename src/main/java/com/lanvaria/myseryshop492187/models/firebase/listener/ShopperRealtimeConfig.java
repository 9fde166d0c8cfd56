/*
 * Mutable holder pairing an integer id with a ShopperRealtimeConfigListener; both start unset, as
 * 0 and null, until the setters run, and nothing here ever calls the listener.
 */
package com.lanvaria.myseryshop492187.models.firebase.listener;

import com.lanvaria.myseryshop492187.interfaces.ShopperRealtimeConfigListener;

public class ShopperRealtimeConfig {
    private int id;
    private ShopperRealtimeConfigListener listener;

    //Getters n Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ShopperRealtimeConfigListener getListener() {
        return listener;
    }

    public void setListener(ShopperRealtimeConfigListener listener) {
        this.listener = listener;
    }
}
