package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InAppErrorModel;

/**
 * Receives the topics after a subscription change, as the reply's JSON text.
 */
public interface InAppTopicCallback {

    /**
     * The reply's JSON as text, not parsed into topics.
     */
    void onSuccess(String topics);

    void onError(InAppErrorModel error);
}
