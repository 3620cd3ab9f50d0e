/*
 * Runs the app's settings screen: it loads the preference hierarchy from XML, tints its icons and
 * fills summaries for favorite channels, favorite teams and the build version. A
 * shared-preferences listener, registered in onCreatePreferences and removed in onDestroy, reacts
 * to toggles and favorite edits while the fragment exists. Turning on push or match reminders may
 * prompt the user about disabled notifications, and a favorite-list change rewrites that
 * preference's summary. Tapping a favorites entry opens the matching dialog under the "dialog"
 * tag. Tapping the version entry copies the Firebase instance token to the clipboard.
 */
package com.brivaren.ui.parameters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.google.firebase.iid.FirebaseInstanceId
import com.brivaren.BuildConfig
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.utils.NotifManager
import com.brivaren.lib.utils.PushManager
import com.brivaren.receiver.AlarmMatchNotification
import com.brivaren.service.UpdateProgram
import com.brivaren.ui.favorite.channel.FavoriteChannelDialog
import com.brivaren.ui.favorite.club.FavoritesClubDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParametersFragment : PreferenceFragmentCompat() {

    companion object {

        /**
         * Selectors passed to showFavorite to pick which dialog to open; they are never stored in
         * preferences.
         */
        private const val FAVORITE_TYPE_CHANNEL = 1
        private const val FAVORITE_TYPE_TEAM = 2

    }

    /**
     * Fires for every key changed in the default shared preferences while registered.
     * requireContext and requireActivity throw if the fragment is detached, so this relies on the
     * listener being removed in onDestroy.
     */
    private val prefListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {

            when (key) {
                getString(R.string.prefs_key_push_notifications) -> {
                    // A missing value counts as opted in, matching the true default used for
                    // reminders below.
                    val optinPush = preferences.getBoolean(key, true)
                    PushManager.setOptinPush(requireContext(), optinPush)
                    if (optinPush) {
                        NotifManager.showAlertIfNotifAreDisabled(requireActivity(), PushManager.getChannelId(requireContext()))
                    }
                }

                getString(R.string.prefs_key_matchs_reminders) -> {
                    val optinMatchNotification = preferences.getBoolean(key, true)
                    if (optinMatchNotification) {
                        // The favorite-team refresh runs on the IO dispatcher in a scope not bound
                        // to the fragment, so the notification alert below is shown without
                        // waiting for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            UpdateProgram.refreshFavoriteTeamList(requireContext().applicationContext)
                        }
                        NotifManager.showAlertIfNotifAreDisabled(requireActivity(), AlarmMatchNotification.NOTIFICATION_CHANNEL_ID_MATCH_REMINDER)
                    }
                    else {
                       AlarmMatchNotification.programReminders(requireContext())
                    }
                }

                // Favorite dialogs write these keys, and this branch keeps the visible summary in
                // step with what they saved.
                getString(R.string.prefs_key_fav_teams) -> {
                    setSummary(R.string.prefs_key_fav_teams)
                }

                getString(R.string.prefs_key_fav_channels) -> {
                    setSummary(R.string.prefs_key_fav_channels)
                }
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        addPreferencesFromResource(R.xml.preferences)
        // Registration happens here so edits made by the favorite dialogs reach the listener;
        // onDestroy undoes it.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tintIcons(
            ContextCompat.getColor(requireContext(), R.color.textColorSecondary),
            Pair(R.string.prefs_key_push_notifications, R.drawable.ic_notifications_24dp),
            Pair(R.string.prefs_key_matchs_reminders, R.drawable.ic_live_24dp),
            Pair(R.string.prefs_key_women_matchs, R.drawable.ic_women_24dp),
            Pair(R.string.prefs_key_fav_channels, R.drawable.ic_channels_fav_24dp),
            Pair(R.string.prefs_key_fav_teams, R.drawable.ic_teams_fav_24dp),
            Pair(R.string.prefs_key_version_app, R.drawable.ic_info_24dp)
        )

        // Sets the initial summaries; afterwards only the listener updates the two favorite
        // entries.
        setSummary(R.string.prefs_key_fav_channels)
        setSummary(R.string.prefs_key_fav_teams)
        setSummary(R.string.prefs_key_version_app)
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(prefListener)
        super.onDestroy()
    }

    /**
     * Returns true for the three keys handled here so the click counts as consumed; any other key
     * is passed to the superclass.
     */
    override fun onPreferenceTreeClick(preference: Preference?): Boolean {

        if (preference?.key == getString(R.string.prefs_key_fav_channels)) {
            showFavorite(FAVORITE_TYPE_CHANNEL)
        }
        else if (preference?.key == getString(R.string.prefs_key_fav_teams)) {
            showFavorite(FAVORITE_TYPE_TEAM)
        }
        else if (preference?.key == getString(R.string.prefs_key_version_app)) {
            // Copies the Firebase instance id to the clipboard
            val clipboard: ClipboardManager? = requireContext().applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {

                // If the task fails or there is no clipboard service, nothing happens. A null
                // result copies an empty string.
                when {
                    it.isSuccessful && clipboard != null -> {
                        val token = it.result?.token ?: ""
                        val clip = ClipData.newPlainText("infos", token)
                        clipboard.setPrimaryClip(clip)
                        Log.d(Constants.LOG_TAG, "instanceId: $token")
                    }
                }
            }
        }
        else {
            return super.onPreferenceTreeClick(preference)
        }
        return true
    }

    /**
     * Each Pair holds a preference-key string resource first and a drawable resource second. Keys
     * with no matching preference are skipped.
     */
    private fun tintIcons(tintColor: Int, vararg preferences: Pair<Int, Int>) {

        preferences.forEach {
            findPreference<Preference>(getString(it.first))?.run {
                this.icon = AppCompatResources.getDrawable(requireContext(), it.second)?.apply {
                    DrawableCompat.setTint(this, tintColor)
                }
            }
        }
    }

    /**
     * Only the three keys below have a branch; any other resource ID leaves all summaries
     * untouched.
     */
    fun setSummary(resID: Int) {

        val key = getString(resID)

        when (resID) {

            R.string.prefs_key_fav_channels -> {

                val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val channels = prefs.getString(key, null)

                if(!channels.isNullOrBlank()) {
                    // Channels are stored '#'-separated, so "A#B" is shown as "A, B".
                    findPreference<Preference>(key)?.summary = channels.replace("#", ", ")
                }
                else {
                    findPreference<Preference>(key)?.setSummary(R.string.prefs_summary_fav_channels)
                }
            }

            R.string.prefs_key_fav_teams -> {

                val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val teams = prefs.getString(key, null)

                if(!teams.isNullOrBlank()) {

                    // Teams are stored '/'-separated and resolved through Constants.getTeamsList.
                    // Only entries marked checked are listed. With checked X and Y the summary
                    // reads "X, Y", and a comma is added only once the builder holds text. If none
                    // are checked, the summary is an empty string.
                    val filteredTeams = teams.split("/").toTypedArray()
                    val clubList = Constants.getTeamsList(filteredTeams)

                    val result = StringBuilder()

                    clubList.forEach {
                        if(it.checked) {

                            if (result.isNotBlank()) {
                                result.append(", ")
                            }

                            result.append(it.club)
                        }
                    }

                    findPreference<Preference>(key)?.summary = result.toString()
                }
                else {
                    findPreference<Preference>(key)?.setSummary(R.string.prefs_summary_fav_team)
                }
            }

            R.string.prefs_key_version_app -> {

                // The build's version, not read from the package info.
                findPreference<Preference>(key)?.summary = "${BuildConfig.VERSION_NAME} - ${BuildConfig.VERSION_CODE}"
            }
        }
    }

    private fun showFavorite(favoriteType: Int) {

        // Dismisses any dialog already under the "dialog" tag, so only one favorites dialog is
        // showing at a time.
        val ft = fragmentManager
        val prev = ft?.findFragmentByTag("dialog")
        if (prev is DialogFragment) {
            prev.dismiss()
        }

        var newFragment: DialogFragment? = null

        // Any other type leaves newFragment null, and nothing is shown.
        when (favoriteType) {
            FAVORITE_TYPE_CHANNEL -> newFragment = FavoriteChannelDialog.newInstance()
            FAVORITE_TYPE_TEAM -> newFragment = FavoritesClubDialog.newInstance()
        }

        if (fragmentManager != null && newFragment != null) {
            newFragment.show(fragmentManager!!, "dialog")
        }
    }
}
