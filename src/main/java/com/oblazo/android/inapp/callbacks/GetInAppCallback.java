package com.oblazo.android.inapp.callbacks;

import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;

/**
 * Receives what the stored copy of an in-app allows.
 */
public interface GetInAppCallback {

    /**
     * No in-app with the code is stored.
     */
    void notFound();

    /**
     * The stored in-app may be shown.
     */
    void didFound(InApp inApp);

    /**
     * The refusals carry their reason as an InAppErrorModel. inAppWasGot calls exactly one method
     * of this interface for each check.
     */
    void didExpired(InApp inApp, InAppErrorModel error);

    void didDismissForever(InApp inApp, InAppErrorModel error);

    void didShowManyTimes(InApp inApp, InAppErrorModel error);

    void didClickOut(InApp inApp, InAppErrorModel error);
}
