/*
 * Shows tonight's football program as a list, or a message when there is nothing to show.
 * onCreateView inflates the layout and keeps the list and message views. onActivityCreated then
 * registers a preference listener, wires item taps and fills the screen once through updateView. A
 * tap stores the chosen Program in UpdateProgram.currentProgram before opening
 * MatchDetailsDialogFragment; newInstance takes no arguments, so that shared field carries the
 * selection. Changing the women-matches preference rebuilds the list, and onDestroyView
 * unregisters the listener.
 */
package com.brivaren.ui.tonight

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.brivaren.R
import com.brivaren.lib.model.Program
import com.brivaren.service.UpdateProgram
import com.brivaren.ui.adapters.ProgramListAdapter
import com.brivaren.ui.fragments.MyContentFragment
import com.brivaren.ui.match_detail.MatchDetailsDialogFragment

class FragmentProgramTonight : MyContentFragment() {

    private lateinit var list: ListView
    private lateinit var tvNoMatch: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_spinner, container, false)

        list = view.findViewById(R.id.list)
        tvNoMatch = view.findViewById(R.id.tv_no_match)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registration happens only after onCreateView has set list and tvNoMatch, because the
        // listener calls updateView, which uses both. It must stay paired with the unregister call
        // in onDestroyView. SharedPreferences keeps listeners only weakly, so the listener is held
        // in a field to keep it alive.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
        // A transparent background and cache hint let the parent's background show,
        // including while the list scrolls.
        list.setBackgroundColor(Color.TRANSPARENT)
        list.cacheColorHint = Color.TRANSPARENT

        list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The cast requires every item from the adapter to be a Program. The value is
                // written to a shared static field, so a later tap replaces it.
                UpdateProgram.currentProgram = list.adapter.getItem(position) as Program
                val dialog = MatchDetailsDialogFragment.newInstance()
                dialog.show(requireActivity().supportFragmentManager, "dialog")
            }
        }

        updateView()
    }

    override fun updateView() {
        // A null result and an empty list both lead to the message branch below.
        val programs = UpdateProgram.getList(requireContext().applicationContext, UpdateProgram.TONIGHT)

        if ((null != programs) && programs.isNotEmpty()) {
            tvNoMatch.visibility = View.GONE
            list.visibility = View.VISIBLE
            // Every refresh builds a new adapter from the latest list rather than changing the old
            // one. The companion value type is passed in as it stands at that moment.
            val adapter = ProgramListAdapter(requireActivity(), programs, type, false)
            list.adapter = adapter
        } else {
            tvNoMatch.visibility = View.VISIBLE
            list.visibility = View.GONE
            tvNoMatch.text = "aucun match n'est retransmis ce soir. "
        }
    }

    private val onSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            // Changes to any other key are ignored.
            if (key == getString(R.string.prefs_key_women_matchs)) updateView()
        }
    }

    /**
     * Unregistering before super.onDestroyView stops a late preference change from calling
     * updateView on views that are being torn down.
     */
    override fun onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)

        super.onDestroyView()
    }

    companion object {
        fun newInstance(): FragmentProgramTonight {
            return FragmentProgramTonight()
        }

        /**
         * This value lives in the companion, so every instance shares it. A change takes effect at
         * the next updateView.
         */
        var type: Int = 0
    }
}
