package com.oblazo.android.inapp.dao

/**
 * Columns of the inApp table (see DatabaseHelper) read into an in-app. This is the table's
 * schema, not the model com.oblazo.android.inapp.models.InAppSchema.
 */
interface InAppSchema {

    /**
     * Every column of the inApp table that InAppDao.cursorToEntity reads (all but created_at and
     * updated_at).
     */
    val INAPP_COLUMNS: Array<String>
        get() = arrayOf(
            "inAppId",
            "createdTime",
            "expiredTime",
            "lastVersionId",
            "showOnce",
            "renewalTime",
            "timesShowed",
            "timesClicked",
            "contentUrl",
            "showTime",
            "numberOfShows",
            "numberOfClicks",
            "dismissForever",
            "version",
            "wasDismissed",
            "layout",
            "action",
            "customData",
            "code",
            "width",
            "height",
            "filters",
            "name"
        )
}
