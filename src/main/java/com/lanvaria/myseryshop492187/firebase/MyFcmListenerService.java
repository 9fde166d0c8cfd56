/*
 * Receives Firebase Cloud Messaging events: a new registration token is logged and stored through
 * the Rocketpin singleton, and every other intent becomes a PushMessage built from its extras.
 * That message is serialized to JSON with Gson and passed to the PushMessageManager service under
 * the "pushMessage" extra. Because handleIntent is overridden, the base class sees only
 * token-refresh intents, so onMessageReceived receives nothing and stays empty.
 */
package com.lanvaria.myseryshop492187.firebase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.managers.PushMessageManager;
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String s) {
        Log.d(TAG,"firebase onNewToken: " + s);
        // The base class calls this from super.handleIntent for the NEW_TOKEN action. The token is
        // saved through Rocketpin using the application context.
        Rocketpin.getInstance().setCommunicationToken(this.getApplicationContext(),s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
    /**
     * Super is called only for a new token (it calls onNewToken), so the base class's own
     * dispatch of messages does not run. Incoming extras are read only here.
     */
    @Override
    public void handleIntent(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            super.handleIntent(intent);
            return;
        }
        Bundle bundle = intent.getExtras();
        PushMessage message = new PushMessage();
        if(bundle !=null){
            // The "" default turns missing keys into empty strings rather than null. Title and
            // body come from the notification keys of the payload.
            message.setCategory(bundle.getString("category",""));
            message.setTitle(bundle.getString("gcm.notification.title",""));
            message.setBody(bundle.getString("gcm.notification.body",""));
            message.setSubCategory(bundle.getString("sub_category",""));
            message.setArguments(bundle.getString("arguments",""));

            if(message.getCategory() != null){
                try {
                    Intent serviceIntent = new Intent(this, PushMessageManager.class);
                    Gson gson = new Gson();
                    String stringPushMessage = gson.toJson(message);
                    serviceIntent.putExtra("pushMessage",stringPushMessage);
                    // If starting the service throws, the failure is logged and the message is
                    // dropped. Nothing retries it.
                    startService(serviceIntent);
                }catch (Exception e ){
                    Log.e(TAG, "Could not start PushMessageManager for push message", e);
                }

            }
        }
    }
}
