/*
 * Robolectric tests for the three ways the app notifies the user: alarms that remind of live
 * matches of favourite teams, Firebase push messages, and alert dialogs shown at launch. The
 * shadow alarm and notification managers record what the app schedules and posts, and each test
 * reads those records. Alarms are never fired by the clock; the tests hand the intent saved in an
 * alarm's PendingIntent to the receiver themselves. `app` is lazy and starts the host, and the two
 * shadows depend on it, so `app` is read first.
 */
package com.brivaren

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.brivaren.lib.model.Program
import com.brivaren.receiver.AlarmMatchNotification
import com.brivaren.service.AlertService
import com.brivaren.service.AppFirebaseMessagingService
import com.brivaren.service.UpdateProgram
import com.brivaren.ui.main.MainActivity
import com.brivaren.ui.parameters.ParametersActivity
import com.brivaren.ui.parameters.ParametersFragment
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** Match reminders, push and alerts. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private val app by lazy { Host.start() }
    /**
     * Built from `app`, so its first read also starts the host.
     */
    private val alarms by lazy { shadowOf(app.getSystemService(AlarmManager::class.java)) }
    private val notifications by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }

    @Test
    fun favouriteTeamsLiveMatchIsRemindedFiveMinutesBefore() {
        // Syncing the feed first fills the favourite list that the reminder is taken from.
        UpdateProgram.synchronization(app)
        val activity = Robolectric.buildActivity(ParametersActivity::class.java).setup().get()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.parameters_fragment) as ParametersFragment
        settings.findPreference<Preference>(app.getString(R.string.prefs_key_fav_teams))!!.performClick()
        // Choosing Rennes as a favourite team is what schedules the reminder.
        Host.chooseTeams(Host.dialog(activity), "Rennes")

        val alarm = Host.waitFor("reminder") { alarms.scheduledAlarms.singleOrNull() }
        val match = UpdateProgram.getList(app, UpdateProgram.FAVORITE)!!.single { it.home == "Rennes" && it.type == "direct" }
        // Five minutes is 5 × 60 000 = 300 000 ms before the match's start.
        assertEquals(match.date.time - 5 * 60_000, alarm.triggerAtTime)

        // The alarm is delivered by hand: its PendingIntent's saved intent is passed straight to
        // the receiver.
        AlarmMatchNotification().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val shown = notifications.allNotifications.single()
        assertEquals("Rennes VS Nantes va commencer dans 5 min sur BeIn 1.", shown.extras.getString(Notification.EXTRA_TEXT))

        // after a reboot the saved reminders are set again
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation)
        // Cancelling with the same PendingIntent removes the alarm, so the boot broadcast starts
        // from an empty schedule.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // The boot broadcast must rebuild the reminder from saved data, because nothing is left
        // scheduled.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val rearmed = Host.waitFor("re-armed") { alarms.scheduledAlarms.singleOrNull()?.takeIf { it.triggerAtTime == alarm.triggerAtTime } }
        AlarmMatchNotification().onReceive(app, shadowOf(rearmed.operation).savedIntent)
        // `single()` also requires that the second reminder replaces the first notification rather
        // than adding another.
        assertEquals(shown.extras.getString(Notification.EXTRA_TEXT), notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))

        // Reminders are on by default, so this click turns them off, and every scheduled alarm
        // must go.
        settings.findPreference<Preference>(app.getString(R.string.prefs_key_matchs_reminders))!!.performClick()
        Host.waitFor("cancelled") { alarms.scheduledAlarms.isEmpty() }
    }

    @Test
    fun onlyFutureLiveMatchesGetAReminder() {
        app
        val now = System.currentTimeMillis()
        // Each programme starts `inMinutes` from the captured time; its home name carries the
        // offset so the rows can be told apart.
        fun programme(type: String, inMinutes: Int) = Program("TF1", "l", Date(now + inMinutes * 60_000L), "A$inMinutes", "B", 1, 2, type, "", "Ligue 1", "1")
        AlarmMatchNotification.programReminders(app, arrayListOf(programme("direct", -30), programme("direct", 4),
            programme("différé", 60), programme("rediffusion", 90), programme("direct", 120)))
        // Only one alarm should exist. At −30 the match is over. At 4 the reminder time, 4 − 5 =
        // −1 min, is already past. "différé" and "rediffusion" are not live. Only 120 is left,
        // giving 120 − 5 = 115 min.
        assertEquals(listOf(now + 115 * 60_000L), alarms.scheduledAlarms.map { it.triggerAtTime })
    }

    @Test
    fun pushShowsANotificationOpeningTheAppWithTheMessageData() {
        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        // A new token is what creates the push notification channel checked below.
        service.onNewToken("token")
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(app.getString(R.string.channel_push_notifications_id)))

        // The `gcm.notification.*` keys make up the Firebase notification payload, and `match`
        // rides along as message data.
        fun push(match: String) = service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.notification.title", "But !")
            putString("gcm.notification.body", "PSG 2 - 1 Marseille")
            putString("gcm.n.e", "1")
            putString("match", match)
        }))
        push("9001")
        val shown = notifications.allNotifications.single()
        assertEquals("But !", shown.extras.getString(Notification.EXTRA_TITLE))
        // The notification's PendingIntent opens MainActivity and carries the message's `match`
        // value as an extra.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertEquals("9001", opens.getStringExtra("match"))
        // a second push, the first one not opened: its notification opens with its own data
        push("9002")
        // The second push replaces the first notification, and its intent must carry 9002, not the
        // extras kept from the first push.
        assertEquals("9002", shadowOf(notifications.allNotifications.single().contentIntent).savedIntent.getStringExtra("match"))
    }

    @Test
    fun alertsForThisVersionAreShownOnceEach() {
        app
        val main = Host.launchMain()
        // On launch the main activity shows one dialog per alert, two in this data.
        Host.waitFor("alerts") { ShadowDialog.getShownDialogs().size == 2 }
        // The alerts keep the order in which the service lists them.
        assertEquals(listOf("a-2900", "a-all"), AlertService.listAlerts.map { it.id })
        val dialogs = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(AlertService.listAlerts.map { it.message }, dialogs.map { it.findViewById<TextView>(android.R.id.message)!!.text.toString() })
        // The neutral button opens the alert's link in a browser intent.
        dialogs[0].getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(Uri.parse("http://www.news-feed.example/actu/rappels"), Host.waitFor("link") { shadowOf(main).nextStartedActivity }.data)

        // Clearing the cached list makes the next launch fetch the alerts again.
        AlertService.listAlerts = null
        Host.launchMain()
        Host.waitFor("alerts again") { AlertService.listAlerts?.size == 2 }
        // The pause gives any repeated dialog time to appear. The count must stay at two, because
        // alerts already shown are not shown again.
        Thread.sleep(300)
        Host.waitFor("nothing new") { ShadowDialog.getShownDialogs().size == 2 }
    }
}
