/*
 * Shows a checklist of campaign filters with a select-all box, saves the selection and passes the
 * listener a short label describing it. onCreateDialog runs initUI before setListAdapter, because
 * the adapter is built with checkBoxAll and attached to listViewSelect, both looked up in initUI.
 * Tapping a row flips that campaign's selected flag, the select-all box checks or clears every row
 * through the adapter, and Accept runs dismissDialog to validate, persist and report the result.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.CampainSelectAdapter;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

public class CampainsDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private CheckBox checkBoxAll;
    private ListView listViewSelect;
    private Button buttonAccept;
    private SharedMethods sharedMethods;
    private OnFinishDialogListener onFinishDialogListener;
    private CampainSelectAdapter adapter;

    public void initComponent(OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_select_campains, null);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        builder.setView(view);
        initUI(view);
        setListAdapter();
        return builder.create();
    }

    private void setListAdapter() {
        adapter = new CampainSelectAdapter(activity, Rocketpin.getInstance().getCampainFilters(getActivity()), checkBoxAll);
        listViewSelect.setAdapter(adapter);
        listViewSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped campaign, then notifyDataSetChanged redraws the rows so the
                // change is visible.
                if(adapter.getItem(position).isSelected()) {
                    adapter.getItem(position).setSelected(false);
                } else {
                    adapter.getItem(position).setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initUI(View view) {

        checkBoxAll = view.findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box state is read after the click has already toggled it, so checking it
                // selects every campaign and unchecking it clears every one.
                if(checkBoxAll.isChecked()) {
                    adapter.checksAll();
                } else {
                    adapter.uncheckAll();
                }
            }
        });
        listViewSelect = view.findViewById(R.id.listViewSelect);
        buttonAccept = view.findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        int totalSelected = 0;
        String name = "";
        // Counts the selected campaigns and keeps the public name of the last selected one, which
        // is only used when exactly one is selected.
        for(int i = 0; i < adapter.getCampains().size(); i++) {
            if(adapter.getItem(i).isSelected()) {
                name = adapter.getItem(i).getPublicName();
                totalSelected = totalSelected + 1;
            }
        }
        // With nothing selected from a non-empty list, the dialog stays open and shows a toast
        // instead of closing.
        if(totalSelected == 0 && (totalSelected != adapter.getCampains().size())) {
            Toast.makeText(activity, "Selecciona al menos una Campaña", Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole list is saved with each campaign's selected flag, not just the selected
        // entries.
        sharedPreferencesManager.saveCampainsFilters(activity, adapter.getCampains());
        // With five campaigns, five selected reports "Todas las Campañas", one reports "Sólo "
        // plus its name, and two to four report "Algunas Campañas". An empty list passes the check
        // above with 0 == 0 and is reported as all campaigns.
        if(totalSelected == adapter.getCampains().size()) {
            onFinishDialogListener.onFinish("Todas las Campañas");
        } else if(totalSelected == 1) {
            onFinishDialogListener.onFinish("Sólo " + name);
        } else {
            onFinishDialogListener.onFinish("Algunas Campañas");
        }
        // Only reached after the listener has been given its label; the early return above keeps
        // the dialog open.
        dismiss();
    }

}
