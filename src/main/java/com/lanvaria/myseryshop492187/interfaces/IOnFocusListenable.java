package com.lanvaria.myseryshop492187.interfaces;

/**
 if you need to detect when activity gets focused
 then implement this interface
 */
public interface IOnFocusListenable {

    /**
     * Same signature as Activity.onWindowFocusChanged, so an activity can forward it.
     */
    void onWindowFocusChanged(boolean hasFocus);
}
