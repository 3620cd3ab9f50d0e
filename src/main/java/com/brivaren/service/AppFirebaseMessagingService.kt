/*
 * Turns incoming Firebase push messages into system notifications that open the app's main screen.
 * On each new registration token it passes the user's push preference to PushManager.
 * onMessageReceived copies the message's data pairs onto a main intent, wraps it in a one-shot
 * PendingIntent, and posts a notification on the channel PushManager supplies.
 */
package com.brivaren.service

import android.app.PendingIntent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brivaren.R
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.utils.PushManager

class AppFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(newToken: String) {
        // The preference defaults to true, so a user who never touched the setting counts as opted
        // in.
        PushManager.setOptinPush(applicationContext, PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(applicationContext.getString(R.string.prefs_key_push_notifications), true))
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages carry no notification part, so they are dropped here without showing
        // anything.
        if (message.notification != null) {
            val channelId = PushManager.getChannelId(applicationContext)

            val intent = IntentFactory.getMainIntent(applicationContext)

            // Forward the message data as extras of the main intent
            for (key in message.data) {
                intent.putExtra(key.key, key.value)
            }

            // An unused intent of an earlier push takes this message's data.
            val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
            val builder = NotificationCompat.Builder(applicationContext, channelId)
                    .setSmallIcon(R.drawable.ic_system_notification)
                    .setContentTitle(message.notification?.title)
                    .setContentText(message.notification?.body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

            // Before Android O there are no notification channels, so sound, vibration, lights and
            // heads-up priority must be set on each notification. Here PRIORITY_MAX replaces the
            // DEFAULT priority set above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
            }

            val notificationManager = NotificationManagerCompat.from(applicationContext)
            // A fixed id means a new push replaces any earlier one still shown instead of stacking
            // beside it.
            notificationManager.notify(1234, builder.build())
        }
    }
}
