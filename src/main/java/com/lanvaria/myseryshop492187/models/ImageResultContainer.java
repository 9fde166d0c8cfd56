/*
 * Holds the result of an image operation: a path for the unresized image, a URL and a validity
 * flag. Empty strings and false are the defaults, so a container nobody filled reads as invalid.
 */
package com.lanvaria.myseryshop492187.models;

public class ImageResultContainer {
    private String noReziseImagePath = "";
    private String stringUrl = "";
    private boolean validResponse = false;

    public String getNoReziseImagePath() {
        return noReziseImagePath;
    }
    public void setNoReziseImagePath(String noReziseImagePath) {
        this.noReziseImagePath = noReziseImagePath;
    }
    public boolean isValidResponse() {
        return validResponse;
    }
    public void setValidResponse(boolean validResponse) {
        this.validResponse = validResponse;
    }
    public String getStringUrl() {
        return stringUrl;
    }
    public void setStringUrl(String stringUrl) {
        this.stringUrl = stringUrl;
    }

}
