/*
 * Schedules exact wake-up alarms five minutes before favourite live programs and posts a reminder
 * notification when each alarm fires. programReminders reads the saved reminder list as JSON from
 * default shared preferences. It cancels and rebuilds that list when given new programs or when
 * reminders are disabled, keeps only future reminders, arms an alarm for each and saves the list
 * back. Each alarm broadcasts to this receiver with the reminder's infos bundle. onReceive hands
 * the bundle to createNotification, which creates the channel on first use and posts under the
 * infos id.
 */
package com.brivaren.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.model.Program
import kotlin.math.abs

class AlarmMatchNotification : BroadcastReceiver() {
    companion object {
        const val EXTRA_INFOS = "infos"
        const val EXTRA_INFOS_ID = "infos_id"
        const val EXTRA_INFOS_HOME = "infos_home"
        const val EXTRA_INFOS_AWAY = "infos_away"
        const val EXTRA_INFOS_CHANNEL = "infos_channel"

        const val NOTIFICATION_CHANNEL_ID_MATCH_REMINDER = "match_reminders"

        /**
         * Preference key holding the JSON array of Reminder objects; it is removed when no
         * reminder is left.
         */
        const val PREFS_PROGRAMMED_REMINDERS = "prefs_programmed_reminders"
        const val DELAY_BEFORE_REMIND_IN_MIN = 5
        /**
         * 1000 × 60 × 5 = 300000 ms, subtracted from a program's start time to get its reminder
         * time.
         */
        const val DELAY_BEFORE_REMIND = (1000L * 60 * DELAY_BEFORE_REMIND_IN_MIN)

        /**
         * Gson can't reflect into a Bundle, so a reminder's infos are written as an object of
         * their id (an int) and their strings.
         */
        private val gson = GsonBuilder().registerTypeAdapter(Bundle::class.java, object : TypeAdapter<Bundle>() {
            override fun write(out: JsonWriter, infos: Bundle) {
                // Only these four keys are written, and any other bundle entries are dropped; a
                // null string goes out as JSON null.
                out.beginObject().name(EXTRA_INFOS_ID).value(infos.getInt(EXTRA_INFOS_ID))
                listOf(EXTRA_INFOS_HOME, EXTRA_INFOS_AWAY, EXTRA_INFOS_CHANNEL).forEach { out.name(it).value(infos.getString(it)) }
                out.endObject()
            }

            override fun read(reader: JsonReader) = Bundle().apply {
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    when {
                        // The id is the only key read as an int; every other key is read as a
                        // string.
                        key == EXTRA_INFOS_ID -> putInt(key, reader.nextInt())
                        // A null written for a missing name or channel is consumed, and the key is
                        // left out of the bundle.
                        reader.peek() == JsonToken.NULL -> reader.nextNull()
                        else -> putString(key, reader.nextString())
                    }
                }
                reader.endObject()
            }
        }).create()

        private fun setAlarm(context: Context, reminder: Reminder){
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            val broadcast = Intent(context, AlarmMatchNotification::class.java)
                .putExtra(EXTRA_INFOS, reminder.infos)
            // The request code is the same as in cancelAlarm, so the two build matching
            // PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one with that code, so the
            // alarm carries this reminder's current extras.
            val displayIntent = PendingIntent.getBroadcast(context, abs(reminder.identifier), broadcast, PendingIntent.FLAG_CANCEL_CURRENT)
            // Fires at the wall-clock time even in Doze, waking the device.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarm, AlarmManager.RTC_WAKEUP, reminder.remindAtTimeInMs, displayIntent)
            Log.d("reminders", "setAlarm: ${reminder.infos.getString(EXTRA_INFOS_HOME)} VS ${reminder.infos.getString(EXTRA_INFOS_AWAY)} --- ${reminder.identifier}")
        }

        private fun cancelAlarm(context: Context, reminder: Reminder){
            val broadcast = Intent(context, AlarmMatchNotification::class.java)
            // PendingIntent matching ignores extras, so this bare intent with the same request
            // code finds the alarm set by setAlarm.
            val displayIntent = PendingIntent.getBroadcast(context, abs(reminder.identifier), broadcast, PendingIntent.FLAG_CANCEL_CURRENT)
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarm.cancel(displayIntent)
            Log.d("reminders", "cancelAlarm: ${reminder.infos.getString(EXTRA_INFOS_HOME)} VS ${reminder.infos.getString(EXTRA_INFOS_AWAY)} --- ${reminder.identifier}")
        }

        /**
         * With no program list, for example after boot, the saved reminders are re-armed as they
         * are. A non-null list replaces them all.
         */
        fun programReminders(context: Context, favoritematchs: ArrayList<Program>? = null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val now = System.currentTimeMillis()
            val remindersEnabled = prefs.getBoolean(context.getString(R.string.prefs_key_matchs_reminders), true)
            val json = prefs.getString(PREFS_PROGRAMMED_REMINDERS, null)
            // Missing or unparsable JSON is treated as an empty list.
            val savedRemindersOldToNew: ArrayList<Reminder> = if (json != null) {
                try {
                    val type = object: TypeToken<ArrayList<Reminder>>() {}.type
                    gson.fromJson(json, type)
                } catch (e: Exception) {
                    ArrayList()
                }
            } else ArrayList()

            var currentReminders = ArrayList(savedRemindersOldToNew)

            // Old alarms are cancelled before the list is replaced or reminders are turned off, so
            // stale reminders do not fire.
            if(favoritematchs != null || !remindersEnabled){ // reset all reminders
                currentReminders.forEach {
                    cancelAlarm(context, it)
                }
                currentReminders.clear()
            }

            if(remindersEnabled){
                if(favoritematchs != null){
                    favoritematchs.forEach {
                        // For a program starting at 20:00 the reminder is at 19:55. It is skipped
                        // if that moment has passed or the program is not a direct one.
                        val remindAt = it.date.time - DELAY_BEFORE_REMIND
                        if(it.type == Constants.TYPE_DIRECT && remindAt > now) {
                            val infos = Bundle().apply {
                                // The notification id is the absolute hash, while the Reminder
                                // keeps the raw hash; setAlarm and cancelAlarm apply abs
                                // themselves.
                                putInt(EXTRA_INFOS_ID, abs(it.hashCode()))
                                putString(EXTRA_INFOS_HOME, it.home)
                                putString(EXTRA_INFOS_AWAY, it.away)
                                putString(EXTRA_INFOS_CHANNEL, it.tv)
                            }
                            val rem = Reminder(it.hashCode(), infos, remindAt)
                            currentReminders.add(rem)
                        }
                    }
                }

                // Drops saved reminders whose time has already passed, so they are neither
                // re-armed nor saved again.
                currentReminders = ArrayList(currentReminders.filter { it.remindAtTimeInMs > now })

                currentReminders.forEach {
                    setAlarm(context, it)
                }
            }

            // When the list is empty the key is removed, not stored as an empty array, so the next
            // read takes the null path.
            if(currentReminders.isEmpty()){
                prefs.edit()
                    .remove(PREFS_PROGRAMMED_REMINDERS)
                    .apply()
            }else {
                prefs.edit()
                    .putString(PREFS_PROGRAMMED_REMINDERS, gson.toJson(currentReminders))
                    .apply()
            }
        }

        private fun createNotification(appContext: Context, infos: Bundle){
            // Updated, not cancelled, so earlier reminders still shown keep a working intent.
            val basicIntent = PendingIntent.getActivity(appContext, 0, IntentFactory.getMainIntent(appContext), PendingIntent.FLAG_UPDATE_CURRENT)

            val message = "${infos.getString(EXTRA_INFOS_HOME)} VS ${infos.getString(EXTRA_INFOS_AWAY)}" +
                " va commencer dans $DELAY_BEFORE_REMIND_IN_MIN min sur ${infos.getString(EXTRA_INFOS_CHANNEL)}."
            val builderNotifReminder = NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID_MATCH_REMINDER)
                .setSmallIcon(R.drawable.ic_system_notification)
                .setContentTitle("Début du match !")
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(basicIntent)
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setBigContentTitle("Rappel de début de match")
                    .setSummaryText(message))
                .setAutoCancel(true)

            // From Android O on, sound, vibration and importance come from the channel. Older
            // versions set them on the builder instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val manager = (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_MATCH_REMINDER)?: kotlin.run {
                    //CREATE CHANNEL ONLY IF DON't EXIST
                    val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID_MATCH_REMINDER, "Match en direct", NotificationManager.IMPORTANCE_HIGH)
                        .apply {
                            // These settings apply only when the channel is first created; after
                            // that, the user's settings for it stay in force.
                            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                            description = "Notification affichée 5 minutes avant le début des matchs en direct de vos équipes préférées"
                            enableLights(true)
                            setShowBadge(true)
                            enableVibration(true)
                            setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                        }
                    manager.createNotificationChannel(channel)
                }
            }else{
                // Before channels existed, maximum priority and default sound, vibration and
                // lights give the notification the same prominence.
                builderNotifReminder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .priority = NotificationCompat.PRIORITY_MAX
            }

            val managerCompat = NotificationManagerCompat.from(appContext)
            // Keyed by the program's id, so a second reminder for the same program replaces the
            // first, and different programs stack.
            managerCompat.notify(infos.getInt(EXTRA_INFOS_ID), builderNotifReminder.build())
        }
    }

    /**
     * One scheduled reminder: the program's hash code, the infos bundle sent with the alarm, and
     * the epoch time in ms when it fires.
     */
    data class Reminder(val identifier: Int, val infos: Bundle, val remindAtTimeInMs: Long): Parcelable {
        companion object CREATOR : Parcelable.Creator<Reminder> {
            override fun createFromParcel(parcel: Parcel): Reminder {
                // Reads int, bundle, long in the same order writeToParcel writes them.
                return Reminder(parcel.readInt(), parcel.readBundle()!!, parcel.readLong())
            }

            override fun newArray(size: Int): Array<Reminder?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(identifier)
            parcel.writeBundle(infos)
            parcel.writeLong(remindAtTimeInMs)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Only intents carrying the infos bundle, as set by setAlarm, produce a notification; any
        // other broadcast is ignored.
        if(intent.hasExtra(EXTRA_INFOS)) {
            createNotification(context.applicationContext, intent.getBundleExtra(EXTRA_INFOS)!!)
        }
    }
}
