package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.dao.InAppDatabase

/**
 * Prepares what the in-app calls need.
 */
object ServiceUtils {

    /**
     * [PUBLIC] Creates the in-app store, so that the show call finds it.
     */
    fun registerServices(context: Context, configuration: InAppConfiguration) {
        // Opening for writing creates or upgrades the database now, before the first show.
        InAppDatabase(context).open().close()
    }
}
