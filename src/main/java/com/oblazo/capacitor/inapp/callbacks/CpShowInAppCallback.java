package com.oblazo.capacitor.inapp.callbacks;

import android.webkit.WebView;
import android.widget.PopupWindow;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.models.InAppErrorModel;

import java.util.ArrayList;

/**
 * Receives what happens to an in-app popup shown for the page.
 */
public abstract class CpShowInAppCallback implements ShowInAppCallback {

    public abstract void onLoad(String message, WebView view);

    /**
     * @param message What failed, such as the schema code or the in-app id.
     * @param view    The popup's WebView, if any.
     * @param error   The error text.
     */
    public abstract void onFail(String message, WebView view, String error);

    @Override
    public void onFail(ErrorModel error) {
        // Only the error text is passed on. The message and view are null, so subclasses must
        // accept both.
        onFail(null, null, error.getErrorMessage().getErrorMessage());
    }

    public abstract void onShowTimeFinished(String message, WebView view, int inAppId);

    public abstract void didDismissed();

    /**
     * A click in the in-app was handled.
     */
    public void didClicked(InApp inApp, InAppAction action) {
    }

    /**
     * A click in the popup was handled: the popup closes when the configuration says so.
     */
    public void didClicked(PopupWindow popupWindow, InApp inApp, InAppAction action) {
        // The setting is read through the popup's content view context. A null popup skips closing
        // but still reports the click.
        if (popupWindow != null && InAppPreferenceUtils.INSTANCE.getClosePopupWhenClicked(popupWindow.getContentView().getContext())) {
            popupWindow.dismiss();
        }
        // Reported whether or not the popup was closed.
        didClicked(inApp, action);
    }

    /**
     * The popup was closed with its close button.
     */
    public abstract void didClosed();

    public abstract void didExpired(InApp inApp, InAppErrorModel error);

    public abstract void didClickOut(InApp inApp, InAppErrorModel error);

    public abstract void didShowManyTimes(InApp inApp, InAppErrorModel error);

    public abstract void didDismissForever(InApp inApp, InAppErrorModel error);

    public abstract void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors);

    public abstract void didFormSubmit(InApp inApp);
}
