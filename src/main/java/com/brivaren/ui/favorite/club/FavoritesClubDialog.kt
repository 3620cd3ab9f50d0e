/*
 * Shows every team in a multiple-choice list where group labels, the clubs with id 0, are bold
 * headers that cannot be tapped, and saves the ticked club ids as one '/'-joined preference. The
 * saved ids go into Constants.getTeamsList, whose clubs carry the first ticks; from then on the
 * ListView holds the ticks, and validating refreshes the favourite programmes in the background.
 */
package com.brivaren.ui.favorite.club

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.brivaren.Constants
import com.brivaren.R
import com.brivaren.lib.model.Club
import com.brivaren.service.UpdateProgram
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Picks the favourite teams of Constants.getTeamsList, where id-0 entries are group labels. The
 * ids are saved '/'-joined, then the favourite programmes and their reminders follow.
 */
class FavoritesClubDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = FavoritesClubDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val key = getString(R.string.prefs_key_fav_teams)
        val clubs = Constants.getTeamsList(prefs.getString(key, null)?.split("/")?.toTypedArray())

        val list = ListView(context)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = object : ArrayAdapter<Club>(context, 0, clubs) {
            override fun isEnabled(position: Int) = clubs[position].id != 0

            // Two view types stop the list from handing a header row back as the convertView of a
            // club row, or the reverse, since each kind uses its own layout.
            override fun getViewTypeCount() = 2

            override fun getItemViewType(position: Int) = if (isEnabled(position)) 0 else 1

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val layout = if (isEnabled(position)) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_1
                // Both platform layouts have a TextView as their root, a checkable one for club
                // rows, so the ListView draws each club's tick on it.
                val row = (convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)) as TextView
                row.text = clubs[position].club
                row.setTypeface(null, if (isEnabled(position)) Typeface.NORMAL else Typeface.BOLD)
                return row
            }
        }
        clubs.forEachIndexed { i, club -> list.setItemChecked(i, club.checked) }

        return AlertDialog.Builder(context)
            .setTitle(R.string.prefs_title_fav_teams)
            .setView(list)
            .setPositiveButton(R.string.validate) { _, _ ->
                val ids = clubs.filterIndexed { i, club -> club.id != 0 && list.isItemChecked(i) }
                // Labels are left out even if ticked: for a label, club 3 ticked and club 7
                // ticked, the saved value is "3/7".
                prefs.edit().putString(key, ids.joinToString("/") { it.id.toString() }).apply()
                // The application context is passed so the background refresh does not hold the
                // dialog's activity.
                val appContext = context.applicationContext
                CoroutineScope(Dispatchers.IO).launch { UpdateProgram.refreshFavoriteTeamList(appContext) }
            }
            .setNegativeButton(R.string.notif_disabled_cancel, null)
            .create()
    }
}
