/*
 * Records the user's push opt-in choice and prepares the notification channel for pushes.
 * setOptinPush sets or clears the push_optin analytics user property. On opt-in under Android 8.0
 * or later, it also makes sure the channel exists. getChannelId supplies the channel id from a
 * string resource.
 */
package com.brivaren.lib.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import com.brivaren.R

object PushManager {

    fun getChannelId(context: Context): String {
        return context.getString(R.string.channel_push_notifications_id)
    }

    fun setOptinPush(context: Context, isOptinPush: Boolean) {
        if (isOptinPush) {
            FirebaseAnalytics.getInstance(context).setUserProperty("push_optin", "true")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createPushChannelIfNeedeed(context)
            }
        }
        else
            FirebaseAnalytics.getInstance(context).setUserProperty("push_optin", null)
    }

    /**
     * This uses NotificationChannel APIs added in Android 8.0, so callers must check the version
     * first, as setOptinPush does.
     */
    fun createPushChannelIfNeedeed(context: Context) {
        val channelId = getChannelId(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is left untouched, so changes to the settings below do not reach
        // devices where the channel was already created.
        if (manager.getNotificationChannel(channelId) == null) {

            val channelName = context.getString(R.string.channel_push_notifications_name)
            val channelDescription = context.getString(R.string.channel_push_notifications_summary)
            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            // With high importance and public visibility, pushes show their full content on the
            // lock screen, together with lights, a badge, vibration and the default sound.
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.description = channelDescription
            notificationChannel.enableLights(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableVibration(true)
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            manager.createNotificationChannel(notificationChannel)
        }
    }
}
