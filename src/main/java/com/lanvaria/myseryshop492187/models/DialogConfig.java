package com.lanvaria.myseryshop492187.models;

import android.content.Context;

import com.lanvaria.myseryshop492187.R;

/**
 * What UIUtils shows in the custom dialog. A new config shows no button and has no action
 * (actionType 0); the button texts start with the app's defaults, so a caller that only turns a
 * button on still gets a label.
 */
public class DialogConfig {

    private String title = "";
    private String message = "";

    private boolean positiveButton = false;
    private boolean negativeButton = false;
    private boolean neutralButton = false;

    private String textPositiveButton;
    private String textNegativeButton;
    private String textNeutralButton;

    private int actionType = 0;

    public DialogConfig(Context context) {
        textPositiveButton = context.getString(R.string.action_ok);
        textNegativeButton = context.getString(R.string.cancel_button);
        textNeutralButton = context.getString(R.string.action_ok);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPositiveButton() {
        return positiveButton;
    }

    public void setPositiveButton(boolean positiveButton) {
        this.positiveButton = positiveButton;
    }

    public boolean isNegativeButton() {
        return negativeButton;
    }

    public void setNegativeButton(boolean negativeButton) {
        this.negativeButton = negativeButton;
    }

    public boolean isNeutralButton() {
        return neutralButton;
    }

    public void setNeutralButton(boolean neutralButton) {
        this.neutralButton = neutralButton;
    }

    public String getTextPositiveButton() {
        return textPositiveButton;
    }

    public void setTextPositiveButton(String textPositiveButton) {
        this.textPositiveButton = textPositiveButton;
    }

    public String getTextNegativeButton() {
        return textNegativeButton;
    }

    public void setTextNegativeButton(String textNegativeButton) {
        this.textNegativeButton = textNegativeButton;
    }

    public String getTextNeutralButton() {
        return textNeutralButton;
    }

    public void setTextNeutralButton(String textNeutralButton) {
        this.textNeutralButton = textNeutralButton;
    }

    /**
     * 0 none, 1 Wi-Fi settings, 2 sign in again, 3 store page, 4 settings screen, 5 call support.
     */
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
