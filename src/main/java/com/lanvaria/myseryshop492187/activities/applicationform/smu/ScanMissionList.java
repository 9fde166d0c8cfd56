package com.lanvaria.myseryshop492187.activities.applicationform.smu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.FaldonListAdapter;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponent;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewPageApplicationFrom;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub of a scan (SMU) mission: lists the faldones audited so far and leads to the scanner, to the
 * checkout and, from a faldón, to the images of its category. It is reopened after every scanned
 * faldón's form, so it reads the stored state on each resume.
 */
public class ScanMissionList extends AppCompatActivity {

    private Activity activity;
    private String missionId = "0";
    private ListView listViewFaldons;
    private Button buttonScan, buttonCheckout;
    private TextView textViewCounter;
    private ArrayList<Shirttail> faldons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_mission_list);
        activity = ScanMissionList.this;

        getData();
        setActionBar();
        initUI();
        saveCategories();
    }

    private void getData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            missionId = extras.getString(IntentManager.MISSION_ID, "0");
        }
    }

    public void setActionBar() {
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setTitle("Inventario SMU");
    }

    private void initUI() {
        textViewCounter = findViewById(R.id.textViewCounter);
        listViewFaldons = findViewById(R.id.listViewFaldons);
        listViewFaldons.setEmptyView(findViewById(R.id.textViewEmpty));
        listViewFaldons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goCategoryImages(faldons.get(position).getCategory());
            }
        });

        buttonScan = findViewById(R.id.buttonScan);
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goFullScannerActivity(activity, missionId);
            }
        });

        buttonCheckout = findViewById(R.id.buttonCheckout);
        buttonCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.getInstance().goCheckoutSMU(activity, missionId);
            }
        });
    }

    /**
     * The checkout, the scanner and the counters read the mission's categories from storage, and
     * only the product master brings them: each component may carry a list of categories with the
     * number of faldones each one needs. They are stored once per mission, so the audited counts
     * kept in them are not reset. A category without its own component id gets the id of the
     * component that brings it.
     */
    private void saveCategories() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        if (!sharedPreferencesManager.getSavedSMUCategories(activity, missionId).isEmpty()) {
            return;
        }
        List<SMUCategory> categories = new ArrayList<>();
        ApplicationFrom maestra = Rocketpin.getInstance().getMaestra(activity);
        for (ViewPageApplicationFrom page : maestra.getViewPageApplicationFroms()) {
            for (ViewComponent component : page.getViewComponents()) {
                ArrayList<SMUCategory> componentCategories = component.getViewComponetCustomAttributes().getSmuCategoryArrayList();
                if (componentCategories != null) {
                    for (SMUCategory category : componentCategories) {
                        if (category.getFormComponentId() == null) {
                            category.setFormComponentId(component.getId());
                        }
                        categories.add(category);
                    }
                }
            }
        }
        sharedPreferencesManager.saveSMUCategories(activity, missionId, categories);
    }

    @Override
    protected void onResume() {
        super.onResume();
        faldons = Rocketpin.getInstance().getFaldonAuditeds(activity, missionId);
        listViewFaldons.setAdapter(new FaldonListAdapter(activity, faldons));
        textViewCounter.setText(faldons.size() + (faldons.size() == 1 ? " faldón auditado" : " faldones auditados"));
    }

    /**
     * The image grid takes the category's position in the mission's stored category list.
     */
    private void goCategoryImages(String category) {
        List<SMUCategory> categories = new SharedPreferencesManager().getSavedSMUCategories(activity, missionId);
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategory().equals(category)) {
                IntentManager.getInstance().goImageGridActivity(activity, i);
                return;
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The scan screens run in their own task, so leaving the hub goes home.
     */
    @Override
    public void onBackPressed() {
        IntentManager.getInstance().goHome(activity);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
