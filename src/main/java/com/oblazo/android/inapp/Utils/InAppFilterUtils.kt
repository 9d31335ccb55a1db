package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The rules that decide whether a stored in-app may be shown again.
 */
object InAppFilterUtils {

    /**
     * [PUBLIC] Finds the stored in-app of [code] and tells [callback] what may be done with it:
     * notFound when none is stored; didExpired after its expiry date; didDismissForever once
     * dismissed forever; didShowManyTimes when shown numberOfShows times; didClickOut when
     * clicked numberOfClicks times (a limit of 0 means none); didFound otherwise, counting the
     * showing when [countShow] is set.
     */
    fun inAppWasGot(context: Context, code: String, view: View?, imageButton: ImageButton?, disableBack: Boolean,
                    countShow: Boolean, callback: GetInAppCallback, show: ShowInAppCallback?) {
        // Closed in finally, also after the early notFound return or when a callback throws.
        // Callbacks run while the database is still open.
        val database = InAppDatabase(context).open()
        try {
            // A missing DAO is treated as nothing stored.
            val inApp = database.mInAppDao?.searchInApp(code) ?: return callback.notFound()
            val properties = inApp.getProperties()
            val shows = inApp.getInAppShow()
            // The first matching rule wins: an in-app that is both expired and dismissed is
            // reported as expired.
            when {
                isExpired(inApp) ->
                    callback.didExpired(inApp, InAppErrorModel(InAppErrorCode.INAPP_EXPIRED, InAppErrorMessage.INAPP_EXPIRED))
                shows.getWasDismissed() ->
                    callback.didDismissForever(inApp, InAppErrorModel(InAppErrorCode.INAPP_DISMISS_FOREVER, InAppErrorMessage.INAPP_DISMISS_FOREVER))
                // A limit of 0 or less means no limit, and a null count means 0. With
                // numberOfShows 3, timesShowed 3 is refused; with 2 it is shown and counted up to
                // 3.
                properties.getNumberOfShows() > 0 && (shows.getTimesShowed() ?: 0) >= properties.getNumberOfShows() ->
                    callback.didShowManyTimes(inApp, InAppErrorModel(InAppErrorCode.INAPP_SHOW_MANY_TIMES, InAppErrorMessage.INAPP_SHOW_MANY_TIMES))
                properties.getNumberOfClicks() > 0 && shows.getTimesClicked() >= properties.getNumberOfClicks() ->
                    callback.didClickOut(inApp, InAppErrorModel(InAppErrorCode.INAPP_CLICK_OUT, InAppErrorMessage.INAPP_CLICK_OUT))
                else -> {
                    // Only a showing that is allowed is counted; refusals never raise timesShowed.
                    if (countShow) {
                        shows.setTimesShowed((shows.getTimesShowed() ?: 0) + 1)
                        database.mInAppDao?.updateInAppField(inApp)
                    }
                    callback.didFound(inApp)
                }
            }
        } finally {
            database.close()
        }
    }

    /**
     * An in-app expires at its expiredDate ("yyyy-MM-dd'T'HH:mm:ss", local time); one without a
     * readable date does not expire.
     */
    private fun isExpired(inApp: InApp): Boolean {
        // No date, a null parse result or an unreadable date all mean the in-app does not expire.
        val date = inApp.getExpiredDate() ?: return false
        return try {
            // Only the first 19 characters are parsed, so a trailing ".000Z" or "+02:00" is
            // dropped and the time is read in the device's zone.
            val expiry: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date.take(19)) ?: return false
            expiry.before(Date())
        } catch (e: ParseException) {
            false
        }
    }
}
