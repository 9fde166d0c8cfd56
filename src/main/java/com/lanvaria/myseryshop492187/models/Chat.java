package com.lanvaria.myseryshop492187.models;

/**
 * One chat message. Type 1 is drawn on the right, 0 on the left.
 */
public class Chat {

    private String message;

    private int type;

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
