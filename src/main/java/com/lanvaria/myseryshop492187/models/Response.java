package com.lanvaria.myseryshop492187.models;

/**
 * Status and body of an HTTP call made by SharedMethods. A new Response has status 0 and an
 * empty body.
 */
public class Response {

    private int statusCode = 0;

    private String responseString = "";

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
