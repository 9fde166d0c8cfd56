/*
 * Sends a mission form to the server from the background. The start intent carries "missionId",
 * "code" and "form", where "form" is a JSON array that Gson turns into a FormRequest list. That
 * list goes to RocketpinAPI.sendBackGroundForm together with the mission id and code. A null
 * intent, missing extras or an empty "form" string sends nothing. If parsing fails, the error is
 * logged and the empty list is still sent.
 */
package com.lanvaria.myseryshop492187.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

import java.util.ArrayList;

public class MissionUploaderService extends Service {
    private Context context;
    IBinder mBinder;
    boolean mAllowRebind;
    int mStartMode;

    @Override
    public void onCreate() {
        // Kept so that initNewWork can build a RocketpinAPI with it.
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ArrayList<FormRequest> objFormRequest = new ArrayList<>();
        // The intent is null when the system restarts the sticky service, and nothing is sent
        // then.
        Bundle extras = intent != null ? intent.getExtras() : null;
        String mssId;
        String form;
        String code;
        if (extras != null) {
            mssId = extras.getString("missionId", "");
            form = extras.getString("form", "");
            code = extras.getString("code", "");
            if (form.length() > 0) {
                try {
                    // An anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds FormRequest objects rather than maps.
                    objFormRequest.addAll(new Gson().fromJson(form, new TypeToken<ArrayList<FormRequest>>() {
                    }.getType()));
                } catch (Exception e) {
                    ErrorLog.getInstance().display("getFormDDBB", e);
                }
                // Reached even after a parse error, when the list is still empty.
                initNewWork(objFormRequest, mssId, code);
                return START_STICKY;
            }
        }
        return START_STICKY;
    }

    private void initNewWork(ArrayList<FormRequest> formRequests, String missionId, String code) {
        // A new RocketpinAPI is made for each start request.
        RocketpinAPI rocketpinAPI = new RocketpinAPI(context);
        rocketpinAPI.sendBackGroundForm(formRequests, missionId, code);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }
}
