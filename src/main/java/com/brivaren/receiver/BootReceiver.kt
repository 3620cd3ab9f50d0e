/*
 * Re-arms the saved match reminders after the device finishes booting, because alarms do not
 * survive a restart.
 */
package com.brivaren.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_BOOT_COMPLETED == intent?.action) {
            context?.let { AlarmMatchNotification.programReminders(it) }
        }
    }
}
