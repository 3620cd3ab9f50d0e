/*
 * Lets the user tick favourite channels in a multi-choice dialog and saves the ticked names as one
 * '#'-joined preference string. One BooleanArray holds the ticks: the list's listener updates it,
 * and the positive button reads it, saves, then asks a MyContentFragment set as target fragment to
 * redraw.
 */
package com.brivaren.ui.favorite.channel

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.ui.fragments.MyContentFragment

/**
 * Picks the favourite channels among Constants.channelsList. They are saved '#'-joined, and a
 * target fragment showing programmes is redrawn with them.
 */
class FavoriteChannelDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = FavoriteChannelDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val key = getString(R.string.prefs_key_fav_channels)
        val channels = Constants.channelsList
        val saved = prefs.getString(key, "").orEmpty().split("#")
        // A channel starts ticked when its exact name is one of the saved pieces; for a saved
        // "A#C" and channels A, B, C, checked is true, false, true.
        val checked = BooleanArray(channels.size) { channels[it] in saved }

        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.prefs_title_fav_channels)
            .setMultiChoiceItems(channels, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.validate) { _, _ ->
                prefs.edit().putString(key, channels.filterIndexed { i, _ -> checked[i] }.joinToString("#")).apply()
                (targetFragment as? MyContentFragment)?.updateView()
            }
            .setNegativeButton(R.string.notif_disabled_cancel, null)
            .create()
    }
}
