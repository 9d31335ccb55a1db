package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.models.InApp;

/**
 * Receives the outcome of showing an in-app.
 */
public interface ShowInAppCallback {

    /**
     * The in-app is shown.
     */
    void onSuccess(InApp inApp);

    /**
     * The in-app could not be shown or its action failed.
     */
    void onFail(ErrorModel error);
}
