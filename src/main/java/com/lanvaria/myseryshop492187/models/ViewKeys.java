/*
 * Pairs a page key with a list of KeysActions. The no-arg constructor gives an empty list and an
 * empty key, while the two-argument constructor keeps the given list reference, so later changes
 * to that list show here.
 */
package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

public class ViewKeys {
    ArrayList<KeysActions> keys;
    String viewPageKey;

    public ViewKeys() {
        this.keys = new ArrayList<>();
        this.viewPageKey = "";
    }

    public ViewKeys(ArrayList<KeysActions> keys, String viewPageKey) {
        this.keys = keys;
        this.viewPageKey = viewPageKey;
    }

    public ArrayList<KeysActions> getKeys() {
        return keys;
    }

    public void setKeys(ArrayList<KeysActions> keys) {
        this.keys = keys;
    }

    public String getViewPageKey() {
        return viewPageKey;
    }

    public void setViewPageKey(String viewPageKey) {
        this.viewPageKey = viewPageKey;
    }
}
