package com.lanvaria.myseryshop492187.activities.camera.scan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanvaria.myseryshop492187.R;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Lets the user choose which barcode formats the scanner reads. The selection is a list of
 * indices into ZXingScannerView.ALL_FORMATS.
 */
public class FormatSelectorDialogFragment extends DialogFragment {

    public interface FormatSelectorDialogListener {
        void onFormatsSaved(ArrayList<Integer> selectedIndices);
    }

    private static final String SELECTED_INDICES = "selectedIndices";
    private FormatSelectorDialogListener listener;

    public static DialogFragment newInstance(FormatSelectorDialogListener listener, ArrayList<Integer> selectedIndices) {
        FormatSelectorDialogFragment fragment = new FormatSelectorDialogFragment();
        fragment.listener = listener;
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList(SELECTED_INDICES, selectedIndices);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a recreation the hosting scanner is the listener.
        if (listener == null) {
            listener = (FormatSelectorDialogListener) getActivity();
        }
        final ArrayList<Integer> selectedIndices = new ArrayList<>(getArguments().getIntegerArrayList(SELECTED_INDICES));

        String[] formats = new String[ZXingScannerView.ALL_FORMATS.size()];
        boolean[] checkedIndices = new boolean[ZXingScannerView.ALL_FORMATS.size()];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = ZXingScannerView.ALL_FORMATS.get(i).toString();
            checkedIndices[i] = selectedIndices.contains(i);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_formats)
                .setMultiChoiceItems(formats, checkedIndices, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedIndices.add(which);
                        } else {
                            selectedIndices.remove(Integer.valueOf(which));
                        }
                    }
                })
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFormatsSaved(selectedIndices);
                    }
                })
                .setNegativeButton(R.string.cancel_button, null)
                .create();
    }
}
