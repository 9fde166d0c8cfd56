package com.lanvaria.myseryshop492187.models.pushmessage;

import com.google.gson.annotations.SerializedName;

/**
 * A push notification, from FCM or from the notification list. category "1" activity, "2" extra
 * command, "3" information, "4" support centre; subCategory tells the case inside it. arguments
 * is a JSON object kept as a string. createDate is in milliseconds.
 */
public class PushMessage {

    private int id;

    private String title = "";

    private String body = "";

    private String category = "";

    @SerializedName("sub_category")
    private String subCategory = "";

    private String arguments = "";

    @SerializedName("create_date")
    private long createDate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public long getCreateDate() {
        return createDate;
    }
}
