/*
 * Pairs a view key with a visibility int; MyView.getView shows the view only when the value equals
 * View.VISIBLE, and hides and releases it for any other value.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

public class ViewStatus {
    private String key;
    private int visivility;

    public ViewStatus(String key, int visivility) {
        this.key = key;
        this.visivility = visivility;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getVisivility() {
        return visivility;
    }

    public void setVisivility(int visivility) {
        this.visivility = visivility;
    }
}
