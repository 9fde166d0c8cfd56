/*
 * An immutable request for one text field, built by one of two constructors and then read only
 * through getters.
 */
package com.lanvaria.myseryshop492187.models;

import android.text.InputType;

/**
 * What InputDataActivity asks for: the request code of the answer, the texts around the field,
 * a prefix label (leftText, "" for none) and the keyboard type.
 */
public class InputData {

    private int requestCode;
    private String title;
    private String hint;
    private String text;
    /**
     * Kept apart from text, so the prefix label and the editable content are separate values.
     */
    private String leftText;
    private String description;
    private int inputType;

    /**
     * Delegates to the seven-argument constructor with InputType.TYPE_CLASS_TEXT, so callers that
     * don't name a keyboard get plain text input.
     */
    public InputData(int requestCode, String title, String hint, String text, String leftText, String description) {
        this(requestCode, title, hint, text, leftText, description, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * inputType takes android.text.InputType flags, e.g. TYPE_CLASS_NUMBER for a numeric keypad;
     * the value is stored as given and not checked.
     */
    public InputData(int requestCode, String title, String hint, String text, String leftText, String description, int inputType) {
        this.requestCode = requestCode;
        this.title = title;
        this.hint = hint;
        this.text = text;
        this.leftText = leftText;
        this.description = description;
        this.inputType = inputType;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getText() {
        return text;
    }

    public String getLeftText() {
        return leftText;
    }

    public String getDescription() {
        return description;
    }

    public int getInputType() {
        return inputType;
    }
}
