/*
 * Warns the user when the app cannot show notifications on a given channel and offers a way to the
 * system settings. The check first looks at the app-wide switch. On Android 8.0 and later it then
 * looks at the channel's importance. A dialog appears only when the check fails.
 */
package com.brivaren.lib.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.brivaren.R
import com.brivaren.lib.IntentFactory

object NotifManager {
    fun showAlertIfNotifAreDisabled(activity: Activity, channelId: String) {
        if (areNotificationsEnabled(activity, channelId))
            return

        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(activity)
        // Because the dialog is not cancelable, back presses and outside taps do not close it, so
        // the user must pick settings or cancel.
        alertDialog.setTitle(R.string.notif_disabled_title)
            .setMessage(activity.getString(R.string.notif_disabled_dialog_message))
            .setCancelable(false)
            .setPositiveButton(R.string.parameters) { dialog: DialogInterface, _: Int ->
                activity.startActivity(IntentFactory.systemNotificationsSettingsIntent(activity))
                dialog.dismiss()
            }
            .setNegativeButton(R.string.notif_disabled_cancel) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }.show()
    }

    private fun areNotificationsEnabled(context: Context, channelId: String): Boolean {
        val managerCompat = NotificationManagerCompat.from(context)
        if (!managerCompat.areNotificationsEnabled()) {
            return false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = manager.getNotificationChannel(channelId)
            // A channel that does not exist yet counts as enabled. Only a channel the user set to
            // IMPORTANCE_NONE fails the check.
            return mChannel == null || mChannel.importance != NotificationManager.IMPORTANCE_NONE
        }

        // Before Android 8.0 there are no channels, so the app-wide switch decides alone.
        return true
    }
}
