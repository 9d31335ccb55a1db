package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp

/**
 * Keeps the stored copy of each shown in-app: its showings, clicks and dismissal.
 */
object ShowInAppUtils {

    /**
     * [PUBLIC] Checks the stored copy of the in-app of [code]; see [InAppFilterUtils.inAppWasGot].
     */
    fun inAppWithFilters(context: Context, code: String, view: View?, imageButton: ImageButton?, disableBack: Boolean,
                         countShow: Boolean, callback: GetInAppCallback, show: ShowInAppCallback?) =
        InAppFilterUtils.inAppWasGot(context, code, view, imageButton, disableBack, countShow, callback, show)

    /**
     * [PUBLIC] Stores a fetched in-app as shown once, replacing a stored older version.
     * @return The in-app as stored
     */
    fun addNewInApp(context: Context, inApp: InApp): InApp {
        // Set before storing: the fetch that stores it is the first showing, so a limit of 1
        // refuses the next call.
        inApp.getInAppShow().setTimesShowed(1)
        val database = InAppDatabase(context).open()
        // Deleting first keeps an older stored version from staying beside the new row.
        database.mInAppDao?.deleteInAppIfOldVersion(inApp)
        database.mInAppDao?.addNewInApp(inApp)
        database.close()
        return inApp
    }

    /**
     * [PUBLIC] Adds one to the stored click count of the in-app (storing it when it is not).
     */
    fun addNewInAppClick(context: Context, inApp: InApp) = update(context, inApp) {
        // Counts on the stored copy, then copies the count back so the caller's in-app shows the
        // same number.
        it.getInAppShow().setTimesClicked(it.getInAppShow().getTimesClicked() + 1)
        inApp.getInAppShow().setTimesClicked(it.getInAppShow().getTimesClicked())
    }

    /**
     * [PRIVATE] Applies [change] to the stored copy of [inApp] (to [inApp] itself when none is
     * stored) and saves it.
     */
    internal fun update(context: Context, inApp: InApp, change: (InApp) -> Unit) {
        val database = InAppDatabase(context).open()
        val dao = database.mInAppDao
        val stored = dao?.searchInApp(inApp.getSchema().getCode())
        change(stored ?: inApp)
        // A stored copy is updated by schema code; otherwise the changed inApp is added as a new
        // row.
        if (stored != null) dao.updateInAppField(stored) else dao?.addNewInApp(inApp)
        database.close()
    }
}
