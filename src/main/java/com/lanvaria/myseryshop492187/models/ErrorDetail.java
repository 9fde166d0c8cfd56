package com.lanvaria.myseryshop492187.models;

import java.util.ArrayList;

/**
 * One entry of an error: a key (field or model name) and its messages. The messages start empty
 * so callers can add to them at once.
 */
public class ErrorDetail {

    private String key;

    private ArrayList<String> messages = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<String> messages) {
        this.messages = messages;
    }
}
