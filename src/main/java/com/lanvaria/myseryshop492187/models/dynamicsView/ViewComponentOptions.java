/*
 * Holds one selectable option of a form component: its shown text, key, int value, hidden and
 * randomize flags, plus orientation, selected and epoch fields.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

public class ViewComponentOptions {
    private String text;
    private String key;
    private int value;
    private boolean hidden;
    private boolean randomize;
    private String orientation;
    private int selected;
    private long epoch;


    /**
     * Every constructor leaves key null, which MySelectView reads as no answer until setKey is
     * called. randomize starts true, so MyView.randomize moves the option unless it is turned off.
     * Only this constructor sets orientation to "undefined"; the others leave it null.
     */
    public ViewComponentOptions() {
        orientation = "undefined";
        selected = 0;
        epoch = 0;
        hidden = false;
        value = 0;
        randomize = true;
    }

    public ViewComponentOptions(String text) {
        this.text = text;
        selected = 0;
        hidden = false;
        value = 0;
        randomize = true;
    }

    /**
     * This value is the one MySelectView writes as the value of the chosen option.
     */
    public ViewComponentOptions(String text, int value) {
        this.text = text;
        selected = 0;
        hidden = false;
        this.value = value;
        randomize = true;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public boolean isRandomize() {
        return randomize;
    }

    public void setRandomize(boolean randomize) {
        this.randomize = randomize;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
