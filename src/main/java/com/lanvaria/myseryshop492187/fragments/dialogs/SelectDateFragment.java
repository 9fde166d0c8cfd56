/*
 * Opens the platform date picker and returns the chosen date as a Birthdate. The picker starts on
 * today's date. setData must supply the callback before a date is set, because onDateSet forwards
 * the result to it.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.lanvaria.myseryshop492187.models.Birthdate;

import java.util.Calendar;

public class SelectDateFragment extends CustomDialogFragment implements DatePickerDialog.OnDateSetListener {
    private OnFinishDialogListener onFinishDialogListener;
    private String birthdate = "";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year, month, day;
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void setData(String birthdate, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.birthdate = birthdate;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based
        month = month + 1;
        // Picking March gives month 2 from the picker, so Birthdate receives 3.
        populateSetDate(year, month, day);
    }

    public void populateSetDate(int year, int month, int day) {
        onFinishDialogListener.onFinish(new Birthdate(year, month, day));
    }
}
