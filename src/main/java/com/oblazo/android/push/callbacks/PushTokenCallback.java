package com.oblazo.android.push.callbacks;

import com.oblazo.android.push.models.PushErrorModel;

/**
 * Receives the device's push token.
 */
public interface PushTokenCallback {

    /**
     * ServiceUtils calls this only with a non-null token, whether stored or just fetched.
     */
    void onSuccess(String token);

    void onError(PushErrorModel errorModel);
}
