/*
 * Keeps one shared client for a Firebase Realtime Database whose URL comes from a string resource,
 * and ties remote configuration to local behaviour. The first getInstance call builds the object,
 * which subscribes to the current user's shopper-config node. Each change there refreshes three
 * boolean flags, and a change to the realtime key is also pushed to every listener registered by
 * id. The flags gate the write methods: mission snapshots, debug lines and live tracking are
 * written only when their flag is true, while saveGeofenceHistory always writes. The public write
 * methods catch exceptions and hand them to ErrorLog.
 */
package com.lanvaria.myseryshop492187.managers;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.interfaces.ShopperRealtimeConfigListener;
import com.lanvaria.myseryshop492187.models.ApplicationFormRequest;
import com.lanvaria.myseryshop492187.models.SaveContent;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.firebase.listener.ShopperRealtimeConfig;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseDatabaseManager {

    /**
     * MEMBERS
     */
    private final static String TAG = FirebaseDatabaseManager.class.getSimpleName();
    /**
     * Created lazily by getInstance; the value listener in initShopperConfig reads and writes
     * state through this field rather than through its enclosing instance.
     */
    private static FirebaseDatabaseManager INSTANCE = null;
    /**
     * Top-level node names; every path in this class is built as root/list/child/... from these.
     */
    private static final String ROCKETPIN_TRACKER_LIST = "rocketpin-tracker";
    private static final String GEOFIRE_LIST = "geofire";
    private static final String SHOPPER_CONFIG_LIST = "shopper-config";
    /**
     * Child keys of shopper-config/<userId>, compared exactly against snapshot keys in
     * onDataChange.
     */
    private static final String SHOPPER_MISSION_DEBUG_ENABLED = "mission-debug-enabled";
    private static final String SHOPPER_LOG_DEBUG_ENABLED = "shopper-log-debug-enabled";
    private static final String SHOPPER_REALTIME_ENABLED = "shopper-realtime-enabled";
    private static final String MOBILE_LOG_LIST = "mobile-log";

    /**
     * Child of mobile-log under which logDebug writes one branch per user id.
     */
    private static final String MOBILE_LOG_DEBUG = "debug";


    /**
     * Replaced on each later getInstance call, so user lookups in the write methods use the most
     * recent caller's context.
     */
    private Context context;
    /**
     * Resolved once in the constructor; every FirebaseDatabase.getInstance call here uses it, so
     * later contexts cannot change the database.
     */
    private String databaseUrl = "";
    /**
     * All three flags start false and stay false until the first snapshot arrives, so the gated
     * writes are skipped until then.
     */
    private boolean shopperMissionDebugEnabled;
    private boolean shopperRealtimeEnabled;
    private boolean shopperLogDebugEnabled ;
    private List<ShopperRealtimeConfig> shopperRealtimeConfigList;

    /**
     * METHODS
     */

    private FirebaseDatabaseManager(Context context){
        this.context = context;
        this.databaseUrl = context.getString(R.string.firebase_db_url);
        Log.d(TAG, "FirebaseDatabaseManager init, databaseUrl: " + this.databaseUrl);

        // Must exist before initShopperConfig registers the listener, because onDataChange
        // iterates this list.
        shopperRealtimeConfigList = new ArrayList<>();
        initShopperConfig();
    }

    /**
     * Only the first call subscribes, so the database URL and the user id whose config is watched
     * are fixed by that call; later calls only swap the context.
     */
    public static FirebaseDatabaseManager getInstance(Context context){
        if(INSTANCE == null)
            INSTANCE = new FirebaseDatabaseManager(context);
         else
        INSTANCE.setContext(context);
        return INSTANCE;

    }


    private void initShopperConfig(){
        User user = Rocketpin.getInstance().getUser(this.context);
        // The current user's numeric id, converted to a string, selects the config node, e.g. id
        // 42 gives shopper-config/42.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance(this.databaseUrl).getReference(SHOPPER_CONFIG_LIST)
                .child(Integer.toString(user.getId()));

        // Read from the database
        mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot dat : snapshot.getChildren()){
                    Log.d(TAG, "key: " + dat.getKey());
                    // Config values are turned into text and then read with Boolean.parseBoolean,
                    // so only text equal to "true" (ignoring case) gives true; a stored true gives
                    // "true" and so true, while a stored 1 gives "1" and so false.
                    Log.d(TAG, "value: " + dat.getValue().toString());

                    if(dat.getKey().equals(SHOPPER_MISSION_DEBUG_ENABLED)){
                        INSTANCE.setShopperMissionDebugEnabled(Boolean.parseBoolean(dat.getValue().toString()));
                    }
                    if(dat.getKey().equals(SHOPPER_LOG_DEBUG_ENABLED)){
                        INSTANCE.setShopperLogDebugEnabled(Boolean.parseBoolean(dat.getValue().toString()));
                    }

                    // Only this key triggers notification, and the flag is set first so each
                    // listener receives the new value.
                    if(dat.getKey().equals(SHOPPER_REALTIME_ENABLED)) {
                        INSTANCE.setShopperRealtimeEnabled(Boolean.parseBoolean(dat.getValue().toString()));

                        // Entries whose listener is null are logged and skipped.
                        for(ShopperRealtimeConfig config: INSTANCE.shopperRealtimeConfigList) {
                            if(config.getListener() != null) {
                                config.getListener().execute(INSTANCE.isShopperRealtimeEnabled());
                            }
                            else {
                                Log.d(TAG, "listener not configured.");
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the flags keep their last values.
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        });
    }

    /**
     * Writes the realtime flag into the same user node the constructor listens to, so when the
     * user id is unchanged the new value comes back through onDataChange and reaches the
     * registered listeners.
     */
    public void updateShopperConfig(boolean value){
        try {
            User user = Rocketpin.getInstance().getUser(this.context);
            FirebaseDatabase.getInstance(this.databaseUrl).getReference(SHOPPER_CONFIG_LIST)
                    .child(Integer.toString(user.getId()))
                    .child(SHOPPER_REALTIME_ENABLED).setValue(value);
        }
        catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }


    private void clearDatabase() {
        Log.d(TAG,"clearDatabase init...");
    }

    /**
     * Writes two records keyed by commit type, mission id and epoch; for example, typeCommit
     * "draft", missionId "m1" and epoch 1700 give mobile-log/save-draft/m1/1700 for saveContent
     * and mobile-log/request-draft/m1/1700 for the request. A second call with the same three
     * values overwrites both.
     */
    public void saveMission(String typeCommit, String missionId,
                            long epoch, SaveContent saveContent,
                            ApplicationFormRequest applicationFormRequest){
        try {
            if(this.isShopperMissionDebugEnabled()) {
                DatabaseReference mDatabaseSaveMission = FirebaseDatabase.getInstance(this.databaseUrl).getReference(FirebaseDatabaseManager.MOBILE_LOG_LIST);
                mDatabaseSaveMission.child("save-" + typeCommit)
                        .child(missionId).child(Long.toString(epoch))
                        .setValue(saveContent);

                mDatabaseSaveMission.child("request-" + typeCommit)
                        .child(missionId).child(Long.toString(epoch))
                        .setValue(applicationFormRequest);
            }
            else {
                Log.d(TAG, "saveMission disabled!");
            }
        }
        catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }


    /**
     * Not gated by any flag. GeoFire stores a single location under geofire/<userId>, so each call
     * replaces that user's previous point rather than adding to it.
     */
    public void saveGeofenceHistory(Location location) {
        try {
            DatabaseReference basicRef = FirebaseDatabase.getInstance(this.databaseUrl).getReference(GEOFIRE_LIST);
            GeoFire basicGeoFire = new GeoFire(basicRef);
            User user = Rocketpin.getInstance().getUser(this.context);
            // With no current user, nothing is written and nothing is logged.
            if(user != null) {
                basicGeoFire.setLocation(Integer.toString(user.getId()), new GeoLocation(location.getLatitude(), location.getLongitude()));
                Log.d(TAG, "saveGeofenceHistory: " + user.getId());
            }
        }
        catch (Exception e) {
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }


    /**
     * push() only generates a unique key locally; the key is then used under
     * mobile-log/debug/<userId>. For example, origin "Sync" and text "done" store "Sync: done".
     */
    public void logDebug(String origin, String text) {
        try {
            if(this.isShopperLogDebugEnabled()) {
                User user = Rocketpin.getInstance().getUser(this.context);
                DatabaseReference mDatabase = FirebaseDatabase.getInstance(this.databaseUrl).getReference(MOBILE_LOG_LIST);
                String pushKey = mDatabase.push().getKey();
                mDatabase.child(MOBILE_LOG_DEBUG)
                        .child(Integer.toString(user.getId()))
                        .child(pushKey).setValue(origin + ": " + text);
            }
            else {
                Log.d(TAG, "debug disabled!");
            }
        }
        catch(Exception ex) {
            ErrorLog.getInstance().display(ex.getMessage(), ex);
        }
    }


    /**
     * Same GeoFire write as saveGeofenceHistory, but under rocketpin-tracker and only while the
     * realtime flag is true.
     */
    public void saveTrackEvent(Location location){
        try {
            if(this.isShopperRealtimeEnabled()) {
                DatabaseReference basicRef = FirebaseDatabase.getInstance(this.databaseUrl).getReference(ROCKETPIN_TRACKER_LIST);
                GeoFire basicGeoFire = new GeoFire(basicRef);
                User user = Rocketpin.getInstance().getUser(this.context);
                if (user != null) {
                    basicGeoFire.setLocation(Integer.toString(user.getId()), new GeoLocation(location.getLatitude(), location.getLongitude()));
                    Log.d(TAG, "saveTrackEvent: " + user.getId());
                }
            }
            else {
                Log.d(TAG, "saveTrackEvent disabled!");
            }
        }
        catch (Exception e){
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }


    /**
     * If an entry with this id exists, its listener is replaced; otherwise a new entry is
     * appended. The listener is then called right away with the current flag, so the caller has
     * the state without waiting for a config change.
     */
    public void addShopperRealtimeConfigListener(int id, ShopperRealtimeConfigListener listener) {
        boolean isUpdate = false;
        for (ShopperRealtimeConfig item : shopperRealtimeConfigList) {
            if(item.getId() == id) {
                isUpdate = true;
                item.setListener(listener);
                Log.d(TAG, "addShopperRealtimeConfigListener, listener update: " + id);
            }
        }
        if(!isUpdate) {
            Log.d(TAG, "addShopperRealtimeConfigListener, listener create: " + id);
            ShopperRealtimeConfig config = new ShopperRealtimeConfig();
            config.setId(id);
            config.setListener(listener);
            shopperRealtimeConfigList.add(config);
        }

        listener.execute(shopperRealtimeEnabled);
    }

    /**
     * Removes the first entry with a matching id; an unknown id only produces a log line.
     */
    public void removeShopperRealtimeConfigListener(int id) {
        int index = -1;
        for (int i = 0; i < shopperRealtimeConfigList.size(); i++) {
            ShopperRealtimeConfig config = shopperRealtimeConfigList.get(i);
            if(config.getId() == id) {
                index = i;
                break;
            }
        }
        if(index > -1){
            Log.d(TAG, "removeShopperRealtimeConfigListener, listener remove: " + id);
            shopperRealtimeConfigList.remove(index);
        }
        else {
            Log.d(TAG, "removeShopperRealtimeConfigListener, listener not found: " + id);
        }
    }


    private void setContext(Context context) {
        this.context = context;
    }

    public boolean isShopperMissionDebugEnabled() {
        return shopperMissionDebugEnabled;
    }

    /**
     * The public setters are also called from onDataChange, so a value set here is overwritten by
     * the next snapshot that contains the matching key.
     */
    public void setShopperMissionDebugEnabled(boolean shopperMissionDebugEnabled) {
        this.shopperMissionDebugEnabled = shopperMissionDebugEnabled;
    }

    public boolean isShopperRealtimeEnabled() {
        return shopperRealtimeEnabled;
    }

    public void setShopperRealtimeEnabled(boolean shopperRealtimeEnabled) {
        this.shopperRealtimeEnabled = shopperRealtimeEnabled;
    }

    public boolean isShopperLogDebugEnabled() {
        return shopperLogDebugEnabled;
    }

    public void setShopperLogDebugEnabled(boolean shopperLogDebugEnabled) {
        this.shopperLogDebugEnabled = shopperLogDebugEnabled;
    }
}
