package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.commons.callbacks.BaseCallback;

/**
 * Receives the device's topics from the in-app API.
 */
public abstract class InAppTopicListCallback extends BaseCallback {
}
