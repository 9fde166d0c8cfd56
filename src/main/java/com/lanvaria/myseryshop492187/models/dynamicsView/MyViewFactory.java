/*
 * Builds the view class that matches a component's name, passing it the activity held in a static
 * field.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;

public class MyViewFactory {
    /**
     * The field is static and each constructor call overwrites it, so getView uses the activity of
     * the factory built last, or null if none was built.
     */
    private static Activity activity;

    public MyViewFactory(Activity activity) {
        this.activity = activity;
    }

    public static MyView getView(ViewComponent viewComponent) {

        MyView myView = null;

        // Names match case-sensitively, so "Image" and "Html" must keep their capitals. An unknown
        // name returns null, and a null name throws NullPointerException in the string switch.
        switch (viewComponent.getComponentName()) {
            case "imageInput":
                myView = new MyImageViewInput(activity, viewComponent);

                break;
            case "textInput":
                myView = new MyEditTextSingleLine(activity, viewComponent);
                break;
            case "textArea":
                myView = new MyEditTextMultiLine(activity, viewComponent);
                break;
            case "Image":
                myView = new MyImageView(activity, viewComponent);
                break;
            case "Html":
                myView = new MyHtmlView(activity, viewComponent);
                break;
            case "checkbox":
                myView = new MyCheckBox(activity, viewComponent);
                break;
            case "radio":
                myView = new MyRadioButton(activity, viewComponent);
                break;
            case "select":
                myView = new MySelectView(activity, viewComponent);
                break;
            case "cameraScanner":
                myView = new MyCameraScanner(activity, viewComponent);
        }
        return myView;

    }
}
