package com.oblazo.android.push.utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.push.models.Push

/**
 * Checks on received pushes.
 */
object PushServiceUtils {

    /**
     * [PUBLIC] A push is secure when it was sent secured and carries this app's key.
     */
    fun isPushSecure(context: Context, push: Push): Boolean =
        push.isSecured && push.appKey != null && push.appKey == CorePreferenceUtils.getAppKey(context)
}
