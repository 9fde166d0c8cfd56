/*
 * Lets the shopper stored in Rocketpin view, add and remove weekly hours of availability. Seven
 * day rows, Monday to Sunday, are built locally and bound to the adapter. getSchedules then
 * fetches the saved hours from RocketpinAPI, and parseSchedules sorts them into those rows by day
 * of week. Tapping an hour row asks for confirmation, and removeSchedule then deletes the hour on
 * the server and after that from the local list. The floating button opens a dialog where the day,
 * start hour and end hour are chosen through SelectDialogFragment pickers; the choices stay in
 * fields until createSchedule posts them and reloads the whole list.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ScheduleRecyclerViewAdapter;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.ScheduleData;
import com.lanvaria.myseryshop492187.models.ScheduleRowData;
import com.lanvaria.myseryshop492187.models.ShopperSchedule;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.models.request.ShopperScheduleRequest;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import java.util.ArrayList;
import java.util.List;

public class MySchedulesActivity extends BaseActivity implements ScheduleRecyclerViewAdapter.ItemClickListener {

    private RecyclerView scheduleRecyclerView;

    /**
     * Holds one ScheduleData per weekday and is shared with the adapter; the list is only assigned
     * in initSchedules, and afterwards only the hour ranges inside each day change.
     */
    private List<ScheduleData> schedules;
    private ScheduleRecyclerViewAdapter adapter;
    private RocketpinAPI api;
    private User user;
    /**
     * The create dialog that is currently open, kept as a field so that the callback of the create
     * request can dismiss it.
     */
    private Dialog dialog;

    /**
     * These are fields so that the picker callbacks can update the dialog's labels after a choice
     * is made.
     */
    private TextView textViewScheduleDayOptions;
    private TextView textViewScheduleStartTimeOptions;
    private TextView textViewScheduleEndTimeOptions;
    private LinearLayout linearLayoutScheduleEndTimeOptions;

    /**
     * The choices made in the create dialog; null means not chosen yet, which is what
     * isValidSchedule checks.
     */
    private ViewComponentOptions dayOptionSelected;
    private ViewComponentOptions startTimeOptionSelected;
    private ViewComponentOptions endTimeOptionSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedules);

        initActivity();

        api = new RocketpinAPI(activity);
        // The user is read once here, and its id is used for every fetch.
        user = Rocketpin.getInstance().getUser(activity);

        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        setActionBar(getString(R.string.my_schedules_title), 1);

        // The order matters: initUI creates the RecyclerView that initSchedules attaches the
        // adapter to, and getSchedules fills rows that initSchedules must already have built.
        initUI();
        initSchedules();
        getSchedules();
    }

    private void initUI() {
        scheduleRecyclerView = findViewById(R.id.scheduleRecyclerView);
        scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        scheduleRecyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        FloatingActionButton buttonCreateSchedule = findViewById(R.id.buttonCreateSchedule);
        buttonCreateSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createScheduleDialog();
            }
        });
    }

    private void initSchedules() {
        schedules = new ArrayList<>();

        // dayOfWeek runs from 0 for Domingo through 6 for Sábado, and parseSchedules matches these
        // numbers against the server values; the list order, with Lunes first, only sets the
        // display order.
        ScheduleData day = new ScheduleData();
        day.setDayOfWeek(1);
        day.setDayTitle("Lun");
        day.setDayTitleFull("Lunes");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(2);
        day.setDayTitle("Mar");
        day.setDayTitleFull("Martes");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(3);
        day.setDayTitle("Mié");
        day.setDayTitleFull("Miércoles");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(4);
        day.setDayTitle("Jue");
        day.setDayTitleFull("Jueves");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(5);
        day.setDayTitle("Vie");
        day.setDayTitleFull("Viernes");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(6);
        day.setDayTitle("Sáb");
        day.setDayTitleFull("Sábado");

        schedules.add(day);

        day = new ScheduleData();
        day.setDayOfWeek(0);
        day.setDayTitle("Dom");
        day.setDayTitleFull("Domingo");

        schedules.add(day);


        adapter = new ScheduleRecyclerViewAdapter(activity, schedules);
        adapter.setClickListener(MySchedulesActivity.this);
        scheduleRecyclerView.setAdapter(adapter);
    }

    private void getSchedules() {
        getUiUtils().showProgressDialog();

        // The progress dialog is dismissed for both outcomes before the result is checked.
        api.getShopperSchedules(user.getId(), new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object object) {
                getUiUtils().dismissProgressDialog();

                if (error.ifNotError()) {
                    List<ShopperSchedule> shopperSchedules = (List<ShopperSchedule>) object;
                    parseSchedules(shopperSchedules);
                } else {
                    // On an error the day rows stay as they were and an error dialog is shown.
                    getUiUtils().showErrorDialog(error);
                }
            }
        });
    }

    private void parseSchedules(List<ShopperSchedule> schedulesServer) {
        // Each day's hours are cleared first, so a reload, such as the one after creating a
        // schedule, replaces rows instead of duplicating them.
        for (ScheduleData schedule : schedules) {
            schedule.getHoursRange().clear();
        }

        // Each server entry goes to the day with the same dayOfWeek, in server order; an entry
        // whose day is outside 0 to 6 matches no row and is dropped.
        for (ShopperSchedule sc : schedulesServer) {
            for (ScheduleData schedule : schedules) {
                if (schedule.getDayOfWeek() == sc.getDayOfWeek()) {
                    schedule.getHoursRange().add(shopperScheduleToRowData(sc));
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private ScheduleRowData shopperScheduleToRowData(ShopperSchedule sc) {
        // Only the text before the first colon of each time is kept, so a start of 09:00 and an
        // end of 17:30 give the title 09 - 17.
        String s = sc.getStartTime().split(":")[0] + " - " + sc.getEndTime().split(":")[0];
        ScheduleRowData rowData = new ScheduleRowData();
        rowData.setId(sc.getId());
        rowData.setTitle(s);
        return rowData;
    }

    @Override
    public void onItemClick(int id, int position) {
        DialogConfig dialogConfig = new DialogConfig(activity);
        dialogConfig.setPositiveButton(true);
        dialogConfig.setNegativeButton(true);
        dialogConfig.setNeutralButton(false);
        dialogConfig.setMessage(getString(R.string.my_schedules_act_dialog_on_remove_message));
        dialogConfig.setTitle(getString(R.string.my_schedules_act_dialog_on_remove_title));

        getUiUtils().createDialogListener(dialogConfig, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {
                removeHour(id, position);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }
        });
    }

    private void removeHour(int idHour, int position) {

        // The outer loop only locates the day at position, and inside that day it looks for the
        // hour whose id matches, with the last match winning if ids repeat. If nothing matches, or
        // the position is outside the list, nothing is sent to the server.
        for (int i = 0; i < schedules.size(); i++) {
            if (i == position) {
                int posId = -1;
                for (int j = 0; j < schedules.get(i).getHoursRange().size(); j++) {
                    if (idHour == schedules.get(i).getHoursRange().get(j).getId()) {
                        posId = j;
                    }
                }

                if (posId > -1) {
                    removeSchedule(
                            schedules.get(i).getHoursRange().get(posId).getId(),
                            i,
                            posId
                    );
                }
            }
        }
    }

    private void removeSchedule(Integer idSchedule, int positionDay, int positionHour) {
        getUiUtils().showProgressDialog();

        api.removeShopperSchedule(idSchedule, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object object) {
                getUiUtils().dismissProgressDialog();
                // The row is removed locally only after the server confirms, so on failure it
                // stays and an error dialog is shown.
                if (error.ifNotError()) {
                    schedules.get(positionDay).getHoursRange().remove(positionHour);
                    adapter.notifyDataSetChanged();
                } else {
                    getUiUtils().showErrorDialog(error);
                }
            }
        });
    }

    private void createScheduleDialog() {
        // A new Dialog is built on every tap and the selections are reset, so choices from an
        // earlier dialog never carry into this one.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_schedule_create);
        dialog.setCanceledOnTouchOutside(false);

        dayOptionSelected = null;
        startTimeOptionSelected = null;
        endTimeOptionSelected = null;

        Button buttonPositive = dialog.findViewById(R.id.buttonPositive);
        Button buttonNegative = dialog.findViewById(R.id.buttonNegative);

        LinearLayout linearLayoutScheduleDayOptions = dialog.findViewById(R.id.linearLayoutScheduleDayOptions);
        LinearLayout linearLayoutScheduleStartTimeOptions = dialog.findViewById(R.id.linearLayoutScheduleStartTimeOptions);
        linearLayoutScheduleEndTimeOptions = dialog.findViewById(R.id.linearLayoutScheduleEndTimeOptions);


        textViewScheduleDayOptions = dialog.findViewById(R.id.textViewScheduleDayOptions);
        textViewScheduleStartTimeOptions = dialog.findViewById(R.id.textViewScheduleStartTimeOptions);
        textViewScheduleEndTimeOptions = dialog.findViewById(R.id.textViewScheduleEndTimeOptions);

        linearLayoutScheduleDayOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayOptions();
            }
        });

        linearLayoutScheduleStartTimeOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartTimeOptions();
            }
        });

        linearLayoutScheduleEndTimeOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list of end hours is derived from the start hour, so it can only open once a
                // start has been chosen.
                if (startTimeOptionSelected != null) {
                    showEndTimeOptions();
                } else {
                    Toast.makeText(activity, getString(R.string.dialog_schedule_create_end_time_on_click), Toast.LENGTH_SHORT).show();
                }
            }
        });


        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the check fails, or createSchedule gets a server error, the dialog stays open
                // with its choices intact.
                if (isValidSchedule()) {
                    createSchedule();
                }
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private boolean isValidSchedule() {

        // The fields are checked in the order day, start, end, and only the first missing one is
        // reported.
        if (dayOptionSelected == null) {
            Toast.makeText(activity, getString(R.string.dialog_schedule_create_day_validation), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (startTimeOptionSelected == null) {
            Toast.makeText(activity, getString(R.string.dialog_schedule_create_start_time_validation), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (endTimeOptionSelected == null) {
            Toast.makeText(activity, getString(R.string.dialog_schedule_create_end_time_validation), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void createSchedule() {
        ShopperSchedule schedule = new ShopperSchedule();
        // The day uses the option's numeric value (0 to 6), while the times use the option key,
        // which is the unpadded hour string, so choosing 9 to 14 sends 9 and 14.
        schedule.setDayOfWeek(dayOptionSelected.getValue());
        schedule.setStartTime(startTimeOptionSelected.getKey());
        schedule.setEndTime(endTimeOptionSelected.getKey());

        ShopperScheduleRequest shopperScheduleRequest = new ShopperScheduleRequest(schedule);

        getUiUtils().showProgressDialog();

        api.createShopperSchedule(shopperScheduleRequest, new OnFinishThreadListener() {

            @Override
            public void onFinish(RocketpinError error, Object object) {
                getUiUtils().dismissProgressDialog();

                if (error.ifNotError()) {
                    // Success reloads everything from the server, which clears and refills the day
                    // rows, and then the dialog closes.
                    getSchedules();
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    getUiUtils().showErrorDialog(error);
                }
            }
        });
    }

    private void showDayOptions() {
        List<ViewComponentOptions> options = getDayList();

        // The picker fragment needs the support fragment manager, which is reached by casting the
        // activity field.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.initComponent(
                "",
                options,
                new OnFinishDialogListener() {

                    @Override
                    public void onFinish(Object object) {
                        dayOptionSelected = (ViewComponentOptions) object;
                        textViewScheduleDayOptions.setText(dayOptionSelected.getText());
                    }
                }
        );

        selectDialogFragment.show(fm, "showDayOptions");
    }

    private void showStartTimeOptions() {
        // The start hours offered are 8 through 20, because getHourList excludes its upper bound.
        List<ViewComponentOptions> options = getHourList(8, 21);

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.initComponent(
                "",
                options,
                new OnFinishDialogListener() {

                    @Override
                    public void onFinish(Object object) {
                        startTimeOptionSelected = (ViewComponentOptions) object;
                        textViewScheduleStartTimeOptions.setText(startTimeOptionSelected.getText());
                        // A new start hour invalidates any earlier end hour, because the end list
                        // depends on the start, so the end choice and its label are reset.
                        endTimeOptionSelected = null;
                        textViewScheduleEndTimeOptions.setText(R.string.dialog_schedule_create_end_time_title);
                    }
                }
        );

        selectDialogFragment.show(fm, "showDayOptions");
    }

    private void showEndTimeOptions() {
        // End hours begin two after the start and run through 21, which enforces at least two
        // hours; start 8 offers 10 to 21, and start 19 offers only 21.
        List<ViewComponentOptions> options = getHourList(startTimeOptionSelected.getValue() + 2, 22);

        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.initComponent(
                "",
                options,
                new OnFinishDialogListener() {

                    @Override
                    public void onFinish(Object object) {
                        endTimeOptionSelected = (ViewComponentOptions) object;
                        textViewScheduleEndTimeOptions.setText(endTimeOptionSelected.getText());
                    }
                }
        );

        selectDialogFragment.show(fm, "showDayOptions");
    }

    private List<ViewComponentOptions> getDayList() {
        List<ViewComponentOptions> options = new ArrayList<>();

        // The options follow the order of schedules, with Lunes first; the text is the full day
        // name, the key is the short name and the value is the dayOfWeek number.
        for (ScheduleData schedule : schedules) {
            ViewComponentOptions option = new ViewComponentOptions();
            option.setText(schedule.getDayTitleFull());
            option.setKey(schedule.getDayTitle());
            option.setValue(schedule.getDayOfWeek());
            options.add(option);
        }

        return options;
    }

    private List<ViewComponentOptions> getHourList(int start, int end) {
        List<ViewComponentOptions> options = new ArrayList<>();

        // The range is half-open, with start included and end excluded, so an end that is not
        // above start gives an empty list.
        for (int i = start; i < end; i++) {
            ViewComponentOptions option = new ViewComponentOptions();
            // The text is padded to two digits for display, while key and value stay unpadded:
            // hour 8 gives text 08, key 8 and value 8.
            option.setText((i < 10 ? "0" + i : Integer.toString(i)));
            option.setKey(Integer.toString(i));
            option.setValue(i);
            options.add(option);
        }

        return options;
    }
}
