package com.oblazo.android.commons.utils

import android.content.Context
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Device helpers.
 */
object DeviceUtils {

    private const val TAG = "[IND]DeviceUtils"

    /**
     * [PUBLIC] Keyed hash of [data] as lowercase hex, or null when the key or the data is missing
     * or the algorithm is not available.
     * @param context app [Context]
     * @param algorithm Mac algorithm, e.g. "HmacSHA256"
     */
    fun hMac(context: Context, algorithm: String, key: String?, data: String?): String? {
        // An empty key returns null, since SecretKeySpec rejects an empty key. Empty data is
        // hashed.
        if (key.isNullOrEmpty() || data == null) return null
        return try {
            val mac = Mac.getInstance(algorithm)
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), algorithm))
            // Each byte gives two hex digits, negative bytes included. HmacSHA256 gives 32 bytes,
            // so 64 characters.
            mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log(TAG, context).e("hMac: " + e.localizedMessage).writeLog()
            null
        }
    }
}
