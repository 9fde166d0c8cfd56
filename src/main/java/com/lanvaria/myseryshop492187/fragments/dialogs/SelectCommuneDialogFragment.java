/*
 * Shows a titled list of communes and returns the one the user taps. initComponent stores the
 * title, the list and the callback. onCreateDialog then finds the views, sets the title and builds
 * a CommuneSelectAdapter over the list, in that order, since both later steps use the views from
 * initUI. Tapping a row sends that Commune to the callback and closes the dialog.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.CommuneSelectAdapter;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

public class SelectCommuneDialogFragment extends CustomDialogFragment {
    private TextView textViewTitle;
    private ListView listViewSelect;
    private OnFinishDialogListener onFinishDialogListener;
    private Activity activity;
    private CommuneSelectAdapter adapter;
    private SharedMethods sharedMethods;
    /**
     * Starts empty so setText gets a non-null value when initComponent is never called.
     */
    private String title = "";
    private ArrayList<Commune> communes;

    public void initComponent(String title, ArrayList<Commune> communes, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.title = title;
        this.communes = communes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_select, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        textViewTitle.setText(title);
        setListAdapter();
        return builder.create();
    }

    private void setListAdapter() {
        adapter = new CommuneSelectAdapter(activity, communes);
        listViewSelect.setAdapter(adapter);
        listViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter maps the tapped row position to its Commune, so position 0 gives the
                // first entry of communes; the callback runs before dismiss.
                onFinishDialogListener.onFinish(adapter.getItem(position));
                SelectCommuneDialogFragment.this.dismiss();
            }
        });
    }

    private void initUI(View view) {
        listViewSelect = view.findViewById(R.id.listViewSelect);
        textViewTitle = view.findViewById(R.id.textViewTitle);
    }
}
