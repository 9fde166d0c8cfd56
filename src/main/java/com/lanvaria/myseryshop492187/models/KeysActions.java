package com.lanvaria.myseryshop492187.models;

/**
 * A show (1) or hide (0) action waiting for the form component with this key.
 */
public class KeysActions {

    private String key;

    private int action;

    public KeysActions(String key, int action) {
        this.key = key;
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public int getAction() {
        return action;
    }
}
