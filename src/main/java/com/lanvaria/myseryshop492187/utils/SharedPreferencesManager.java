/*
 * Keeps app state as key-value entries in the default SharedPreferences of the given Context. The
 * class has no fields of its own, so separate instances read and write the same data. Numbers and
 * flags are stored as typed values. Objects and lists are turned into JSON with Gson, stored as
 * strings through setStringPreference, then read back through getStringPreference and parsed with
 * a TypeToken. Most readers start from a default object or empty list and replace it only when the
 * stored text is non-blank and parses. Several keys are built from caller values such as a mission
 * id, a method name or the current user's id, so a read must pass the same values as the matching
 * write.
 */
package com.lanvaria.myseryshop492187.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Ads;
import com.lanvaria.myseryshop492187.models.AudioError;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.EpochByMission;
import com.lanvaria.myseryshop492187.models.GeofencingNotification;
import com.lanvaria.myseryshop492187.models.ImageError;
import com.lanvaria.myseryshop492187.models.LevelRange;
import com.lanvaria.myseryshop492187.models.LocalImages;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RequestImages;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SMUFinish;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.models.SaveLocation;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.request.FaldonNotFound;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {

    //region generic methods

    public String getStringPreference(Context context,String code){
        // Returns "" for a missing key, and the JSON readers below treat that as "nothing saved"
        // through their trim().length() check.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(code,"");
    }

    public void setStringPreference(Context context,String code,String save){
        // Any exception while editing goes to ErrorLog and is not rethrown, so callers get no sign
        // that the write failed; the typed setters below call apply() without such a try.
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(code, save);
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // following getStringPreference in the same process already returns the new value.
            editor.apply();
        }catch (Exception e){ ErrorLog.getInstance().display("setStringPreference",e) ; }
    }
    //endregion

    //region badge my missions
    public int getSavedBadgeMyMissions(Context context){
        // Defaults to 0 when no badge count has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("badge_my_missions", 0);
    }

    /**
     * Writes directly rather than through setStringPreference, so an exception here is not caught
     * by this class.
     */
    public void saveBadgeMyMissions(Context context, int badgeMyMissions) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("badge_my_missions", badgeMyMissions);
        editor.apply();
    }
    //endregion

    //region amount preference
    public float getSavedAmountPreference(Context context){
         // Defaults to 0f when no amount was stored.
         return PreferenceManager.getDefaultSharedPreferences(context).getFloat("amountPreference",0);
    }

    public void saveAmountPreference(Context context,float amount){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat("amountPreference",amount);
        editor.apply();
    }

    //endregion

    //region counter call
    public int getSavedCallCounter(Context context){
        // Defaults to 0 until saveCallCounter runs; nothing in this class increments it, it only
        // stores the value the caller passes.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("callcounter",0);
    }

    public void saveCallCounter(Context context,int counter){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("callcounter",counter);
        editor.apply();
    }
    //endregion

    //region IMEI
    public String getIMEI(Context context){ return getStringPreference(context,"imei");}
    /**
     * Uses the same "imei" key that getIMEI reads, so getIMEI returns "" until this has run.
     */
    public void saveIMEI(Context context, String IMEI) {setStringPreference(context,"imei",IMEI);}
    //endregion

    //region Communication token
    public String getSavedCommunicationToken(Context context){
        // Returns "" until saveCommunicationToken has stored a token.
        return getStringPreference(context,"communicationtoken");
    }

    public void saveCommunicationToken(Context context, String token){
        setStringPreference(context,"communicationtoken",token);
    }
    //endregion

    //region Camera Bug
        public boolean getCameraBug(Context context){
            // Defaults to false; setCameraBug only ever stores true and no method in this class
            // sets it back to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("camerabug",false);
        }

        /**
         * Takes no value and always writes true.
         */
        public void setCameraBug(Context context){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("camerabug",true);
            editor.apply();
        }
    //endregion

    //region Dynamic Texts
    public String getSavedDynamicText(Context context){
        // The text is stored and returned as is, with no JSON parsing.
        return getStringPreference(context,"dynamictexts");
    }

    public void saveDynamicText(Context context,String texts){
        setStringPreference(context,"dynamictexts",texts);
    }

    //endregion

    //region saveContents
    public ArrayList<SaveContent> getSavedContents(Context context,String mothod){
        // The caller's mothod string is the preference key itself, so each key keeps its own list;
        // the empty list is kept unless the stored text is non-blank and parses.
        ArrayList<SaveContent> contents = new ArrayList<>();
        String s = getStringPreference(context,mothod);
        // Logs the raw stored text, which is "" when the key is absent.
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<SaveContent>>() {}.getType();
                // If parsing throws, the assignment never happens, and the empty list from above
                // is returned after ErrorLog reports the error.
                contents = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedContents",e);
            }

        }

        return  contents;
    }

    /**
     * Serializes the whole list and overwrites whatever was stored under mothod; the previous
     * value is not merged in.
     */
    public void saveContents(Context context,List<SaveContent> contents,String mothod){
        Gson gson = new Gson();
        String json =gson.toJson(contents);
        Log.e("SAVE CONTENT",json);
        setStringPreference(context,mothod,json);
    }
    //endregion

    //region saveApplicationForm
    public ApplicationFrom getSavedApplicationFrom(Context context,String missionId){
        // This fresh object is returned when the key is missing or its JSON fails to parse.
        ApplicationFrom applicationFrom = new ApplicationFrom();

        // The bare missionId is the whole key, with no prefix, so it shares the key space with
        // fixed keys such as "user" and with the "<missionId>-<id>" keys used for audited items.
        String s = getStringPreference(context,missionId);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ApplicationFrom>() {}.getType();
                applicationFrom = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedApplicationFrom",e);
            }

        }

        return  applicationFrom;
    }

    /**
     * missionId must match the one later passed to getSavedApplicationFrom, since it is the entire
     * key.
     */
    public void saveApplicationFrom(Context context,ApplicationFrom applicationFrom,String missionId){
        Gson gson = new Gson();
        String json =gson.toJson(applicationFrom);
        setStringPreference(context,missionId,json);
    }
    //endregion

    //region Responsed application form
    public void saveResponsedApplicationForm(Context context,ArrayList<SaveContent> contents){
        // Passes a fixed key to saveContents, so the list can be read back with
        // getSavedResponsedApplicationForm or with getSavedContents(context,
        // "ResponsedApplicationForm").
        saveContents(context,contents,"ResponsedApplicationForm");
    }


    public ArrayList<SaveContent> getSavedResponsedApplicationForm(Context context){
        return getSavedContents(context,"ResponsedApplicationForm");
    }

    //endregion

    //region saved user
    public User getSavedUser(Context context){
        // A freshly constructed User is returned when nothing is saved or the JSON can't be
        // parsed, so those cases give callers an object rather than null.
        User user = new User();

        String s = getStringPreference(context,"user");
        // Logs a marker instead of an empty string when the key is absent.
        Log.d("SAVE USER", s.isEmpty() ? "USER NOT FOUND" : s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<User>() {}.getType();
                user = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedUser",e);
            }

        }

        return  user;
    }

    public void saveUser(Context context,User user) {
        Gson gson = new Gson();
        String json = gson.toJson(user);
        Log.d("SAVED_USER", json);
        setStringPreference(context, "user", json);
    }
    //endregion

    //region SMUCategories
    public List<SMUCategory> getSavedSMUCategories(Context context,String missionId){
        List<SMUCategory> smuCategories = new ArrayList<>();

        // The key is "smu_categories" with the mission id appended with no separator; for example,
        // mission "12" reads the key "smu_categories12".
        String s = getStringPreference(context,"smu_categories"+missionId);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<List<SMUCategory>>() {}.getType();
                smuCategories = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedUser",e);
            }

        }

        return  smuCategories;
    }

    /**
     * Overwrites the mission's whole category list under the same prefixed key the getter reads.
     */
    public void saveSMUCategories(Context context, String missionId, List<SMUCategory> smuCategories){
        Gson gson = new Gson();
        String json = gson.toJson(smuCategories);
        Log.e("SAVE SMUCATEGORIES", json);
        setStringPreference(context, "smu_categories" + missionId, json);
    }
    //endregion

    //region latLng
    public SaveLocation getSavedLastLocation(Context context){
        // A new SaveLocation is the fallback when no location was stored or parsing fails.
        SaveLocation savedLocation = new SaveLocation();

        String s = getStringPreference(context,"lastlocation");
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<SaveLocation>() {}.getType();
                savedLocation = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedLastLocation",e);
            }

        }

        return  savedLocation;
    }

    public void saveLastLocation(Context context, SaveLocation savedLocation){
        Gson gson = new Gson();
        String json = gson.toJson(savedLocation);
        Log.e("saveLastLocation", json);
        setStringPreference(context, "lastlocation", json);
    }
    //endregion

    //region ActivateViewsKeys

    public ArrayList<String> getSavedActivateViewKey(String method,Context context){
        ArrayList<String> activateViewsKeys = new ArrayList<>();
        // The key is "activate" plus method; for example, method "Home" reads "activateHome". The
        // gone-view lists use "gone" plus the same method, so the two lists for one method are
        // stored separately.
        String s = getStringPreference(context,"activate"+method);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {}.getType();
                activateViewsKeys = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedActivateViewKey",e);
            }

        }

        return  activateViewsKeys;
    }

    /**
     * The argument order is method, context, list, unlike most savers here, which take the context
     * first.
     */
    public void saveActivateViewKey(String method, Context context,List<String> activateViewKeys){
        Gson gson = new Gson();
        String json = gson.toJson(activateViewKeys);
        Log.e("SAVE activateViewKey", json);
        setStringPreference(context, "activate" +method, json);
    }

    /**
     * Writes under "gone" plus method, which getSavedGoneViewKey reads with the same method.
     */
    public void saveGoneViewKey(String method, Context context,List<String> goneViewKeys){
        Gson gson = new Gson();
        String json = gson.toJson(goneViewKeys);
        Log.e("SAVE goneViewKey", json);
        setStringPreference(context, "gone" +method, json);
    }

    public ArrayList<String> getSavedGoneViewKey(String method,Context context){
        ArrayList<String> goneViewsKeys = new ArrayList<>();
        String s = getStringPreference(context,"gone"+method);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {}.getType();
                goneViewsKeys = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedGoneViewKey",e);
            }

        }

        return  goneViewsKeys;
    }
    //endregion

    //region missions
    public ArrayList<Mission> getSavedMissions(Context context){
        ArrayList<Mission> missions = new ArrayList<>();

        String s = getStringPreference(context,"missions");
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Mission>>() {}.getType();
                missions = gson.fromJson(s, type);
            }
            catch (Exception e) { ErrorLog.getInstance().display("getSavedMissions",e); }

        }
        // If the stored text is the JSON literal null, Gson returns null; this check turns that
        // into a fresh empty list, so this method returns a non-null list in every case.
        if (missions != null){
            return missions;

        }

        return new ArrayList<>();
    }

    public void saveMissions(Context context,List<Mission> missions){
        Gson gson = new Gson();
        String json =gson.toJson(missions);
        Log.e("SAVE MISSIONS",json);
        setStringPreference(context,"missions",json);
    }
    //endregion

    //region Campains
    public ArrayList<Campain> getSavedCampains(Context context){
        ArrayList<Campain> campains = new ArrayList<>();

        String string = getStringPreference(context,"campains");
        Log.e("GetSavedCampain ->",string);
        // The equals("null") check skips parsing when the stored text is the JSON literal null,
        // which gson.toJson writes for a null list, so the empty list is returned instead of a
        // null result.
        if (string.trim().length() > 0 && !string.equals("null")){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Campain>>() {}.getType();
                campains = gson.fromJson(string, type);
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().display("getSavedCampains",e);
            }

        }

        return  campains;
    }

    public void saveCampains(Context context,List<Campain> campains){
        Gson gson = new Gson();
        String json =gson.toJson(campains);
        Log.e("SAVE CAMPAINS",json);
        setStringPreference(context,"campains",json);
    }

    /**
     * Reads its own "campains_filters" key, so the filter list and the full campaign list are
     * saved and read independently.
     */
    public ArrayList<Campain> getSavedCampainsFilters(Context context){
        ArrayList<Campain> campains = new ArrayList<>();

        String s = getStringPreference(context,"campains_filters");
        Log.e("GetSavedCampainFilters ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Campain>>() {}.getType();
                campains = gson.fromJson(s, type);
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().display("getSavedCampainsFilters",e);
            }

        }

        return  campains;
    }

    public void saveCampainsFilters(Context context,List<Campain> campains){
        Gson gson = new Gson();
        String json =gson.toJson(campains);
        Log.e("SAVE CAMPAINS FILTERS",json);
        setStringPreference(context,"campains_filters",json);
    }

    //endregion

    //region levelRange
    public void saveLevelRangePreference(Context context,LevelRange levelRange){
        Gson gson = new Gson();
        String json =gson.toJson(levelRange);
        Log.e("SAVE LEVELRANGE",json);
        setStringPreference(context,"levelrange",json);
    }

    /**
     * Returns a default LevelRange when nothing was saved or the JSON fails to parse.
     */
    public LevelRange getSavedLevelRangePreference(Context context){
        LevelRange levelRange = new LevelRange();

        String s = getStringPreference(context,"levelrange");
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<LevelRange>() {}.getType();
                levelRange = gson.fromJson(s, type);
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().display("getSavedLevelRangePreference",e);
            }

        }

        return  levelRange;
    }
    //endregion

    //region saveLastMailUsed
    public void saveLastMailUsed(Context context,String mailUsed){
        // Stored as a plain string without JSON; getSavedLastMailUsed returns "" if this never
        // ran.
        setStringPreference(context, "lastmailused", mailUsed);
    }

    public String getSavedLastMailUsed(Context context){
        return getStringPreference(context,"lastmailused");
    }

    //endregion

    //region Time of complete requests
    public SMUFinish getEpochSMUFinish(Context context){
        // The default has an empty mission and epoch 0, so when nothing was saved, the epoch read
        // back is earlier than any current time.
        SMUFinish epochSMUFinish = new SMUFinish("",0);
        String string = getStringPreference(context,"epochSMUFinish");
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<SMUFinish>() {}.getType();
                epochSMUFinish = gson.fromJson(string, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getEpochSMUFinish",e);
            }
        }

        return  epochSMUFinish;
    }

    public void saveEpochSMUFinish(Context context,String mission){
        // epoch seconds, five minutes from now
        long epoch = (System.currentTimeMillis() / 1000) + 300;
        // Milliseconds are divided by 1000 before the 300 seconds are added; at 10,500 ms this
        // gives 10 + 300 = 310. Only one SMUFinish is kept, so each call replaces the previous
        // mission and deadline.
        SMUFinish epochSMUFinish = new SMUFinish(mission,epoch);
        Gson gson = new Gson();
        String json = gson.toJson(epochSMUFinish);
        setStringPreference(context,"epochSMUFinish",json);
    }
    //endregion

    //region Sync
    public long getLastEpochSync(Context context, String nameSync){
        // Stays 0 when nothing was saved, when resetEpochSync wrote 0, or when parsing fails.
        long lastTimeSync = 0;
        String string = getStringPreference(context,nameSync);
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<Long>() {}.getType();
                // The value is stored as a JSON number such as "1700". If the stored text is
                // "null", Gson returns null, and unboxing it into the long throws inside the try,
                // so the catch leaves 0.
                lastTimeSync = gson.fromJson(string, type);
            }
            catch (Exception e) { ErrorLog.getInstance().display("getLastEpochSync",e);
            }
        }

        return  lastTimeSync;
    }

    /**
     * Stores the current time in whole seconds under the caller's key, so each sync name keeps its
     * own timestamp.
     */
    public void saveLastEpochSync(Context context,String nameSync){
        long epoch = System.currentTimeMillis() / 1000;
        Log.e("Epoch Sync Missions ->",epoch+"");
        Gson gson = new Gson();
        String json = gson.toJson(epoch);
        setStringPreference(context,nameSync,json);
    }

    /**
     * Writes "0", so getLastEpochSync returns the same value as for a name that was never synced.
     */
    public void resetEpochSync(Context context,String nameSync){
        long epoch = 0;
        Log.e("Epoch Sync Missions ->",epoch+"");
        Gson gson = new Gson();
        String json = gson.toJson(epoch);
        setStringPreference(context,nameSync,json);
    }
    //endregion

    //region Epoch by missions
    public ArrayList<EpochByMission> getSavedEpochMissions(Context context){
        // All missions' entries are kept as one list under a single key; this method does not look
        // up a single mission.
        ArrayList<EpochByMission> epochMissions = new ArrayList<>();

        String string = getStringPreference(context,"EpochByMissions");
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<EpochByMission>>() {}.getType();
                epochMissions = gson.fromJson(string, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getEpochMissions",e);
            }

        }

        return  epochMissions;
    }

    /**
     * Replaces the stored list with the one given, with no merge of the earlier list.
     */
    public void saveEpochMissions(Context context,List<EpochByMission> epochMissions){
        Gson gson = new Gson();
        String json =gson.toJson(epochMissions);
        setStringPreference(context,"EpochByMissions",json);
    }
    //endregion

    //region Request Images Urls
    public ArrayList<RequestImages> getSavedRequestsImagesUrls(Context context){
        ArrayList<RequestImages> requestsImages = new ArrayList<>();

        String s = getStringPreference(context,"request_images");
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<RequestImages>>() {}.getType();
                // A parse failure here is dropped without an ErrorLog report, leaving the empty
                // list.
                requestsImages = gson.fromJson(s, type);
            }
            catch (Exception e){}

        }

        return  requestsImages;
    }

    public void saveRequestsImagesUrls(Context context,List<RequestImages> requestsImages){
        Gson gson = new Gson();
        String json =gson.toJson(requestsImages);
        Log.e("SAVE REQUEST IMAGES",json);
        setStringPreference(context,"request_images",json);
    }

    /**
     * Loads the current list, appends the new entry without checking for duplicates, and saves the
     * whole list back.
     */
    public void saveRequestImagesUrls(Context context,RequestImages requestImages){
        ArrayList<RequestImages> requestsImagesUrls = getSavedRequestsImagesUrls(context);
        requestsImagesUrls.add(requestImages);
        saveRequestsImagesUrls(context,requestsImagesUrls );
    }

    public void clearRequestImagesUrls(Context context){
        // Stores "[]", which the reader parses back into an empty list.
        saveRequestsImagesUrls(context, new ArrayList<RequestImages>());
    }
    //endregion

    //region Local images
    public ArrayList<LocalImages> getSavedLocalImages(Context context){
        ArrayList<LocalImages> localImages = new ArrayList<>();

        String s = getStringPreference(context,"local_images");
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<LocalImages>>() {}.getType();
                // As with request images, a parse failure is dropped silently and the empty list
                // is returned.
                localImages = gson.fromJson(s, type);
            }
            catch (Exception e){}

        }

        return  localImages;
    }

    public void saveLocalesImages(Context context,List<LocalImages> localImages){
        Gson gson = new Gson();
        String json =gson.toJson(localImages);
        Log.e("SAVE LOCAL IMAGES",json);
        setStringPreference(context,"local_images",json);
    }

    /**
     * Appends one image by loading the stored list, adding to it and writing the whole list back.
     */
    public void saveLocalImages(Context context,LocalImages localImage){
        ArrayList<LocalImages> savedLocalImages = getSavedLocalImages(context);
        savedLocalImages.add(localImage);
        saveLocalesImages(context,savedLocalImages );
    }

    public void clearLocalImages(Context context){
        saveLocalesImages(context, new ArrayList<LocalImages>());
    }
    //endregion

    //region Geofencing Notifications
    public GeofencingNotification getSavedGeofencingNotifications(Context context){
        // A default GeofencingNotification is returned when nothing is stored or parsing fails.
        GeofencingNotification geofencingNotification = new GeofencingNotification();

        String s = getStringPreference(context,"geofencing_notification");
        Log.e("getGeofencingNotification ->",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<GeofencingNotification>() {}.getType();
                geofencingNotification = gson.fromJson(s, type);
            }
            catch (Exception e) { ErrorLog.getInstance().display("geofencingNotificationString",e);
            }

        }

        return  geofencingNotification;
    }

    public void saveGeofencingNotifications(Context context,GeofencingNotification geofencingNotification){
        Gson gson = new Gson();
        String json =gson.toJson(geofencingNotification);
        Log.e("SAVE geofencingNotification",json);
        setStringPreference(context,"geofencing_notification",json);
    }
    //endregion

    //region Faldons
    public ApplicationFrom getMaestra(Context context){
        // Stored under the fixed key "faldons", separate from the per-mission forms that
        // saveApplicationFrom keeps under bare mission ids.
        ApplicationFrom maestra = new ApplicationFrom();

        String string = getStringPreference(context,"faldons");
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ApplicationFrom>() {}.getType();
                maestra = gson.fromJson(string, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("maestra",e);
            }

        }

        return  maestra;
    }

    public void saveMaestra(Context context,ApplicationFrom applicationFrom){
        Gson gson = new Gson();
        String json =gson.toJson(applicationFrom);
        setStringPreference(context,"faldons",json);
    }
    //endregion

    //region notFounds
    public ArrayList<FaldonNotFound> getFaldonNotFound(Context context,String missionId){
        ArrayList<FaldonNotFound> faldonNotFounds = new ArrayList<>();
        // The key joins the mission id, the id from getUser(context) and "-notfound". For example,
        // mission "12" and id 7 give "12-7-notfound", so each id value gets its own list per
        // mission.
        String string = getStringPreference(context, missionId + "-" + Rocketpin.getInstance().getUser(context).getId() + "-notfound");
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<FaldonNotFound>>() {}.getType();
                faldonNotFounds = gson.fromJson(string, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("faldonNotFoundsString",e);
            }

        }

        return  faldonNotFounds;
    }

    /**
     * The user id is read again here to build the key, so a list is found again only by a
     * getFaldonNotFound call with the same missionId while getUser(context) returns the same id.
     */
    public void saveFaldonsNotFounds(Context context,String missionId,List<FaldonNotFound> faldonNotFounds){
        Gson gson = new Gson();
        String json =gson.toJson(faldonNotFounds);
        setStringPreference(context, missionId + "-" + Rocketpin.getInstance().getUser(context).getId() + "-notfound",json);
    }
    //endregion

    //region FaldonsAuditeds
    public ArrayList<Shirttail> getFaldonsAuditeds(Context context,String missionId){
        ArrayList<Shirttail> faldonsAuditeds = new ArrayList<>();

        // The same mission-plus-id key as the not-found list, without the suffix. For example,
        // mission "12" and id 7 give "12-7".
        String string = getStringPreference(context, missionId + "-" + Rocketpin.getInstance().getUser(context).getId());
        if (string.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Shirttail>>() {}.getType();
                faldonsAuditeds = gson.fromJson(string, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("faldonsAuditeds",e);
            }

        }

        return  faldonsAuditeds;
    }

    /**
     * Builds the same mission-plus-id key that getFaldonsAuditeds reads, and overwrites the whole
     * list.
     */
    public void saveFaldonsAuditeds(Context context,String missionId,List<Shirttail> faldonsAuditeds){
        Gson gson = new Gson();
        String json =gson.toJson(faldonsAuditeds);
        setStringPreference(context, missionId + "-" + Rocketpin.getInstance().getUser(context).getId(),json);
    }

    public void clearFaldonsAuditeds(Context context,String missionId){
        // Writes "" rather than removing the key; the reader treats that as nothing saved and
        // returns an empty list.
        setStringPreference(context, missionId + "-" + Rocketpin.getInstance().getUser(context).getId(), "");
    }
    //endregion

    //region Images error
    public ArrayList<ImageError> getImagesError(Context context){
        ArrayList<ImageError> imagesError = new ArrayList<>();

        String s = getStringPreference(context,"images_with_errors");
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ImageError>>() {}.getType();
                imagesError = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getImagesError",e);
            }

        }

        return  imagesError;
    }

    public void saveImageError(Context context,ImageError imageError){

        // Removes at most one stored entry for this mission, since the loop breaks after the first
        // match, then adds the new entry only if it has any URLs. For example, saving mission "3"
        // with an empty URL list drops mission 3's old entry and adds nothing.
        ArrayList<ImageError> imagesError = getImagesError(context);
        for (int i = 0; i < imagesError.size(); i++){
            if (imagesError.get(i).getMissionId().equals(imageError.getMissionId())){
                imagesError.remove(i);
                break;
            }
        }

        if (imageError.getImagesUrls().size() > 0){
            imagesError.add(imageError);
        }
        saveImagesError(context,imagesError);

    }

    public void saveImagesError(Context context,ArrayList<ImageError> imagesError){
        Gson gson = new Gson();
        String json =gson.toJson(imagesError);
        Log.e("saveImagesError",json);
        setStringPreference(context,"images_with_errors",json);
    }
    //endregion

    //region Audio error
    public ArrayList<AudioError> getAudioError(Context context){
        ArrayList<AudioError> audioError = new ArrayList<>();

        String s = getStringPreference(context,"audio_with_errors");
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<AudioError>>() {}.getType();
                audioError = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getAudioError",e);
            }

        }

        return  audioError;
    }

    public void saveAudioError(Context context,AudioError audio){

        // Replaces by mission id as saveImageError does, but the new entry is always added, with
        // no check for an empty list.
        ArrayList<AudioError> audios = getAudioError(context);
        for (int i = 0; i < audios.size(); i++){
            if (audios.get(i).getMissionId().equals(audio.getMissionId())){
                audios.remove(i);
                break;
            }
        }

        audios.add(audio);
        saveAudiosError(context,audios);

    }

    public void saveAudiosError(Context context,ArrayList<AudioError> audiosError){
        Gson gson = new Gson();
        String json =gson.toJson(audiosError);
        Log.e("saveAudiosError",json);
        setStringPreference(context,"audio_with_errors",json);
    }
    //endregion

    //region Ads
    public void saveAdss(Context context,List<Ads> ads){
        // For each incoming ad, the first saved ad with the same id (compared with ==) hands its
        // visualised-at list to the incoming ad. The incoming list then replaces the stored one.
        // For example, saved ad 5 with two view times keeps those times when a new ad 5 arrives,
        // while saved ads absent from the new list are dropped.
        ArrayList<Ads> saveAds = getSavedAds(context);
        for (int i = 0; i < ads.size();i++){
            for (int j = 0; j< saveAds.size();j++){
                if (ads.get(i).getId() == saveAds.get(j).getId()){
                    ArrayList<Long> visualised_at = saveAds.get(j).getVisualisedAt();
                    // Sets the value on the caller's own Ads objects, so the merged view times are
                    // visible to the caller after this returns.
                    ads.get(i).setVisualisedAt(visualised_at);
                    break;
                }
            }
        }
        saveAds(context,ads);

    }
    /**
     * Writes the list as given, without the view-time merge that saveAdss performs first.
     */
    public void saveAds(Context context,List<Ads> ads){
        Gson gson = new Gson();
        String json =gson.toJson(ads);
        Log.e("saveAds",json);
        setStringPreference(context,"ads",json);
    }

    public ArrayList<Ads> getSavedAds(Context context){
        ArrayList<Ads> ads = new ArrayList<>();

        String s = getStringPreference(context,"ads");
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Ads>>() {}.getType();
                ads = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedAds",e);
            }

        }

        return  ads;
    }
    //endregion

    //region Countries
    public ArrayList<Country> getSavedContries(Context context){
        // Returns an empty list when no countries were saved or parsing fails.
        ArrayList<Country> countries = new ArrayList<>();

        String s = getStringPreference(context,"countries");
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Country>>() {}.getType();
                countries = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedContries",e);
            }

        }

        return  countries;
    }
    public void saveCountries(Context context,List<Country> countries){
        Gson gson = new Gson();
        String json =gson.toJson(countries);
        Log.e("saveCountries",json);
        setStringPreference(context,"countries",json);
    }
    //endregion

    //Country
    public Country getSavedCountry(Context context){
        // Reads one country under the key "country", separate from the list stored under
        // "countries".
        Country country = new Country();

        String s = getStringPreference(context,"country");
        Log.e("GET SAVED CONTENT -> ",s);
        if (s.trim().length() > 0){
            try{
                Gson gson = new Gson();
                Type type = new TypeToken<Country>() {}.getType();
                country = gson.fromJson(s, type);
            }
            catch (Exception e){
                ErrorLog.getInstance().display("getSavedContry",e);
            }

        }

        return  country;
    }
    public void saveCountry(Context context,Country countries){
        Gson gson = new Gson();
        String json =gson.toJson(countries);
        Log.e("saveCountry",json);
        setStringPreference(context,"country",json);
    }
}
