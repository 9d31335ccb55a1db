package com.oblazo.android.inapp.models;

import android.util.Log;

import com.oblazo.android.commons.api.ApiClient;

/**
 * The HTML of an {@link InApp}, fetched from its content URL when the object is built. The
 * constructor makes a network request, so it must run off the main thread.
 */
public class InAppData {

    //region PROPERTIES
    /**
     * Tag for logs.
     */
    private static final String TAG = "[IND]InAppData";
    /**
     * HTML of the in-app; null when there is none.
     */
    private final String cachedHtmlCode;
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class. Fetches the HTML at the in-app's content URL on the calling thread,
     * which must not be the main thread.
     *
     * @param inApp The {@link InApp}; a null in-app, no properties, no content URL or a failed
     *              fetch leave it without HTML.
     */
    public InAppData(InApp inApp) {
        String html = null;
        // A null in-app or null properties stops at the null checks, so the in-app simply has no
        // URL.
        String url = inApp != null && inApp.getProperties() != null ? inApp.getProperties().getContentUrl() : null;
        // A null or blank URL makes no request and logs nothing.
        if (url != null && !url.trim().isEmpty()) {
            try {
                // The request runs on the calling thread. The URL is trimmed first, so surrounding
                // spaces in the JSON do not reach the request.
                html = ApiClient.getText(url.trim());
            } catch (RuntimeException e) {
                // A URL that is not http(s) fails with a runtime exception rather than an
                // IOException inside ApiClient.
                Log.e(TAG, "Error fetching the in-app content: " + e.getLocalizedMessage());
            }
            // This runs after a caught exception as well as after a null reply, so every failed
            // fetch logs this line.
            if (html == null) {
                Log.e(TAG, "The in-app content could not be fetched from " + url);
            }
        }
        // Empty HTML is stored as null, so callers only need a null check to know there is nothing
        // to show.
        this.cachedHtmlCode = html != null && !html.isEmpty() ? html : null;
    }
    //endregion

    //region GETTERS
    /**
     * Get the HTML of the in-app.
     *
     * @return The HTML, or null when there is none.
     */
    public String getCachedHtmlCode() {
        return cachedHtmlCode;
    }
    //endregion
}
