/*
 * Holds one form dependency: a form object key, a target form object key, a list of answer keys
 * and an integer conditional. Every field starts non-null (empty strings, an empty list and 0), so
 * the getters return usable values before any setter runs. setFormAnswerKey stores the given list
 * reference itself.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import java.util.ArrayList;

public class Dependency {
    private String formObjectTargetKey = "";
    private String formObjectKey = "";
    private ArrayList<String> formAnswerKey = new ArrayList<>();
    private int formConditional = 0;

    public String getFormObjectTargetKey() {
        return formObjectTargetKey;
    }

    public void setFormObjectTargetKey(String formObjectTargetKey) {
        this.formObjectTargetKey = formObjectTargetKey;
    }

    public String getFormObjectKey() {
        return formObjectKey;
    }

    public void setFormObjectKey(String formObjectKey) {
        this.formObjectKey = formObjectKey;
    }

    public ArrayList<String> getFormAnswerKey() {
        return formAnswerKey;
    }

    public void setFormAnswerKey(ArrayList<String> formAnswerKey) {
        this.formAnswerKey = formAnswerKey;
    }

    public int getFormConditional() {
        return formConditional;
    }

    public void setFormConditional(int formConditional) {
        this.formConditional = formConditional;
    }
}
