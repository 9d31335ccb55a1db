package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;

/**
 * Receives whether a stored in-app may be shown.
 */
public interface InAppWasShownCallback {

    void onSuccess(InApp inApp);

    /**
     * The in-app comes along, so a refused one can still be looked at.
     */
    void onError(InApp inApp, InAppErrorModel error);
}
