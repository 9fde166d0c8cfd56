/*
 * Receives push payloads in onStartCommand, turns the JSON into a PushMessage with Gson and
 * dispatches on category, then subcategory. Display paths build an Intent for a target activity
 * and post a system notification whose PendingIntent opens it. Command paths edit the missions and
 * campaigns stored through SharedPreferencesManager, then tell open screens about the change by
 * sending a Gson-encoded MissionCommand as a LocalBroadcastManager broadcast. A forced close
 * either asks a running form screen to finish by broadcast, or rebuilds the stored answers into an
 * ApplicationFormRequest and submits it. The service keeps no fields, so each handler reads fresh
 * from storage.
 */
package com.lanvaria.myseryshop492187.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormActivity;
import com.lanvaria.myseryshop492187.activities.missions.MyMissionsActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentAceptedActivity;
import com.lanvaria.myseryshop492187.activities.profile.OrdersHistoryActivity;
import com.lanvaria.myseryshop492187.activities.profile.ProfileActivity2;
import com.lanvaria.myseryshop492187.activities.tutorials.LevelUpActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.MissionFeedbackActivity;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.ImageUrl;
import com.lanvaria.myseryshop492187.models.Level;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionCommand;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.network.ImageUploaderThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A started service whose only entry point is onStartCommand; onBind returns null, so clients
 * cannot bind to it.
 */
public class PushMessageManager extends Service {

    /**
     * Reached from onStartCommand inside its try block. A null category makes the String switch
     * throw NullPointerException, which that catch logs.
     */
    public void identificateType(PushMessage pushMessage) {

        Log.e("push", "category:"+pushMessage.getCategory());

        // Only the category strings "1" to "4" have handlers; any other value falls out of the
        // switch with no notification and no broadcast.
        switch (pushMessage.getCategory()){


            case "1" ://activity
                displayActivityPushMessage(pushMessage);
                break;

            case "2" ://Extra Command
                executeExtraCommand(pushMessage);
                break;

            case "3" ://information
                displayInformationPushMessage(pushMessage);
                break;

            case "4" ://support_center
                displaySupportCenterPushMessage(pushMessage);
                break;


        }

    }

    //activity
    private void displayActivityPushMessage(PushMessage pushMessage) {

        Log.e("push", "subCategory:"+pushMessage.getSubCategory());

        // Subcategories 103 and 104 share one handler and differ only in the approved flag. 105
        // and 106 both open the order history. 108 also sends the badge command. Unlisted codes do
        // nothing.
        switch (pushMessage.getSubCategory()){

            case "101" :
                alertType(pushMessage, HomeActivity.class);
                break;


            case "103" :
                displayAprovedMission(pushMessage, true);
                break;

            case "104" :
                displayAprovedMission(pushMessage, false);
                break;

            case "108" :
                alertType(pushMessage, MyMissionsActivity.class);
                updateBadge();
                break;

            case "109" :
                alertType(pushMessage, HomeActivity.class);
                break;
            case "107" :
                alertType(pushMessage, ProfileActivity2.class);
                break;
            case "105":
            case "106":
                alertType(pushMessage, OrdersHistoryActivity.class);
                break;

            case "110" :
                alertType(pushMessage, ProAgentAceptedActivity.class);
                break;
            case "102" :
                displayLevelUp(pushMessage);
                break;
        }

    }

    /**
     * The defaults ("" mission id, "" reason, campaign -1) matter when parsing fails partway. If
     * "subtitle" is missing, getString throws before any extra is added, no mission is cleared and
     * no campaign sync runs, but the notification is still attempted.
     */
    private void displayAprovedMission(PushMessage pushMessage, boolean aproved) {
        Intent intent = new Intent(this, MissionFeedbackActivity.class);
        String subtitle, title, stars, xp, missionId, reason;
        int campainId;
        missionId = "";
        reason = "";
        campainId = -1;
        try {

            // The arguments are turned into text and parsed again, so any missing required key
            // ends the whole block at that point.
            JSONObject jsonObject = new JSONObject(pushMessage.getArguments().toString());
            title      = jsonObject.getString("title");
            subtitle   = jsonObject.getString("subtitle");
            stars      = jsonObject.getString("stars");
            xp         = jsonObject.getString("xp");
            // org.json isNull is true both for an absent key and for an explicit JSON null, so
            // either case gives an empty reason.
            reason     = (jsonObject.isNull("reason")) ? "":jsonObject.getString("reason");

            intent.putExtra("subtitle", subtitle);
            intent.putExtra("title", title);
            // The stars extra goes in as an int, not as the string read above. getInt also accepts
            // a numeric string such as "4"; any other text throws here, so the extras after this
            // line are not added.
            intent.putExtra("stars", jsonObject.getInt("stars"));
            intent.putExtra("xp", xp);
            intent.putExtra("aproved", aproved);
            intent.putExtra("reason", reason);

            // An absent or null campain_id keeps -1. The sync below needs a value above 0, so 0
            // and -1 both skip it.
            if(jsonObject.isNull("campain_id"))
                campainId = -1;
            else
                campainId = jsonObject.getInt("campain_id");
            try{
                missionId = (jsonObject.isNull("mission_id")) ? "":jsonObject.getString("mission_id");
            }catch (Exception e){

            }

        }catch (Exception e){

        }
        // Only ids of two or more characters are cleared: "7" is kept, "17" is cleared. Saving an
        // empty list under the mission id replaces whatever answers were stored for it.
        if(missionId.length() > 1){
            try{
                new SharedPreferencesManager().saveContents(this, new ArrayList<SaveContent>(), missionId);
            }catch (Exception e){
                ErrorLog.getInstance().display("clearMission " + missionId, e);
            }
        }

        // Posted whether or not the arguments parsed; displayNotificaction itself skips messages
        // with an empty title or body.
        displayNotificaction(pushMessage, intent);

        /**
         * synchronize campains
         * */
        if(aproved && campainId > 0){
            // Runs only for approved missions with a positive campaign id. On success the fresh
            // list is stored first and then command 1050 goes out on the aprovedtraining action;
            // on error nothing happens.
            new RocketpinAPI(this).getCampains(false, false, 0.0, 0.0, new OnFinishThreadListener() {
                @Override
                public void onFinish(RocketpinError rocketpinError, Object object) {
                    if (rocketpinError.ifNotError()) {
                        // The unchecked cast depends on getCampains handing back a List of Campain
                        // on success.
                        Rocketpin.getInstance().setCampains(PushMessageManager.this, (List<Campain>)object);
                        MissionCommand missionCommand = new MissionCommand();
                        missionCommand.setCommand(Integer.parseInt("1050"));
                        aprovedTraining(missionCommand);
                    }
                }
            });
        }
    }

    //information
    private void displayInformationPushMessage(PushMessage pushMessage) {
        // Information messages open HomeActivity, the same target as activity subcategories 101
        // and 109.
        alertType(pushMessage, HomeActivity.class);
    }

    //support center
    private void displaySupportCenterPushMessage(PushMessage pushMessage) {
        // supportCenterType has no statements, so support-center messages produce no notification
        // and no broadcast.
        supportCenterType();
    }

    //support center
    private void supportCenterType() {

    }



    //Extra Command
    private void executeExtraCommand(PushMessage pushMessage) {

        // Here the mission id defaults to "0", not "". If the arguments fail to parse, jsonObject
        // stays null and is passed on as null to the handlers that take it.
        JSONObject jsonObject = null;
        String  missionId = "0";
        try {
            jsonObject = new JSONObject(pushMessage.getArguments().toString());
            missionId = (jsonObject.isNull("mission_id")) ? "0":jsonObject.getString("mission_id");
        }catch (Exception e){

        }

        // These subcategory codes mean something different from the activity category: 103 deletes
        // a stored mission here but shows approval feedback there. Only 108 behaves the same in
        // both.
        switch (pushMessage.getSubCategory()){

            case "103" :
                deleteMission(missionId);
                break;

            case "108" :
                alertType(pushMessage, MyMissionsActivity.class);
                updateBadge();
                break;

            case "102":
                refreshMission(jsonObject, missionId);
                break;

            case "101":
                refreshAllMission();
                break;
            case "1010":
                refreshCampain(jsonObject);
                break;
            case "1011":
                forceCloseMission(jsonObject);
                break;
            case "109":
                updateTotalPayment();
                break;
            case "2000":
                restartApp();
                break;

        }

    }

    /**
     * Relaunches the app's own launch activity. NEW_TASK is needed to start an activity from a
     * service context, and CLEAR_TASK drops the existing task. getLaunchIntentForPackage returns
     * null when there is no launcher entry; the catch absorbs the resulting failure.
     */
    private void restartApp() {
        try{
            Context context = getBaseContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }catch (Exception e){

        }
    }

    /**
     * Both builder_id and mission_id must be present and non-null, or the command is dropped
     * silently.
     */
    private void forceCloseMission(JSONObject jsonObject) {
        try{
            if(jsonObject.isNull("builder_id") || jsonObject.isNull("mission_id"))
                return;
            String applicationFormId = jsonObject.getString("builder_id");
            String missionId = jsonObject.getString("mission_id");

            SharedMethods sharedMethods = new SharedMethods(this);

            // When the form screen is running, it gets the broadcast and handles the close itself.
            // Otherwise the service rebuilds the submission from the answers stored for the
            // mission.
            if(!sharedMethods.isRunning("ApplicationFormActivity")){
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
                // Each stored SaveContent holds one JSON string. They are joined into a JSON array
                // string below and parsed again in getFormRequestArray.
                ArrayList<SaveContent> saveContents = sharedPreferencesManager.getSavedContents(this, missionId);

                SaveContent saveContent = new SaveContent();
                saveContent.setId(applicationFormId);
                saveContent.setContent(getResponsedApplicationForm(saveContents));

                ApplicationFormRequest formRequest = getFormRequestArray(saveContent.getContent(), missionId);
                // sendForm only starts the submit. The backup save on the next call does not
                // depend on whether that submit succeeds.
                sendForceApplicationForm(formRequest, missionId);

                uploadToFirebase(saveContent, formRequest, "extracommand");

            }else {
                // The receiver must register this exact action text and read the extra under this
                // exact key.
                Intent intent = new Intent("com.lanvaria.myseryshop492187.activities.forcecloce");
                intent.putExtra("applicationFromId", applicationFormId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

        }catch (Exception e){

        }
    }

    /**
     * Both objects get the same epoch in seconds, for example 1234567 ms becomes 1234 s. That
     * epoch, the source tag and the mission id key the save, so two saves in the same second share
     * a key.
     */
    private void uploadToFirebase(final SaveContent saveContent, final ApplicationFormRequest formRequest, String from) {
        long tsLong = System.currentTimeMillis()/1000;
        saveContent.setEpoch(tsLong);

        SharedMethods deviceMethods = new SharedMethods(getApplicationContext());
        saveContent.setAppVersion( deviceMethods.getDeviceData() );

        formRequest.setEpoch(tsLong);
        formRequest.setAppVersion( deviceMethods.getDeviceData() );

        FirebaseDatabaseManager.getInstance(getApplicationContext())
                .saveMission(from,
                        formRequest.getMissionId(), (tsLong),
                        saveContent, formRequest);
    }

    /**
     * Each content string is put as a JSON string element, giving something like
     * ["[...]","[...]"]. That is why getFormRequestArray parses every element again. A null list
     * throws inside the try, and the result is "[]".
     */
    private String getResponsedApplicationForm(ArrayList<SaveContent> saveContents) {
        JSONArray jsonArray = new JSONArray();
        try{
            for(int i = 0; i < saveContents.size(); i++){
                jsonArray.put(saveContents.get(i).getContent());
            }
        }catch (Exception e){

        }

        return jsonArray.toString();
    }

    /**
     * Reads an outer array whose elements are strings holding inner arrays of component objects.
     * componentsCompleteds starts true and only ever gets cleared. A parse failure anywhere stops
     * the loops but keeps the requests already built.
     */
    private ApplicationFormRequest getFormRequestArray(String content, String missionId){
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        ArrayList<FormRequest> formRequests = new ArrayList<>();
        boolean componentsCompleteds = true;
        FormRequest formRequest;

        try
        {
            JSONArray jsonArray = new JSONArray(content);

            for(int i = 0; i < jsonArray.length(); i++){

                JSONArray arrayContent = new JSONArray(jsonArray.getString(i));

                for(int j = 0; j < arrayContent.length(); j++){

                    JSONObject jsonObject = arrayContent.getJSONObject(j);

                    // A component without "visible" throws here and ends all remaining parsing.
                    int visible = jsonObject.getInt("visible");

                    // Entries carrying a non-null "completed" are never sent. If such an entry has
                    // visible 0, the form is marked incomplete. For example {visible:0,
                    // completed:true} clears the flag and is skipped.
                    if(!jsonObject.isNull("completed")){
                        if(visible == 0)
                            componentsCompleteds = false;

                        continue;
                    }

                    // Only visible == 0 entries without "completed" become requests; for example
                    // {visible:1, value:"x"} is dropped.
                    if(visible != 0)
                        continue;

                    // The component id comes from the nested form_object, while the answer comes
                    // from the outer entry's "value". getString turns non-string values into their
                    // text.
                    JSONObject jsonFormComponent = jsonObject.getJSONObject("form_object");

                    String formCompnetId = jsonFormComponent.getString("id");
                    String value = jsonObject.getString("value");

                    formRequest = new FormRequest();
                    formRequest.setFormComponentId(formCompnetId);

                    // The value type is guessed by substring. Text containing "key" is read as a
                    // choice, text containing "string_url" as an image, and anything else as plain
                    // text. A choice is tried as one object first, then as an array. If both fail,
                    // the value is kept as plain text.
                    if(value.contains("key")){
                        try{ //para un solo objeto component
                            JSONObject valueJsonObject = new JSONObject(value);

                            formRequest.setValue(getComponent(valueJsonObject));

                        }catch (Exception e){ //Si tiene un array de components
                            try{
                            JSONArray valueJsontArray = new JSONArray(value);
                            ArrayList<FormRequest.FormComponentRequest> formComponentRequestArrayList = new ArrayList<>();
                            for(int k = 0; k < valueJsontArray.length(); k++){
                                formComponentRequestArrayList.add(getComponent(valueJsontArray.getJSONObject(k)));
                            }

                            formRequest.setValue(formComponentRequestArrayList);
                            }catch (Exception e2){
                                formRequest.setValue(value);
                            }
                        }
                    }else if(value.contains("string_url")){
                        // If the value fails to parse, stringUrl stays empty and the built URL
                        // ends in "/". The pair is still queued for upload after a successful
                        // submit.
                        String stringUrl = "";
                        String noResizeStringUrl = "";
                        try{
                            JSONObject jsonObject_ = new JSONObject(value);
                            stringUrl = (jsonObject_.isNull("string_url")) ? "":jsonObject_.getString("string_url");
                            noResizeStringUrl = (jsonObject_.isNull("no_rezise_string_url")) ? "":jsonObject_.getString("no_rezise_string_url");

                        }catch (Exception e){
                            ErrorLog.getInstance().display("imageUrl " + value, e);
                        }

                        // Joins the image_path resource, the user's bucket value, the folder
                        // resource, a slash and the stored file name into one string value.
                        formRequest.setValue(getResources().getString(R.string.image_path) + Rocketpin.getInstance().getUser(this).getS3FilesBucket()
                                + getResources().getString(R.string.s3_images_folder) +"/"+stringUrl);
                        imageUrls.add(new ImageUrl(stringUrl, noResizeStringUrl));

                    }
                    else {
                        formRequest.setValue(value);

                        // Reaching this branch needs visible == 0, so any empty or whitespace-only
                        // text clears the flag. Choice and image values never clear it.
                        if(value.trim().length() == 0 && visible == 0)
                            componentsCompleteds = false;
                    }

                    formRequests.add(formRequest);

                }

            }
        }
        catch (Exception _e){

        }
        // Built even after a parse failure, so the caller always gets a request, possibly with
        // fewer components than were stored.
        ApplicationFormRequest applicationFormRequest = new ApplicationFormRequest();
        applicationFormRequest.setFormRequestArrayList(formRequests);
        applicationFormRequest.setImagesUrls(imageUrls);
        applicationFormRequest.setMissionId(missionId);
        applicationFormRequest.setComponentsCompleteds(componentsCompleteds);

        return applicationFormRequest;

    }


    /**
     * Fills key, text and an int value in that order. The first missing or non-numeric field stops
     * the rest, leaving them unset, and the partly filled object is still returned.
     */
    private FormRequest.FormComponentRequest getComponent(JSONObject valueJsonObject){
        FormRequest.FormComponentRequest formComponentRequest = new FormRequest.FormComponentRequest();
        try{
            formComponentRequest.setKey(valueJsonObject.getString("key"));
            formComponentRequest.setText(valueJsonObject.getString("text"));
            formComponentRequest.setValue(valueJsonObject.getInt("value"));
        }catch (Exception e){

        }

        return formComponentRequest;
    }


    /**
     * On an error result nothing more happens. On success the queued images are uploaded first,
     * then the mission's records are sent through ApplicationFormActivity's static method.
     */
    private void sendForceApplicationForm(final ApplicationFormRequest applicationFormRequest, final String missionId) {

        new RocketpinAPI(this).sendForm(applicationFormRequest, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object object) {
                if(!rocketpinError.ifNotError())
                    return;

                uploadImages(applicationFormRequest.getImagesUrls());
                sendRecords( missionId);

            }
        });

    }

    private void sendRecords(String missionId) {
        ApplicationFormActivity.sendRecords(this, missionId);
    }

    /**
     * The finish listener ignores the result, so failed uploads are not reported or retried from
     * here.
     */
    private void uploadImages(ArrayList<ImageUrl> imagesUrls) {
        ImageUploaderThread uploaderThread = new ImageUploaderThread(this, imagesUrls,
                new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError rocketpinError, Object object) {

                    }
                });
        uploaderThread.execute();
    }

    /**
     * Sends command 104 to displayevent receivers. The command carries no count; the "+1" exists
     * only in the log text.
     */
    private void updateBadge() {
        Log.e("update badge ", "+1");
        MissionCommand missionCommand = new MissionCommand();
        missionCommand.setCommand(Integer.parseInt("104"));
        updateUI(missionCommand);
    }

    private void updateTotalPayment() {

        MissionCommand missionCommand = new MissionCommand();
        missionCommand.setCommand(Integer.parseInt("109"));
        updateUI(missionCommand);

    }




    /**
     * Gson leaves out null fields by default, so setting an empty list makes the missions appear
     * as an empty array in the JSON rather than being absent.
     */
    private void refreshAllMission() {

        MissionCommand missionCommand = new MissionCommand();
        missionCommand.setCommand(Integer.parseInt("101"));
        missionCommand.setMissions(new ArrayList<Mission>());
        updateUI(missionCommand);

    }


    /**
     * refresh and display new campain
     * */
    private void refreshCampain(JSONObject jsonObject) {

        // Only the object state of a stored campaign with the same id is replaced; its other
        // stored fields are kept. Command choice: a match with an unchanged state sends 1010. A
        // new campaign or a changed state sends 101 for "published", or removes that campaign's
        // missions and sends 1010 for "paused". Any other state leaves the command unset.
        Campain campain = parseCampain(new Campain(), jsonObject);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        ArrayList<Campain> campains = sharedPreferencesManager.getSavedCampains(this);
        boolean itsAdded = false;
        boolean addCommand = false;
        for(int i = 0; i < campains.size(); i++){
            try{
                // A stored entry that throws while being read (for example a null element) is
                // skipped rather than ending the search.
                if(campains.get(i).getId() != campain.getId())
                    continue;
            }catch (Exception e){
                continue;
            }
            try{
                String newObjectState = campain.getObjectState();
                if(!campains.get(i).getObjectState().equals(campain.getObjectState())){
                    addCommand = true;
                }
                // From here on the stored object, now carrying the new state, is what gets saved
                // and broadcast. For example, stored "published" and incoming "paused" gives
                // addCommand true.
                campain = campains.get(i);
                campain.setObjectState(newObjectState);
                campains.remove(i);
                campains.add(i, campain);
                itsAdded = true;
                break;
            }catch (Exception e){
                // Marking it as added keeps a second copy from being appended even though the
                // replacement did not finish; the loop still goes on to later entries.
                itsAdded = true;
            }
        }
        if(campain != null){

            // A campaign id not found in storage is appended to the end of the list.
            if(!itsAdded)
                campains.add(campain);


            MissionCommand missionCommand = new MissionCommand();
            if(!addCommand && itsAdded){
                missionCommand.setCommand(Integer.parseInt("1010"));
            }else {
                if(campain.getObjectState().equals("published")){
                    missionCommand.setCommand(Integer.parseInt("101"));
                }else if(campain.getObjectState().equals("paused")){
                    removeMissionsByCampain(campain.getId());
                    missionCommand.setCommand(Integer.parseInt("1010"));
                }

            }
            // The list is handed over before the broadcast goes out, so receivers acting on the
            // command are sent only after the new campaigns are set.
            Rocketpin.getInstance().setCampains(this, campains);
            updateUI(missionCommand);
        }

    }

    /**
     * Rewrites the stored missions keeping only those whose campaign id differs; with no matches
     * the same list is saved again.
     */
    private void removeMissionsByCampain(int campainId) {
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager();
        ArrayList<Mission> missionsSaveds = preferencesManager.getSavedMissions(this);
        ArrayList<Mission> missions = new ArrayList<>();

        for (int i=0; i<missionsSaveds.size(); i++){
            if(missionsSaveds.get(i).getCampainId() != campainId){
                missions.add(missionsSaveds.get(i));
            }
        }

        preferencesManager.saveMissions(this, missions);
    }

    /**
     * Each field is set only when present and non-null, so missing fields keep the Campain
     * defaults. The first getter that throws stops the later fields, and the exception is
     * swallowed.
     */
    private Campain parseCampain(Campain campain, JSONObject jsonCampains) {
        try{

            if(!jsonCampains.isNull("id")) campain.setId(jsonCampains.getInt("id"));
            if(!jsonCampains.isNull("title")) campain.setTitle(jsonCampains.getString("title"));
            if(!jsonCampains.isNull("public_name")) campain.setPublicName(jsonCampains.getString("public_name"));
            if(!jsonCampains.isNull("amount")) campain.setAmount(jsonCampains.getInt("amount"));
            if(!jsonCampains.isNull("reward_points")) campain.setRewardPoints(jsonCampains.getInt("reward_points"));
            if(!jsonCampains.isNull("answer_time")) campain.setAverageTime(jsonCampains.getInt("answer_time"));
            if(!jsonCampains.isNull("logo")) campain.setLogoUrl(jsonCampains.getString("logo"));
            if(!jsonCampains.isNull("object_state")) campain.setObjectState(jsonCampains.getString("object_state"));

            if(!jsonCampains.isNull("level")){
                JSONObject jsonObject = jsonCampains.getJSONObject("level");
                campain.setLevel(new Level(jsonObject.getInt("number")));
            }


        }catch (Exception e){

        }
        return campain;
    }

    /**
     * Only the first stored mission with the same id is updated, in place and at the same index.
     * If no mission matches, nothing is saved and no command is sent. A mission whose id check
     * throws is skipped.
     */
    private void refreshMission(JSONObject jsonObject, String missionId) {

        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
        ArrayList<Mission> missions = sharedPreferences.getSavedMissions(this);
        Mission mission = null;

        for (int i = 0; i < missions.size(); i++){

            try {
                if(missions.get(i).getId().equals(missionId)){
                    mission = parseMission(missions.get(i), jsonObject);
                    missions.remove(i);
                    missions.add(i, mission);
                    break;
                }
            }catch (Exception e){

            }

        }

        if(mission != null){
            sharedPreferences.saveMissions(this, missions);
            MissionCommand missionCommand = new MissionCommand();
            missionCommand.setMissionId(missionId);
            missionCommand.setCommand(Integer.parseInt("102"));
            missionCommand.setMission(mission);
            updateUI(missionCommand);
        }

    }

    /**
     * Updates the mission passed in rather than a copy, field by field. Address fields need
     * getAddress() to be non-null; if it is null, the exception is logged, and because the address
     * comes last, the earlier fields are already set.
     */
    private Mission parseMission(Mission mission, JSONObject jsonObject) {
        try
        {
            if(!jsonObject.isNull("public_name")) mission.setPublicName(jsonObject.getString("public_name"));
            if(!jsonObject.isNull("title")) mission.setTitle(jsonObject.getString("title"));
            if(!jsonObject.isNull("headquarter_name")) mission.setHeadquarterName(jsonObject.getString("headquarter_name"));
            if(!jsonObject.isNull("builder_id")) mission.setBuilderId( jsonObject.getString("builder_id") );
            if(!jsonObject.isNull("state")) mission.setState( jsonObject.getString("state") );
            if(!jsonObject.isNull("record_audio")) mission.setRecordAudio( jsonObject.getBoolean("record_audio") );
            if(!jsonObject.isNull("need_toc_validation")) mission.setNeedTocValidation(jsonObject.getBoolean("need_toc_validation"));

            if(!jsonObject.isNull("address")){

                JSONObject jsonObjectAddress = jsonObject.getJSONObject("address");
                if(!jsonObjectAddress.isNull("name")) mission.getAddress().setName(jsonObjectAddress.getString("name"));

                if(!jsonObjectAddress.isNull("lat")) mission.getAddress().setLatitude(jsonObjectAddress.getDouble("lat"));
                if(!jsonObjectAddress.isNull("long")) mission.getAddress().setLongitude(jsonObjectAddress.getDouble("long"));
            }

        }
        catch (Exception e){
            ErrorLog.getInstance().display("missionParser ->", e);
        }

        return mission;
    }

    /**
     * The sync epoch is stored before the search and again after a successful delete. Only the
     * first mission with a matching id is removed. With the "0" default and no such id, nothing
     * changes and no command is sent.
     */
    private void deleteMission(String id) {

        SharedPreferencesManager sLocal = new SharedPreferencesManager();
        sLocal.saveLastEpochSync(this, "missionssync");
        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
        ArrayList<Mission> missions = sharedPreferences.getSavedMissions(this);
        boolean deleted = false;
        for (int i = 0; i < missions.size(); i++){

            if(missions.get(i).getId().equals(id)){
                missions.remove(i);
                Log.e("extraCommand, delete ->", id);
                deleted = true;
                break;
            }
        }

        if(deleted){
            sharedPreferences.saveMissions(this, missions);
            sharedPreferences.saveLastEpochSync(this, "missionssync");
            MissionCommand missionCommand = new MissionCommand();
            missionCommand.setMissionId(id);
            missionCommand.setCommand(Integer.parseInt("103"));
            updateUI(missionCommand);
        }

    }

    /**
     * The whole command is sent as JSON in the "data" extra. A local broadcast only reaches
     * receivers in this app's process that are registered for this action.
     */
    private void updateUI(MissionCommand missionCommand){

        String data = new Gson().toJson(missionCommand);
        Log.e("updateUI ->", data);
        Intent intent = new Intent("com.lanvaria.myseryshop492187.activities.displayevent");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Same encoding as updateUI but on its own action, so only receivers for approved training get
     * command 1050.
     */
    private void aprovedTraining(MissionCommand missionCommand){

        String data = new Gson().toJson(missionCommand);
        Log.e("updateUI ->", data);
        Intent intent = new Intent("com.lanvaria.myseryshop492187.activities.aprovedtraining");
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Every target activity opened this way receives an empty "data" extra.
     */
    private void alertType(PushMessage pushMessage, Class classActivity) {

        Intent intent = new Intent(this, classActivity);
        intent.putExtra("data", "");
        displayNotificaction(pushMessage, intent);

    }


    /**
     * Show push message
     * */
    private void displayNotificaction(PushMessage pushMessage, Intent intent) {

        // A message with an empty title or body produces nothing, not even the refresh-all flag. A
        // null title or body throws into onStartCommand's catch.
        if(pushMessage.getBody().length() > 0 && pushMessage.getTitle().length() > 0){
            Rocketpin.getInstance().setRefreshAllMissions(this, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The message id is both the PendingIntent request code and the notification id. A
            // message with the same id replaces the earlier notification and its intent.
            // FLAG_UPDATE_CURRENT puts the new extras in it, and FLAG_ONE_SHOT lets it fire once.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, pushMessage.getId(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // The small icon set in the builder is overwritten below according to the platform
            // version.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuild =
                    new NotificationCompat.Builder(this, "rocketpin_channel")
                            .setAutoCancel(true)
                            .setContentTitle(pushMessage.getTitle())
                            .setLargeIcon(icon)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(pushMessage.getBody()))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentText(pushMessage.getBody());

            // From Lollipop on, the small icon is the notification drawable, tinted with the
            // primary color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuild.setSmallIcon(R.drawable.ic_notification).setColor(getResources().getColor(R.color.primary));
            } else {
                notificationBuild.setSmallIcon(R.mipmap.ic_launcher);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel must exist on Oreo and later before notify, or the notification is not
            // shown. Creating it again with the same id does not make a duplicate.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("rocketpin_channel", "Rocketpin",
                                NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Uses the same id as the PendingIntent request code above.
            notificationManager.notify(pushMessage.getId(), notificationBuild.build());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every path that has nothing to handle calls stopSelf. stopSelf after dispatch runs whether
     * identificateType returns normally or throws. A thrown exception is logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // a sticky restart delivers a null intent
        Bundle bundle = intent != null ? intent.getExtras() : null;

        if(bundle != null){
            // A missing key returns the "" default, which goes to the stopSelf branch below.
            String data = bundle.getString("pushMessage", "");
            if(data.length() > 0){

                try
                {
                    // A TypeToken of a non-generic class resolves to PushMessage itself. A
                    // malformed payload throws here and is logged by the catch.
                    identificateType(new Gson().fromJson(data, new TypeToken<PushMessage>(){}.getType()));
                    stopSelf();
                }
                catch (Exception e)
                {
                    Log.e("Error push", " - "+e.getMessage());
                    stopSelf();
                }

            }else {
                stopSelf();
            }
        }else {
            stopSelf();
        }

        // START_STICKY lets the system recreate the service after it is killed. That restart
        // arrives with a null intent, which takes the stopSelf path above.
        return START_STICKY;
    }


    /**
     * If "level" is missing or not numeric, the activity opens without the extra, but the
     * notification is still posted.
     */
    private void displayLevelUp(PushMessage pushMessage) {
        Intent intent = new Intent(this, LevelUpActivity.class);

        try {

            JSONObject jsonObject = new JSONObject(pushMessage.getArguments().toString());
            int level = jsonObject.getInt("level");
            intent.putExtra("level", level);

        }catch (Exception e){

        }

        displayNotificaction(pushMessage, intent);
    }


}
