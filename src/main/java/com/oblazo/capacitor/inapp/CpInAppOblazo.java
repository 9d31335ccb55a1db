package com.oblazo.capacitor.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.annotation.RequiresApi;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.InAppConfiguration;
import com.oblazo.android.inapp.InAppConstants;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.capacitor.inapp.callbacks.CpShowInAppCallback;
import com.oblazo.capacitor.inapp.interfaces.WebCpInAppInterface;

import java.nio.charset.StandardCharsets;

/**
 * Static entry points that decode an in-app payload and show it in a popup WebView; every path
 * reports its outcome through the optional CpShowInAppCallback.
 */
public class CpInAppOblazo {

    private static final String TAG = "[IND]" + CpInAppOblazo.class.getSimpleName();
    private static final String OBLAZO_INTERFACE = "InAppOblazoInterface";
    /**
     * Replaced on every show, so it only ever refers to the most recently created popup.
     */
    static CpInAppPopUp popupWindow;
    /**
     * Kept in a field rather than a local because the forEach lambda below reassigns it; it is
     * written only inside drawInApp's posted runnable.
     */
    private static String htmlFinal;

    private static Log log;

    /**
     * @param configuration Configuration
     * @param context       context
     * @param view          parent layout
     * @param code          inApp code
     * @param imageButton   ImageButton of a custom layer
     * @param disableBack   boolean to disable img back
     * @param show          listener to control the show in app action
     */
    public static void showPopUp(InAppConfiguration configuration, final Context context,
                                 final View view, String code, ImageButton imageButton,
                                 boolean disableBack, CpShowInAppCallback show) {
        // A null configuration keeps whatever configuration was set earlier.
        if (configuration != null) {
            InAppOblazo.setConfiguration(context, configuration);
        }
        inAppValidations(context, view, code, imageButton, disableBack, show);
    }

    public static void inAppValidations(final Context context, final View view, final String code,
                                        ImageButton imageButton, boolean disableBack,
                                        CpShowInAppCallback show) {
        // If the request format is not valid, nothing is shown and no callback fires.
        if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            // The filters decide the route: a stored in-app is shown directly, a missing one is
            // fetched first, and an expired, dismissed, over-shown or clicked-out one is only
            // reported.
            ShowInAppUtils.INSTANCE.inAppWithFilters(context, code, view, imageButton, disableBack,
                    true, new GetInAppCallback() {
                        @Override
                        public void notFound() {
                            //If not InApp found, Get inApp
                            createPopUp(context, view, code, imageButton, disableBack, show);
                        }

                        @Override
                        public void didFound(InApp inApp) {
                            //If inApp Found, show InApp
                            showPopUp(context, view, inApp, imageButton, disableBack, show);
                        }

                        @Override
                        public void didExpired(InApp inApp, InAppErrorModel error) {
                            if (show != null) {
                                show.didExpired(inApp, error);
                            }
                        }

                        @Override
                        public void didDismissForever(InApp inApp, InAppErrorModel error) {
                            if (show != null) {
                                show.didDismissForever(inApp, error);
                            }
                        }

                        @Override
                        public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                            if (show != null) {
                                show.didShowManyTimes(inApp, error);
                            }
                        }

                        @Override
                        public void didClickOut(InApp inApp, InAppErrorModel error) {
                            if (show != null) {
                                show.didClickOut(inApp, error);
                            }
                        }
                    }, show);
        }
    }

    /**
     * Create PopUp for the App In Fetched
     *
     * @param context     context container
     * @param view        parent layout
     * @param code        inApp code
     * @param imageButton ImageButton of a custom layer
     * @param disableBack boolean to disable img back
     * @param show        listener to control the show in app action
     */
    public static void createPopUp(final Context context, final View view, final String code,
                                   ImageButton imageButton, boolean disableBack,
                                   CpShowInAppCallback show) {
        // Fetch from the server when the filters found nothing stored for this code.
        InAppOblazo.inAppGet(context, code, new InAppCallback(context) {
            @Override
            public void onSuccess(InApp inApp) {
                // The in-app returned by addNewInApp is the one shown, not the fetched instance.
                inApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                showPopUp(context, view, inApp, imageButton, disableBack, show);
            }

            @Override
            public void onFail(ErrorModel error) {
                if (show != null) {
                    // The in-app code goes in the message slot and the WebView is null, because
                    // nothing was drawn.
                    show.onFail(code, null, error.getErrorMessage().getErrorMessage());
                }
            }
        });
    }

    /**
     * Show the PopUp (fetched if necessary)
     *
     * @param context     context container
     * @param view        parent layout
     * @param inApp       inApp fetched
     * @param imageButton ImageButton of a custom layer
     * @param disableBack boolean to disable img back
     * @param show        listener to control the show in app action
     */
    public static void showPopUp(final Context context, final View view, InApp inApp,
                                 ImageButton imageButton, boolean disableBack,
                                 CpShowInAppCallback show) {

        log = new Log(TAG, context);

        //from Base64 to text
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The payload is Base64 text holding UTF-8 HTML; decoding happens off the main
                // thread.
                String html = new String(Base64.decode(inApp.getPayload(), Base64.DEFAULT),
                        StandardCharsets.UTF_8);
                // The popup and its WebView are views, so they are built back on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow = new CpInAppPopUp(context, view, imageButton, disableBack, show);
                        drawInApp(context, inApp, popupWindow.getWebViewInOblazoInAppPopUp(),
                                html, popupWindow, show);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Loads the WebView
     *
     * @param context     context container
     * @param inApp       inApp fetched
     * @param webView     WebView that shows the inApp
     * @param html        inApp payload parsed
     * @param popupWindow Pop Up window
     * @param show        listener to control the show in app action
     */
    public static void drawInApp(Context context, InApp inApp, WebView webView,
                                 String html, PopupWindow popupWindow,
                                 CpShowInAppCallback show) {
        // Posting defers loading to the WebView's own queue, after the popup has been constructed.
        webView.post(new Runnable() {
            // Map.forEach below is only available from API 24.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void run() {
                try {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    //for WebView scroll
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    htmlFinal = html;
                    // Each {{key}} in the HTML is replaced by its custom-data value; with data
                    // {"user":"guest"}, "Hi {{user}}" becomes "Hi guest". Placeholders without a
                    // matching key are left as written.
                    if (inApp.getCustomData() != null) {
                        inApp.getCustomData().forEach((k, v) -> {
                            htmlFinal = htmlFinal.replace("{{" + k + "}}", v);
                        });
                    }
                    // Registered before loading so the page script can reach it as
                    // InAppOblazoInterface.
                    webView.addJavascriptInterface(new WebCpInAppInterface(context,
                            inApp, popupWindow, show), OBLAZO_INTERFACE);
                    // The shared SCRIPT is appended after the page HTML, with no base URL.
                    webView.loadDataWithBaseURL(null, htmlFinal +
                                    InAppConstants.INSTANCE.getSCRIPT(),
                            "text/html; charset=utf-8", "utf8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (show != null) {
                        // The in-app id stands in for the message on this failure path.
                        show.onFail(String.valueOf(inApp.getInAppId()), webView, e.getLocalizedMessage());
                    }
                } finally {
                    // The print event is sent whether or not loading threw.
                    EventUtils.INSTANCE.sendEventPrint(context, inApp);
                }

            }
        });
    }

}
