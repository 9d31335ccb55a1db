package com.oblazo.android.inapp.dao

import android.content.Context

/**
 * Opens and closes the in-app database and gives access to its [InAppDao].
 *
 * @param context Android context; its application context is kept.
 */
class InAppDatabase(context: Context) {

    /**
     * Application context (the given context when it has none), used by the helper and the DAO.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * Helper of the open database; null while the database is closed.
     */
    private var dbHelper: DatabaseHelper? = null

    /**
     * DAO of the open database; null until [open] and after [close].
     */
    var mInAppDao: InAppDao? = null

    /**
     * Opens the database for writing, creating or upgrading it if needed, and creates the DAO.
     *
     * @return This database, for chaining.
     */
    fun open(): InAppDatabase {
        // The helper is reused while open, so a second open makes no new one; after close a fresh
        // helper is made.
        val helper = dbHelper ?: DatabaseHelper(context).also { dbHelper = it }
        // Each open makes a new DAO on the writable database.
        mInAppDao = InAppDao(context, helper.writableDatabase)
        return this
    }

    /**
     * Closes the database and drops the DAO. Calling it again, or before [open], does nothing.
     */
    fun close() {
        // Once the DAO is null, the ?. calls that callers make on mInAppDao do nothing.
        dbHelper?.close()
        dbHelper = null
        mInAppDao = null
    }
}
