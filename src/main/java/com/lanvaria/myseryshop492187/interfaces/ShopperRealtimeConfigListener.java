/*
 * Single callback that receives a boolean status from its caller.
 */
package com.lanvaria.myseryshop492187.interfaces;

public interface ShopperRealtimeConfigListener {
    void execute(boolean status);
}
