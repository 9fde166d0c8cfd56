package com.lanvaria.myseryshop492187.models;

/**
 * Summary of a drawn route: first and last stop and the sum of the missions' amounts.
 */
public class RouteDetails {

    private String from;

    private String to;

    private int totalAmount = 0;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }
}
