package com.oblazo.android.inapp.dao

import com.oblazo.android.inapp.models.InApp

/**
 * Operations on the stored in-apps, implemented by [InAppDao].
 */
interface IInAppDao {

    /**
     * Finds the in-app with a schema code.
     *
     * @param code Schema code of the in-app.
     * @return The first in-app stored with that code, or null when there is none.
     */
    fun searchInApp(code: String): InApp?

    /**
     * Finds the in-app with an id.
     *
     * @param id Id of the in-app.
     * @return The first in-app stored with that id, or null when there is none.
     */
    fun searchInAppWithInAppId(id: Int): InApp?

    /**
     * Stores a new in-app.
     *
     * @param inApp The in-app.
     * @return true when it was stored.
     */
    fun addNewInApp(inApp: InApp): Boolean

    /**
     * Updates the stored in-apps that have the schema code of [inApp].
     *
     * @param inApp The in-app with its new values.
     * @return The number of rows changed.
     */
    fun updateInAppField(inApp: InApp): Int

    /**
     * Reads the first stored in-app.
     *
     * @return The in-app, or null when there is none or it can't be read.
     */
    fun fetchInApp(): InApp?

    /**
     * Reads every stored in-app.
     *
     * @return The in-apps that could be read.
     */
    fun fetchAllInApp(): List<InApp>?

    /**
     * Deletes the stored in-apps with the id of [inApp].
     *
     * @param inApp The in-app; null deletes nothing.
     * @return true when a row was deleted.
     */
    fun deleteInApp(inApp: InApp?): Boolean

    /**
     * Deletes the stored in-apps with the id of [inApp] whose version is not newer than its
     * in-app version.
     *
     * @param inApp The in-app; null deletes nothing.
     * @return true when a row was deleted.
     */
    fun deleteInAppIfOldVersion(inApp: InApp?): Boolean

    /**
     * Deletes every stored in-app.
     *
     * @return The number of rows deleted.
     */
    fun deleteInAppDatabase(): Int
}
