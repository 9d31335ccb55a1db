package com.oblazo.android.inapp.models;

/**
 * Texts of the in-app module's own errors, one for each {@link InAppErrorCode} of the same name,
 * plus {@link #INAPP_CONTENT_MESSAGE} for a failure while drawing the content.
 */
public enum InAppErrorMessage {
    /**
     * Text for {@link InAppErrorCode#INAPP_CAMPAIGN_NOT_EXIST}.
     */
    INAPP_CAMPAIGN_NOT_EXIST("The in-app campaign does not exist"),
    /**
     * Text for {@link InAppErrorCode#INAPP_UNASSIGNED_WEBVIEW}.
     */
    INAPP_UNASSIGNED_WEBVIEW("No WebView was assigned to show the in-app"),
    /**
     * Text for {@link InAppErrorCode#INAPP_UNASSIGNED_HTML}.
     */
    INAPP_UNASSIGNED_HTML("The in-app has no HTML content"),
    /**
     * Text for {@link InAppErrorCode#INAPP_EXPIRED}.
     */
    INAPP_EXPIRED("The in-app has expired"),
    /**
     * Text for {@link InAppErrorCode#INAPP_DISMISS_FOREVER}.
     */
    INAPP_DISMISS_FOREVER("The in-app was dismissed forever"),
    /**
     * Text for {@link InAppErrorCode#INAPP_SHOW_MANY_TIMES}.
     */
    INAPP_SHOW_MANY_TIMES("The in-app was shown its maximum number of times"),
    /**
     * Text for {@link InAppErrorCode#INAPP_CLICK_OUT}.
     */
    INAPP_CLICK_OUT("The in-app was clicked its maximum number of times"),
    /**
     * Text for {@link InAppErrorCode#INAPP_FORM_REQUIRED_FIELD}.
     */
    INAPP_FORM_REQUIRED_FIELD("A required field is missing"),
    /**
     * Text for {@link InAppErrorCode#INAPP_FORM_INVALID_FIELD}.
     */
    INAPP_FORM_INVALID_FIELD("A field is not valid"),
    /**
     * Text logged when the in-app content could not be drawn; it has no error code.
     */
    INAPP_CONTENT_MESSAGE("The in-app content could not be drawn");

    /**
     * Text of the error.
     */
    private final String errorMessage;

    /**
     * Constructor class
     *
     * @param errorMessage Text of the error.
     */
    InAppErrorMessage(String errorMessage) {
        // Constants match InAppErrorCode only by name. InAppErrorModel takes the code and the
        // message separately, so a new code needs a constant of the same name here, and the two
        // must be passed together.
        this.errorMessage = errorMessage;
    }

    /**
     * Get the text of the error.
     *
     * @return The error text.
     */
    public String getErrorMessage() {
        // This text becomes the error text of an InAppErrorModel. For form errors it is followed
        // by ": " and the field name, e.g. "A field is not valid: email".
        return errorMessage;
    }
}
