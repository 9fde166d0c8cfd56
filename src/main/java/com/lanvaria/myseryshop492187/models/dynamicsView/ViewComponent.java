/*
 * Holds the definition of one form question: its identifiers, texts, flags, options and custom
 * attributes. The list and attribute getters return the stored objects themselves, so a caller
 * that adds to them changes this component directly, while setViewComponentOptionsArrayList swaps
 * the whole options list.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import java.util.ArrayList;

/**
 * One question of a dynamic form. componentName picks the view (imageInput, textInput, textArea,
 * Image, Html, checkbox, radio, select, cameraScanner). The placeholder "placeholder" means no
 * custom text; validation holds "email" or "number". Texts start as "", lists empty and the
 * component shown, since BarcodeManager builds components with only some fields set.
 */
public class ViewComponent {

    private String id = "";

    private String key = "";

    /**
     * Unlike id and key, formId and componentName have no default and stay null until set.
     */
    private String formId;

    private String componentName;

    private String label = "";

    private String description = "";

    private String placeholder = "";

    private boolean required;

    /**
     * Starts true, so a component built in code is shown unless setDisplay(false) is called.
     */
    private boolean display = true;

    /**
     * Starts false and is only written through setEnable.
     */
    private boolean enable;

    private boolean random;

    /**
     * Returned by getValidation itself, so entries are added or read in place; it stays empty when
     * nothing was added.
     */
    private ArrayList<String> validation = new ArrayList<>();

    private ArrayList<ViewComponentOptions> viewComponentOptionsArrayList = new ArrayList<>();

    /**
     * Starts as a new object and has no setter, so code that builds a component can fill its
     * attributes through the getter without a null check.
     */
    private ViewComponetCustomAttributes viewComponetCustomAttributes = new ViewComponetCustomAttributes();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isRandom() {
        return random;
    }

    public ArrayList<String> getValidation() {
        return validation;
    }

    public ArrayList<ViewComponentOptions> getViewComponentOptionsArrayList() {
        return viewComponentOptionsArrayList;
    }

    /**
     * Replaces the list reference rather than copying entries, so later changes to the passed list
     * show up here.
     */
    public void setViewComponentOptionsArrayList(ArrayList<ViewComponentOptions> viewComponentOptionsArrayList) {
        this.viewComponentOptionsArrayList = viewComponentOptionsArrayList;
    }

    public ViewComponetCustomAttributes getViewComponetCustomAttributes() {
        return viewComponetCustomAttributes;
    }
}
