package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Permission;

/**
 * Receives the outcome of initialising the SDK.
 */
public abstract class InitCallBack {

    protected Context context;

    /**
     * The context is only stored for subclasses; this class calls nothing on it.
     */
    public InitCallBack(Context context) {
        this.context = context;
    }

    /**
     * @param errorModel Why the SDK could not be initialised.
     */
    public abstract void onErrorInitialized(ErrorModel errorModel);

    /**
     * @param device The device the server has just registered.
     */
    public abstract void onNewUserRegistered(Device device);

    /**
     * @param permissions {push, location}.
     * @param device      The device of this app.
     */
    public abstract void onOblazoInitialized(Permission[] permissions, Device device);
}
