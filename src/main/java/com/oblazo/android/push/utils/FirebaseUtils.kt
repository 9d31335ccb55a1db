/*
 * Turns a push's JSON into a system notification whose tap opens the app's HiddenActivity.
 * showNotification builds a Push from the JSON to get its id, title and body, makes sure the
 * channel exists, and wraps an intent carrying the raw JSON text in a PendingIntent.
 * hiddenActivity picks the activity class that intent targets by scanning the manifest.
 */
package com.oblazo.android.push.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.oblazo.android.push.HiddenActivity
import com.oblazo.android.push.models.Push
import org.json.JSONObject

/**
 * Shows the SDK's pushes as system notifications.
 */
object FirebaseUtils {

    private const val CHANNEL = "default"

    /**
     * [PUBLIC] Shows [pushJson] as a notification on the "default" channel; tapping it opens the
     * app's [HiddenActivity] with the push under [HiddenActivity.EXTRA_PUSH].
     */
    fun showNotification(context: Context, pushJson: JSONObject) {
        val push = Push(context, pushJson)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, and since the channel is created only when missing,
        // it is made on the first notification and left as is after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_HIGH))
        }
        val intent = Intent(context, hiddenActivity(context))
            .putExtra(HiddenActivity.EXTRA_PUSH, pushJson.toString())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // push.id serves as both request code and notification id, so a later push with the same
        // id replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its extras;
        // pushes without an id all get 0 and share one slot.
        val pending = PendingIntent.getActivity(context, push.id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // An app whose manifest gives no icon (resource id 0) falls back to the system's default
        // app icon.
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(icon)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        manager.notify(push.id, notification)
    }

    /**
     * The app's own [HiddenActivity] from its manifest, the SDK's one when it declares none.
     */
    private fun hiddenActivity(context: Context): Class<*> {
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities ?: emptyArray()
        for (info in activities) {
            // Entries whose class can't be loaded are skipped, and the first declared class that
            // is HiddenActivity or a subclass wins, so HiddenActivity itself is chosen if it is
            // listed before a subclass.
            val type = try { Class.forName(info.name) } catch (e: ClassNotFoundException) { continue }
            if (HiddenActivity::class.java.isAssignableFrom(type)) return type
        }
        return HiddenActivity::class.java
    }
}
