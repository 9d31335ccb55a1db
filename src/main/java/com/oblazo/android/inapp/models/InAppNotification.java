package com.oblazo.android.inapp.models;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

/**
 * Helpers that build the HTML off the main thread and then show it in a WebView or a dialog,
 * reporting the result through ShowInAppCallback.
 */
public class InAppNotification {

    //region PROPERTIES
    /**
     * Tag for logs.
     */
    private static final String TAG = "[IND]InAppNotification";

    /**
     * This static log is replaced on every call, so calls running at the same time share the
     * latest instance.
     */
    private static Log log;
    //endregion

    //region SHOW IN APP
    /**
     * Display a {@link InApp} inside of a {@link WebView}.
     *
     * @param context     Android context.
     * @param webView     {@link WebView} when the {@link InApp} should be shown.
     * @param inApp       The {@link InApp} that should be shown.
     * @param showCallback Callback to process the response.
     */
    public static void showInApp(Context context, WebView webView, InApp inApp, ShowInAppCallback showCallback) {
        log = new Log(TAG, context);
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so all view work happens in onPostExecute.
        new AsyncTask<Void, Void, InAppData>() {

            @Override
            protected InAppData doInBackground(Void... voids) {
                return new InAppData(inApp);
            }

            @Override
            protected void onPostExecute(InAppData data) {
                // A null result produces no callback at all.
                if (data != null) {
                    String html = data.getCachedHtmlCode();
                    if (html != null && !html.isEmpty()) {
                        if (webView != null) {
                            // JavaScript is turned on before loading so scripts in the HTML can
                            // run.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.setVisibility(View.VISIBLE);
                            // A null base URL means relative links in the HTML do not resolve to
                            // any origin.
                            webView.loadDataWithBaseURL(null, data.getCachedHtmlCode(), "text/html", "UTF-8", null);
                            showCallback.onSuccess(inApp);
                        } else {
                            showCallback.onFail(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_WEBVIEW.getErrorId(), "showInApp"));
                            log.e(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_WEBVIEW.getErrorId(), "showInApp"));
                        }
                    } else {
                        showCallback.onFail(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_HTML.getErrorId(), "showInApp"));
                        log.e(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_HTML.getErrorId(), "showInApp"));
                    }
                }
            }
        }.execute();
    }

    /**
     * Display a {@link InApp} as a pop up dialog.
     *
     * @param context            Android context.
     * @param view               View associated with the pop up.
     * @param inApp              The {@link InApp} that should be shown.
     * @param closeButton        Button to close the pop up.
     * @param isBtnClosePosRight Whether the close button is placed on the right.
     * @param showCallback       Callback to process the response.
     */
    public static void showPopUp(Context context, View view, InApp inApp, ImageButton closeButton, boolean isBtnClosePosRight, ShowInAppCallback showCallback) {
        log = new Log(TAG, context);
        new AsyncTask<Void, Void, InAppData>() {

            @Override
            protected InAppData doInBackground(Void... voids) {
                return new InAppData(inApp);
            }

            @Override
            protected void onPostExecute(InAppData data) {
                if (data != null) {
                    String html = data.getCachedHtmlCode();
                    if (html != null && !html.isEmpty()) {
                        if (view != null) {

                            view.setVisibility(View.VISIBLE);
                            // The context must be a FragmentActivity; any other context throws
                            // ClassCastException here. The view itself is only made visible, since
                            // the content appears in the dialog.
                            InDialog.newInstance(html, closeButton, isBtnClosePosRight).show(((FragmentActivity)context).getSupportFragmentManager(), "dialog");
                            showCallback.onSuccess(inApp);
                        } else {
                            // A null view reports the same unassigned-WebView error that showInApp
                            // uses.
                            showCallback.onFail(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_WEBVIEW.getErrorId(), "showInApp"));
                            log.e(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_WEBVIEW.getErrorId(), "showInApp"));
                        }
                    } else {
                        showCallback.onFail(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_HTML.getErrorId(), "showInApp"));
                        log.e(ErrorUtils.INSTANCE.showError(InAppErrorCode.INAPP_UNASSIGNED_HTML.getErrorId(), "showInApp"));
                    }
                }
            }
        }.execute();
    }
    //endregion
}
