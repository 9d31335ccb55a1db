package com.oblazo.capacitor;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.Oblazo;
import com.oblazo.android.push.utils.FirebaseUtils;

import org.json.JSONObject;

/**
 * Receives FCM tokens and messages: a message reaches the page's onMessageReceived listener, or
 * becomes a notification when the page has none.
 */
public class OblazoCpMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Oblazo.INSTANCE.onNewToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // FCM data values are all strings, so Push reads the id, the flags and the action from
        // text.
        JSONObject push = new JSONObject(message.getData());
        // While the page has a listener, no notification is shown here.
        if (OblazoCpPlugin.oblazoInterface != null) {
            OblazoCpPlugin.oblazoInterface.onMessageReceived(push);
        } else {
            FirebaseUtils.INSTANCE.showNotification(getApplicationContext(), push);
        }
    }
}
