/*
 * Builds one-button message dialogs: a title and a message go into a DialogConfig with only the
 * positive button enabled, and UIUtils.createDialog shows it.
 */
package com.lanvaria.myseryshop492187.ui;

import android.app.Activity;

import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.utils.UIUtils;

/**
 * One-button message dialogs shared by the forms.
 */
public class MessageDialogs {

    public static void incompleteData(Activity activity, UIUtils uiUtils) {
        // The fixed Spanish text for a form with required fields left blank goes through the same
        // one-button path.
        validateInputMessage("Datos incompletos",
                "Debes completar todos los campos requeridos para continuar.", activity, uiUtils);
    }

    public static void validateInputMessage(String title, String message, Activity activity, UIUtils uiUtils) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setTitle(title);
        dialogConfig.setMessage(message);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(false);
        dialogConfig.setNeutralButton(false);
        uiUtils.createDialog(dialogConfig);
    }
}
