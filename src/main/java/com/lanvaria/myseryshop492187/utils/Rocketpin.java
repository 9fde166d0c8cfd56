/*
 * Keeps app-wide state in one lazily created Rocketpin object and sits in front of
 * SharedPreferencesManager for the user, missions, campaigns, locations and per-mission audit
 * lists. Many getters read the stored value and some keep it in a field (user, campaigns, mission
 * epochs, saved location, maestra), while setters write back and then replace or drop that field.
 * Mission reads prefer the saved list and fall back to RocketpinAPI, whose OnFinishThreadListener
 * callbacks arrive later and are passed on to the caller's OnFinishListener. Flags such as
 * updateMap, forceUpdate and refreshAllMissions live only in memory and let screens signal each
 * other. Setting refreshAllMissions makes the next getMissions call that finds saved missions
 * fetch fresh data from the server after serving the saved list.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Account;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.EpochByMission;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.LevelRange;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.models.SaveLocation;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewStatus;
import com.lanvaria.myseryshop492187.models.request.FaldonNotFound;
import com.lanvaria.myseryshop492187.models.request.FaldonRepeated;
import com.lanvaria.myseryshop492187.network.OnFinishGetMissionsListener;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields that are not also written through SharedPreferencesManager, such as the flags, the view
 * statuses, the camera URI and the phone number, start over whenever a new instance is created.
 */
public class Rocketpin {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Rocketpin instance = null;
    /**
     * In-memory copy of the saved campaigns, loaded on first use by getCampains, getCampain or
     * refreshCampain; setCampains sets it back to null so the next read reloads it.
     */
    private ArrayList<Campain> campains = null;
    /**
     * Loaded from preferences on first use and appended to by addEpochTakeMission, which then
     * writes the whole list back.
     */
    private ArrayList<EpochByMission> epochByMissions = null;
    /**
     * Set to true by getMissions when it starts a full refresh and read through isUpdateMap.
     */
    private boolean updateMap = false;
    private boolean forceUpdate = false;
    private boolean forceUpdateDate = false;
    private ApplicationFrom maestra = null;
    private User user = null;
    /**
     * currentMissionId and currentKey both start at "0" and become the first and third parts of
     * getComponentName.
     */
    private String currentMissionId = "0";
    private String currentKey = "0";
    /**
     * setViewStatus removes earlier entries with the same key before it appends the new one.
     */
    private ArrayList<ViewStatus> viewStatusArrayList = new ArrayList<>();
    private Uri photoURI = null;
    /**
     * Reference point for validateLastLocation. It is separate from saveLocation, which caches the
     * persisted last location.
     */
    private Location lastLocation = null;
    private SaveLocation saveLocation = null;
    private boolean hasCameraBug = false;
    /**
     * Consumed by getMissions, which clears it as soon as it starts the refresh. getAllMissions
     * also sets it to false.
     */
    private boolean refreshAllMissions = false;
    /**
     * Built on the first getPinMarkerBitmap call and kept for the life of this object.
     */
    private Bitmap pinMarkerBitmap = null;
    private String phoneNumber = "";

    public static Rocketpin getInstance() {
        if (instance == null)
            instance = new Rocketpin();
        return instance;
    }

    /**
     * The user is read from preferences only while the field is null. Later calls return the same
     * object until setUser replaces it.
     */
    public User getUser(Context context) {

        if (user == null)
            user = new SharedPreferencesManager().getSavedUser(context);

        return user;
    }

    public void setUser(Context context, User user) {

        // An incoming user with an empty token keeps the stored one. For example, if the stored
        // token is "abc" and the server returns "", the saved user still carries "abc".
        if (user.getAuthenticationToken().length() == 0) {
            user.setAuthenticationToken(getUser(context).getAuthenticationToken());
        }

        // The actable type is kept the same way. The stored value wins only when the incoming one
        // is empty and the stored one is not.
        if (getUser(context) != null && !getUser(context).getActableType().isEmpty() && user.getActableType().isEmpty()) {
            user.setActableType(getUser(context).getActableType());
        }

        // The cache and the stored copy are updated together, so getUser stays in step with
        // preferences.
        this.user = user;
        new SharedPreferencesManager().saveUser(context, user);
    }

    /**
     * Goes through setUser so the token and type merge rules still apply and the change is
     * persisted.
     */
    public void updateImageProfileUser(Context context, String url) {
        User user = getUser(context);
        user.setImageUrl(url);
        setUser(context, user);
    }

    /**
     * Searches the saved missions by id first. Only on a miss does it ask the server, passing the
     * invited flag along.
     */
    public void getMission(final String id, boolean invited, final Context context, final OnFinishListener onFinishListener) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);
        Mission missionSearch = null;
        for (int i = 0; i < savedMissions.size(); i++) {
            if (savedMissions.get(i).getId().equals(id)) {
                missionSearch = savedMissions.get(i);
                break;
            }
        }

        if (missionSearch != null) {

            // A saved hit calls the listener synchronously, before getMission returns.
            onFinishListener.onFinish(missionSearch);

        } else {

            new RocketpinAPI(context).getMission(id, invited, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError rocketpinError, Object data) {

                    if (rocketpinError.ifNotError()) {
                        onFinishListener.onFinish(data);
                    } else {
                        // On a server error the listener gets an empty new Mission rather than
                        // null, so callers must not rely on null to detect failure.
                        onFinishListener.onFinish(new Mission());
                    }

                }

            });

        }
    }

    /* Missions */
    public void getMissions(Location location, final Context context, final OnFinishListener onFinishListener) {

        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        ArrayList<Mission> savedMissions = sharedPreferencesManager.getSavedMissions(context);

        // When missions are saved, the caller gets them at once. If a refresh is pending, the same
        // listener is called a second time once the server round trip ends.
        if (savedMissions.size() > 0) {

            onFinishListener.onFinish(savedMissions);

            if (refreshAllMissions) {

                getInstance().setUpdateMap(true);
                // The flag is cleared before the requests start, so a second getMissions call
                // during the fetch serves the saved list without starting another refresh.
                refreshAllMissions = false;

                // A null location falls back to the last saved location for both coordinates.
                final double lat = location != null ? location.getLatitude() : getLastLocation(context).getLatitude();
                final double lng = location != null ? location.getLongitude() : getLastLocation(context).getLongitude();

                // Missions are requested first and campaigns only in its callback. The final
                // callback reads the saved missions again instead of using either response's data,
                // and it does so whatever the two results were.
                new RocketpinAPI(context).getMissions(lat, lng, new OnFinishThreadListener() {

                    @Override
                    public void onFinish(RocketpinError rocketpinError, Object data) {
                        new RocketpinAPI(context).getCampains(false, true, lat, lng, new OnFinishThreadListener() {
                            @Override
                            public void onFinish(RocketpinError rocketpinError, Object data) {
                                ArrayList<Mission> missions = sharedPreferencesManager.getSavedMissions(context);
                                onFinishListener.onFinish(missions);
                            }
                        });
                    }
                });
            }

        } else {

            new SharedMethods(context);

            // Starts from the saved last location and uses the given location instead when it is
            // not null.
            double lat = getLastLocation(context).getLatitude();
            double lng = getLastLocation(context).getLongitude();

            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            new RocketpinAPI(context).getMissions(lat, lng, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError rocketpinError, Object data) {
                    // The server data is passed straight through, without checking rocketpinError.
                    onFinishListener.onFinish(data);
                }

            });

        }
    }

    /**
     * Removes the first mission whose id matches and saves the list. An unknown id leaves the
     * contents unchanged but still rewrites them.
     */
    public void deleteMission(Context context, String missionId) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);
        for (int i = 0; i < savedMissions.size(); i++) {
            if (savedMissions.get(i).getId().equals(missionId)) {
                savedMissions.remove(i);
                break;
            }
        }

        getInstance().setMissions(context, savedMissions);
    }

    public void getAllMissions(final Context context, final OnFinishListener listener) {

        // Passing false only clears the flag; resetEpochSync runs only when the flag is set to
        // true.
        setRefreshAllMissions(context, false);

        // Captured by the callback, so results from repeated callbacks pile up in this one list.
        final ArrayList<Mission> missions = new ArrayList<>();
        new RocketpinAPI(context).getAllMissions(1, 300, new OnFinishGetMissionsListener() {

            @Override
            public void onFinish(RocketpinError rocketpinError, Object data, int totalMissions) {

                if (rocketpinError.ifNotError()) {

                    missions.addAll((ArrayList<Mission>) data);

                    // Saves and notifies only once the collected count reaches totalMissions. For
                    // example, if callbacks bring 300 and then 150 of 450, the first only
                    // accumulates and the second saves all 450 and calls the listener.
                    if (missions.size() >= totalMissions) {

                        Rocketpin.getInstance().setMissions(context, missions);
                        // Records the sync time under "missionssync", the same key that
                        // setRefreshAllMissions(true) resets.
                        new SharedPreferencesManager().saveLastEpochSync(context, "missionssync");
                        listener.onFinish(missions);
                    }

                } else {

                    // Failure is reported as null, unlike getMission, which sends an empty
                    // Mission.
                    listener.onFinish(null);

                }

            }

        });
    }

    /**
     * Replaces the whole saved list. It does not merge.
     */
    public void setMissions(Context context, List<Mission> missions) {
        new SharedPreferencesManager().saveMissions(context, missions);
    }

    public void addMission(Context context, Mission mission) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);
        // Duplicates are judged by Mission.equals here, while addMissions compares ids.
        if (!savedMissions.contains(mission)) {
            savedMissions.add(mission);
        }

        new SharedPreferencesManager().saveMissions(context, savedMissions);
    }

    public void addMissions(Context context, ArrayList<Mission> missions) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);

        for (int i = 0; i < missions.size(); i++) {
            // Each accepted mission goes into the same list being checked, so a repeated id inside
            // missions is added only once.
            if (!validateContainsMission(savedMissions, missions.get(i))) {
                savedMissions.add(missions.get(i));
            }
        }

        new SharedPreferencesManager().saveMissions(context, savedMissions);
    }

    /**
     * Returns true when a mission with the same id is already in the list.
     */
    private boolean validateContainsMission(ArrayList<Mission> missions, Mission missionCompare) {
        boolean add = false;

        for (int i = 0; i < missions.size(); i++) {

            if (missions.get(i).getId().equals(missionCompare.getId())) {
                add = true;
                break;
            }

        }

        return add;
    }

    /**
     * Changes the state of the first matching mission only. An unknown id rewrites the list
     * unchanged.
     */
    public void updateMissionState(String id, String state, Context context) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);
        for (int i = 0; i < savedMissions.size(); i++) {

            if (savedMissions.get(i).getId().equals(id)) {

                savedMissions.get(i).setState(state);
                break;
            }
        }

        setMissions(context, savedMissions);
    }

    /**
     * Marks the first campaign with the given id as tied. Saving through setCampains also clears
     * the campains cache.
     */
    public void updateCampainTied(int id, Context context) {

        ArrayList<Campain> savedCampains = new SharedPreferencesManager().getSavedCampains(context);
        for (int i = 0; i < savedCampains.size(); i++) {

            if (savedCampains.get(i).getId() == id) {

                savedCampains.get(i).setTied(true);
                break;
            }
        }

        setCampains(context, savedCampains);
    }

    /**
     * Removes the first mission with this id, the same way deleteMission does.
     */
    public void removeMission(String id, String state, Context context) {

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);
        for (int i = 0; i < savedMissions.size(); i++) {
            if (savedMissions.get(i).getId().equals(id)) {
                savedMissions.remove(i);
                break;
            }
        }

        setMissions(context, savedMissions);
    }

    public void setUpdateMap(boolean updateMap) {
        this.updateMap = updateMap;
    }

    public boolean isUpdateMap() {
        return this.updateMap;
    }

    /* Campains */

    public ArrayList<Campain> getCampains(Context context) {

        // Fills the cache on the first call, but the list returned comes from a separate
        // getSavedCampains call, not from the cache field.
        if (campains == null)
            campains = new SharedPreferencesManager().getSavedCampains(context);

        return new SharedPreferencesManager().getSavedCampains(context);
    }

    public Campain getCampain(Context context, int id) {
        // If the id is not found, the caller gets a placeholder Campain with only its id set,
        // never null.
        Campain selectedCampain = new Campain();
        selectedCampain.setId(id);

        if (campains == null) {
            campains = new SharedPreferencesManager().getSavedCampains(context);
        }

        for (int i = 0; i < campains.size(); i++) {
            if (campains.get(i).getId() == id) {
                selectedCampain = campains.get(i);
                break;
            }
        }

        return selectedCampain;
    }

    public void refreshCampain(Campain campain, Context context) {

        if (campains == null) {
            campains = new SharedPreferencesManager().getSavedCampains(context);
        }

        // Drops the old entry with the same id and appends the new one, so a refreshed campaign
        // moves to the end of the saved order.
        for (int i = 0; i < campains.size(); i++) {
            if (campains.get(i).getId() == campain.getId()) {
                campains.remove(i);
                break;
            }
        }

        campains.add(campain);
        // Writes the whole cached list, so the cache and preferences stay the same after this
        // call.
        new SharedPreferencesManager().saveCampains(context, campains);
    }

    public void setCampains(Context context, List<Campain> filteredCampains) {
        new SharedPreferencesManager().saveCampains(context, filteredCampains);
        // Cleared rather than replaced, so the next getCampain or refreshCampain reloads what was
        // just saved.
        campains = null;
    }

    public ArrayList<Campain> getCampainFilters(Context context) {

        ArrayList<Campain> allCampains = getCampains(context);
        ArrayList<Campain> filterCampains = new ArrayList<>();

        ArrayList<Mission> savedMissions = new SharedPreferencesManager().getSavedMissions(context);

        // Keeps non-"survey" campaigns that have at least one saved mission. For example,
        // campaigns 1 (survey), 2 and 3 with missions only in 1 and 2 yield just campaign 2.
        for (int j = 0; j < allCampains.size(); j++) {
            if (!allCampains.get(j).getType().equals("survey")) {

                for (int i = 0; i < savedMissions.size(); i++) {

                    if (allCampains.get(j).getId() == savedMissions.get(i).getCampainId()) {
                        filterCampains.add(allCampains.get(j));
                        break;
                    }
                }

            }
        }

        // Copies the selected flag from the saved filter with the same id. Campaigns without a
        // saved filter keep their own value.
        ArrayList<Campain> filters = new SharedPreferencesManager().getSavedCampainsFilters(context);
        for (int i = 0; i < filterCampains.size(); i++) {
            for (int j = 0; j < filters.size(); j++) {
                if (filterCampains.get(i).getId() == filters.get(j).getId()) {
                    filterCampains.get(i).setSelected(filters.get(j).isSelected());
                    break;
                }
            }
        }

        return filterCampains;
    }

    /* Accounts */
    public void setLastMailUsed(Context context, String email) {
        new SharedPreferencesManager().saveLastMailUsed(context, email);
    }

    public String getLastMailUsed(Context context) {
        return new SharedPreferencesManager().getSavedLastMailUsed(context);
    }

    /**
     * Each call returns a new empty list.
     */
    public ArrayList<Account> getAccounts() {

        ArrayList<Account> accounts = new ArrayList<>();
        return accounts;
    }

    public void addEpochTakeMission(Context context, String missionid) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();

        if (epochByMissions == null)
            epochByMissions = sharedPreferencesManager.getSavedEpochMissions(context);

        EpochByMission epochByMission = new EpochByMission();
        // The epoch is stored in seconds, as currentTimeMillis divided by 1000.
        epochByMission.setEpoch(System.currentTimeMillis() / 1000);
        epochByMission.setMissionId(missionid);

        // Nothing stops duplicates: taking the same mission twice adds a second entry.
        epochByMissions.add(epochByMission);
        sharedPreferencesManager.saveEpochMissions(context, epochByMissions);
    }

    /* Verifica si hay tareas tomadas */
    public long getEpochByMission(Context context, String missionId) {

        if (epochByMissions == null)
            epochByMissions = new SharedPreferencesManager().getSavedEpochMissions(context);

        // Returns the first match, which is the earliest entry added. When there is no match it
        // returns 0, so callers can read 0 as not taken.
        for(int i = 0; i < epochByMissions.size(); i++) {
            if(epochByMissions.get(i).getMissionId().equals(missionId)) {
                return epochByMissions.get(i).getEpoch();
            }
        }

        return 0;
    }

    /* Firebase Token */
    public void setCommunicationToken(final Context context, final String token) {

        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Compared with the token stored on the user. The server is contacted only when the new
        // token differs.
        String communicationToken = getInstance().getUser(context).getFirebaseToken();

        final RocketpinAPI rocketpinAPI = new RocketpinAPI(context);
        if (!token.equals(communicationToken)) { //hasn't sended

            rocketpinAPI.setCommunicationToken(token, new OnFinishThreadListener() {

                @Override
                public void onFinish(RocketpinError rocketpinError, Object data) {

                    if (rocketpinError.ifNotError()) {
                        // On success the token is saved and the user returned by the server
                        // replaces the local one. It keeps the local total payment and still
                        // passes through the setUser merge rules.
                        sharedPreferencesManager.saveCommunicationToken(context, token);
                        User dataUser = (User) data;
                        dataUser.setTotalPayment(Rocketpin.getInstance().getUser(context).getTotalPayment());
                        setUser(context, dataUser);

                        // The "missions" topic subscription happens only after the server accepts
                        // the token.
                        FirebaseMessaging.getInstance().subscribeToTopic("missions");
                    } else {
                        // On failure the stored communication token is set to an empty string and
                        // the error is logged.
                        sharedPreferencesManager.saveCommunicationToken(context, "");
                        Log.e("error ", "send communication token");
                    }

                }

            });

        }

    }

    public boolean isAddCampains(Context context, int id, ArrayList<Campain> filters) {

        // Starts as true, so campaigns with no filter entry are included. The loop has no break,
        // so if ids repeat, the last matching filter decides.
        boolean add = true;
        for (int i = 0; i < filters.size(); i++) {
            if (id == filters.get(i).getId()) {
                add = filters.get(i).isSelected();
            }
        }

        return add;
    }

    public void setCurrentMissionId(String missionId) {
        currentMissionId = missionId;
    }

    public void setCurrentKey(String key) {
        currentKey = key;
    }

    public String getComponentName(Context context) {
        long epoch = System.currentTimeMillis() / 1000;
        // Joins mission id, user id, current key and epoch seconds with dashes. For example,
        // mission "5", user 42, key "0" and epoch 1000 give "5-42-0-1000".
        return currentMissionId + "-" + Integer.toString(getUser(context).getId()) + "-" + currentKey + "-" + String.valueOf(epoch);
    }

    public boolean isFirstTime(Context context) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Counts as first time until the "first_time" preference holds exactly "validated".
        return !sharedPreferencesManager.getStringPreference(context, "first_time").equals("validated");
    }

    public void setForceUpdate(boolean update) {
        forceUpdate = update;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isForceUpdateDate() {
        return forceUpdateDate;
    }

    public void setForceUpdateDate(boolean forceUpdateDate) {
        this.forceUpdateDate = forceUpdateDate;
    }

    public ArrayList<ViewStatus> getViewStatus() {
        return viewStatusArrayList;
    }

    public void setViewStatus(ViewStatus viewStatus) {

        for (int i = 0; i < viewStatusArrayList.size(); i++) {

            // Any existing status with the same key is removed, then the new one is appended at
            // the end.
            if (viewStatusArrayList.get(i).getKey().equals(viewStatus.getKey())) {
                viewStatusArrayList.remove(i);
            }
        }

        viewStatusArrayList.add(viewStatus);
    }

    /**
     * Reads straight from preferences on each call, with no field cache.
     */
    public String getIMEI(Context context) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        return sharedPreferencesManager.getIMEI(context);
    }

    public void setIMEI(Context context, String imei) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        sharedPreferencesManager.saveIMEI(context, imei);
    }

    public SaveLocation getLastLocation(Context context) {

        // The persisted location is read once, and later calls reuse the field until
        // setLastLocation replaces it.
        if(saveLocation != null)
            return saveLocation;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        saveLocation = sharedPreferencesManager.getSavedLastLocation(context);
        return saveLocation;
    }

    public void setLastLocation(Context context, SaveLocation saveLocation) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Writes to preferences and the cache together, so getLastLocation never needs to reload.
        sharedPreferencesManager.saveLastLocation(context, saveLocation);

        this.saveLocation = saveLocation;
    }

    public void setMaestra(Context context, ApplicationFrom maestra) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        sharedPreferencesManager.saveMaestra(context, maestra);

        // The cache is set to null instead of the new value, so the next getMaestra reloads what
        // was just saved.
        this.maestra = null;
    }

    public ApplicationFrom getMaestra(Context context) {
        if (maestra == null) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
            maestra = sharedPreferencesManager.getMaestra(context);
        }

        return maestra;
    }

    public ArrayList<FaldonNotFound> getFaldonNotFound(Context context, String missionId) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        return sharedPreferencesManager.getFaldonNotFound(context, missionId);
    }

    /**
     * Replaces any entry with the same barcode and appends the new one, keeping at most the latest
     * record per barcode from this call.
     */
    public void addFaldonNotFound(Context context, FaldonNotFound faldon, String missionId) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        ArrayList<FaldonNotFound> faldonAuditeds = getFaldonNotFound(context, missionId);

        for (int i = 0; i < faldonAuditeds.size(); i++) {
            if (faldonAuditeds.get(i).getBarcode().equals(faldon.getBarcode())) {
                faldonAuditeds.remove(i);
                break;
            }
        }

        faldonAuditeds.add(faldon);
        sharedPreferencesManager.saveFaldonsNotFounds(context, missionId, faldonAuditeds);
    }

    public void releaseFaldonNotFound(Context context, String missionId) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Empties the mission's not-found list by saving an empty list over it.
        sharedPreferencesManager.saveFaldonsNotFounds(context, missionId, new ArrayList<FaldonNotFound>());
    }

    public void saveFaldonAudited(Activity activity, Shirttail shirttail, String missionId) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Read through getFaldonAuditeds, so it works on the stored list for this mission.
        ArrayList<Shirttail> faldonAuditeds = getFaldonAuditeds(activity, missionId);

        boolean repeated = false;
        for (int i = 0; i < faldonAuditeds.size(); i++) {

            // A matching faldon campaign id counts as a repeat scan. The existing entry gets a
            // FaldonRepeated record holding the epoch in seconds, the flag true and the new EAN,
            // and its category's repeat count goes up.
            if (faldonAuditeds.get(i).getFaldonCampainId().equals(shirttail.getFaldonCampainId())) {
                FaldonRepeated faldonRepeated = new FaldonRepeated(System.currentTimeMillis() / 1000, true, shirttail.getEan());

                faldonAuditeds.get(i).getFaldonRepeatedList().add(faldonRepeated);
                updateRepeatByCategory(activity, missionId, shirttail.getCategory());
                repeated = true;
                break;
            }

        }

        if (!repeated) {
            // Only a first scan adds the shirttail itself. Repeats only extend the existing
            // entry's list.
            faldonAuditeds.add(shirttail);
        }

        sharedPreferencesManager.saveFaldonsAuditeds(activity, missionId, faldonAuditeds);
    }

    public void updateRepeatByCategory(Activity activity, String missionId, String category) {

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // Increments the first category with a matching name. An unknown category saves the list
        // unchanged.
        List<SMUCategory> smuCategories = sharedPreferencesManager.getSavedSMUCategories(activity, missionId);

        for (int i = 0; i < smuCategories.size(); i++) {
            if (smuCategories.get(i).getCategory().equals(category)) {
                smuCategories.get(i).incrementRepeated();
                break;
            }
        }

        sharedPreferencesManager.saveSMUCategories(activity, missionId, smuCategories);
    }

    public ArrayList<Shirttail> getFaldonAuditeds(Context context, String missionId) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        return sharedPreferencesManager.getFaldonsAuditeds(context, missionId);
    }

    public void clearFaldonsAuditeds(Context context, String missionId) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        sharedPreferencesManager.clearFaldonsAuditeds(context, missionId);
    }

    /**
     * Compares the barcode with each stored faldon campaign id and returns the first match, or
     * null when there is none.
     */
    public Shirttail isFaldonAudited(Context context, String barcode, String missionId) {

        ArrayList<Shirttail> faldonAuditeds = getFaldonAuditeds(context, missionId);
        Shirttail shirttailResult = null;

        for (int i = 0; i < faldonAuditeds.size(); i++) {
            if (faldonAuditeds.get(i).getFaldonCampainId().equals(barcode)) {
                shirttailResult = faldonAuditeds.get(i);
                break;
            }
        }

        return shirttailResult;
    }

    public ArrayList<MissionsByCampain> calculateMissionsByCampains(Context context, ArrayList<Mission> missions) {

        // This local list holds the saved campaign filters and hides the campains field inside
        // this method.
        ArrayList<Campain> campains = new SharedPreferencesManager().getSavedCampainsFilters(context);
        float amount = new SharedPreferencesManager().getSavedAmountPreference(context);
        LevelRange levelRange = new SharedPreferencesManager().getSavedLevelRangePreference(context);
        ArrayList<MissionsByCampain> missionsByCampains = new ArrayList<>();

        // Null missions give an empty list.
        if (missions != null) {
            for (int i = 0; i < missions.size(); i++) {

                // Keeps only missions in state "initial" or "collecting_stakeholders" whose
                // campaign level lies inside the saved range.
                if ((missions.get(i).getState().equals("initial") || missions.get(i).getState().equals("collecting_stakeholders")) && isInLevelRange(context, missions.get(i).getCampainId(), levelRange)) {

                    boolean add = false;
                    for (int k = 0; k < missionsByCampains.size(); k++) {

                        // Looks for an existing group for the mission's campaign. The campaign's
                        // amount must be at least the saved amount, and isAddCampains must allow
                        // it.
                        if (missions.get(i).getCampainId() == missionsByCampains.get(k).getCampain().getId()) {

                            if (getInstance().getCampain(context, missions.get(i).getCampainId()).getAmount() >= amount && (missions.get(i).getState().equals("initial") || missions.get(i).getState().equals("collecting_stakeholders"))) {

                                if (getInstance().isAddCampains(context, missions.get(i).getCampainId(), campains)) {
                                    missionsByCampains.get(k).addMission(missions.get(i));
                                    add = true;
                                    break;
                                }

                            }
                        }
                    }

                    // With no group found, a new one is started under that campaign. For example,
                    // with an amount filter of 10 and missions A and B in campaign 3 (amount 15),
                    // A creates the group and B joins it.
                    if (!add) {

                        if (getInstance().getCampain(context, missions.get(i).getCampainId()).getAmount() >= amount && (missions.get(i).getState().equals("initial") || missions.get(i).getState().equals("collecting_stakeholders"))) {

                            if (getInstance().isAddCampains(context, missions.get(i).getCampainId(), campains)) {
                                MissionsByCampain missionsByCampain = new MissionsByCampain();
                                missionsByCampain.setCampain(getInstance().getCampain(context, missions.get(i).getCampainId()));
                                missionsByCampain.addMission(missions.get(i));
                                missionsByCampains.add(missionsByCampain);
                            }
                        }

                    }

                }
            }
        }

        return missionsByCampains;
    }

    /**
     * Whether the campaign's level number is within the level range (the one saved by the filter
     * screen).
     */
    public boolean isInLevelRange(Context context, int campainId, LevelRange levelRange) {
        // Both bounds are inclusive. With a range of 2 to 4, level 4 passes and level 5 fails.
        int level = getCampain(context, campainId).getLevel().getNumber();
        return level >= levelRange.getMinLevel() && level <= levelRange.getMaxLevel();
    }

    public Uri getCameraUri() {
        return photoURI;
    }

    public void setCameraUri(Uri uri) {
        photoURI = uri;
    }

    public boolean validateLastLocation(Location newLocation) {

        // The first location is always accepted and becomes the reference point.
        if (lastLocation == null) {
            lastLocation = newLocation;
            return true;
        }

        int distanceInMeters = (int) newLocation.distanceTo(lastLocation);
        // Integer division truncates to whole kilometres. For example, 999 m gives 0 and is
        // rejected, while 1500 m gives 1 and is accepted.
        int km = distanceInMeters / 1000;

        if (km > 0) {
            // The reference moves only when a location is accepted, so small steps add up against
            // the last accepted point.
            lastLocation = newLocation;
            return true;
        } else
            return false;
    }

    public boolean hasCameraBug(Context context) {
        // Returns the in-memory flag from setCameraBug, which is not persisted.
        return hasCameraBug;
    }

    public void setCameraBug(boolean isCameraBug) {
        hasCameraBug = isCameraBug;
    }

    public boolean refreshAllMissions() {
        return refreshAllMissions;
    }

    public void setRefreshAllMissions(Context context, boolean refresh) {

        refreshAllMissions = refresh;

        // Setting the flag to true also resets the "missionssync" epoch that getAllMissions
        // writes.
        if (refresh)
            new SharedPreferencesManager().resetEpochSync(context, "missionssync");
    }

    public Bitmap getPinMarkerBitmap(Activity activity) {

        if (pinMarkerBitmap == null) {
            // Built once from ic_pin at 40 by 40 with the NeutralScene style, then reused for
            // every call.
            pinMarkerBitmap = new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_pin, 40, 40, R.style.NeutralScene);
        }

        return pinMarkerBitmap;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Held only in memory.
        this.phoneNumber = phoneNumber;
    }
}
