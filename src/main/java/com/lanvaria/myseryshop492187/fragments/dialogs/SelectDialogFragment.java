/*
 * Shows a titled list of ViewComponentOptions and returns the tapped option to the caller.
 * initComponent must run before onCreateDialog, because title has no default and a null title
 * would fail at the equals check. initUI finds the views, the title is applied only when
 * non-empty, and setListAdapter then binds the list and its click handling.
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
import com.lanvaria.myseryshop492187.adapters.ViewSelectAdapter;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.List;

public class SelectDialogFragment extends CustomDialogFragment {
    private TextView textViewTitle;
    private ListView listViewSelect;
    private OnFinishDialogListener onFinishDialogListener;
    private Activity activity;
    private ViewSelectAdapter adapter;
    private SharedMethods sharedMethods;
    private String title;
    private List<ViewComponentOptions> viewComponentOptionsArrayList;

    public void initComponent(String title, List<ViewComponentOptions> viewComponentOptionsArrayList, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.title = title;
        this.viewComponentOptionsArrayList = viewComponentOptionsArrayList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_select, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        // An empty title leaves whatever text the layout already gives the title view.
        if (!title.equals("")) {
            textViewTitle.setText(title);
        }
        setListAdapter();
        return builder.create();
    }

    private void setListAdapter() {
        adapter = new ViewSelectAdapter(activity, viewComponentOptionsArrayList);
        listViewSelect.setAdapter(adapter);
        listViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The option at index i comes straight from the adapter and goes to the callback,
                // then the dialog is dismissed.
                onFinishDialogListener.onFinish(adapter.getItem(i));
                SelectDialogFragment.this.dismiss();
            }
        });
    }

    private void initUI(View view) {
        listViewSelect = view.findViewById(R.id.listViewSelect);
        textViewTitle = view.findViewById(R.id.textViewTitle);
    }
}
