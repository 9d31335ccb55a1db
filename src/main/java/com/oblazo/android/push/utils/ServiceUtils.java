package com.oblazo.android.push.utils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.Oblazo;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.models.PushErrorModel;

/**
 * Push token helpers.
 */
public class ServiceUtils {

    /**
     * Answers the stored push token, else asks Firebase Messaging for it (and stores it).
     *
     * @param context  Android context.
     * @param callback Receives the token or the error.
     */
    public static void getPushToken(Context context, PushTokenCallback callback) {
        String token = CorePreferenceUtils.getPushToken(context);
        // A stored token is answered at once without asking Firebase, so a token rotated since
        // then only arrives through onNewToken.
        if (token != null) {
            callback.onSuccess(token);
            return;
        }
        // Built up front, so both failure paths hand over the same error.
        PushErrorModel error = new PushErrorModel(ErrorCode.PUSH_TOKEN_ERROR.getErrorId(), ErrorMessage.PUSH_TOKEN_ERROR);
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    // Passed to Oblazo before the caller hears of it, the same way a new token
                    // from the service is.
                    Oblazo.INSTANCE.onNewToken(context, task.getResult());
                    callback.onSuccess(task.getResult());
                } else {
                    callback.onError(error);
                }
            });
        } catch (IllegalStateException e) {
            // Firebase is not set up in this app
            callback.onError(error);
        }
    }
}
