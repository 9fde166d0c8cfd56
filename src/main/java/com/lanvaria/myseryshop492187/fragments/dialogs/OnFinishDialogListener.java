/*
 * Single callback through which each dialog here returns its result as an Object.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

public abstract class OnFinishDialogListener {
    public abstract void onFinish(Object value);
}
