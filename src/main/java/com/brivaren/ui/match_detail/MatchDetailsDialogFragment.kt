/*
 * Shows a titleless dialog describing the program held in UpdateProgram.currentProgram, and closes
 * the host activity when there is none. onViewCreated fills the header views and wires two
 * buttons: one opens the match screen, the other prefills a calendar event. It also starts two
 * background jobs. LoadMatch decides whether the match button is enabled. A main-thread coroutine
 * loads the rediffusions on the IO dispatcher, then inflates one row each into rediffsContainer.
 * That coroutine is kept in rediffsLookup so onDestroyView can cancel it.
 */
package com.brivaren.ui.match_detail

import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.transition.TransitionManager

import com.brivaren.R
import com.brivaren.lib.IntentFactory
import com.brivaren.lib.model.Program
import com.brivaren.service.UpdateMatch
import com.brivaren.service.UpdateProgram
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MatchDetailsDialogFragment : DialogFragment(), DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Both formats use the French locale with a quoted literal 'à'. sdf gives a short day name and
     * an unpadded day for the header, while sdfFull gives the full day name and a two-digit day
     * for rediffusion rows.
     */
    private val sdf = SimpleDateFormat("EEE d MMM 'à' HH:mm", Locale.FRANCE)
    private val sdfFull = SimpleDateFormat("EEEE dd MMM 'à' HH:mm", Locale.FRANCE)
    private lateinit var seeMatch: Button

    private lateinit var rediffsContainer: ViewGroup
    /**
     * Stays null until loadRediffFromDb completes; displayRediffs hides the container for both
     * null and an empty list.
     */
    private var rediffs: List<Program>? = null
    /** The rediffusions' lookup, cancelled with the view. */
    private var rediffsLookup: Job? = null

    companion object {
        fun newInstance(): MatchDetailsDialogFragment = MatchDetailsDialogFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.match_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentProgram = UpdateProgram.currentProgram

        // Nothing can be shown without a program, so the host activity is finished before any view
        // is read.
        if (currentProgram == null) {
            requireActivity().finish()
            return
        }

        val title = view.findViewById<TextView>(R.id.title)
        val infos = view.findViewById<TextView>(R.id.list_program_hour)
        val competition = view.findViewById<TextView>(R.id.competition)
        val description = view.findViewById<TextView>(R.id.description)
        val logo_tv = view.findViewById<ImageView>(R.id.logo_tv)
        val addToCalendar = view.findViewById<Button>(R.id.add_to_calendar)
        rediffsContainer = view.findViewById(R.id.rediffContainer)
        seeMatch = view.findViewById(R.id.see_match)

        title.text = String.format("%s - %s", currentProgram.home, currentProgram.away)
        // The French formatter yields a lowercase day name, so capitalize uppercases its first
        // letter.
        infos.text = String.format("%s, %s", sdf.format(currentProgram.date).capitalize(), currentProgram.type)
        competition.text = currentProgram.competition

        // The description view is only made visible when there is text to put in it.
        if (currentProgram.description.isNotEmpty()) {
            description.text = currentProgram.description
            description.visibility = View.VISIBLE
        }

        if (currentProgram.image.isNotEmpty()) {
            Picasso.get()
                .load(currentProgram.image)
                .into(logo_tv)
        }

        // Runs in the background; its result in onPostExecute enables or disables seeMatch.
        LoadMatch().execute()

        seeMatch.setOnClickListener {

            val intent = IntentFactory.getMatchDetailIntent(
                requireActivity(),
                currentProgram.idMatch.toInt()
            )
            startActivity(intent)

            // Closes the dialog once the match screen has been launched.
            dismiss()

        }

        addToCalendar.setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, currentProgram.date.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, currentProgram.date.time + 90 * 60 * 1000)
                .putExtra(CalendarContract.Events.TITLE, String.format("%s - %s (%s)", currentProgram.home, currentProgram.away, currentProgram.tv))

            requireActivity().startActivity(intent)
        }

        // Launched on Main so that displayRediffs touches views on the UI thread, while
        // loadRediffFromDb moves the query to IO.
        rediffsLookup = CoroutineScope(Dispatchers.Main).launch {
            loadRediffFromDb(currentProgram)
            displayRediffs()
        }
    }

    override fun onDestroyView() {
        // Cancelling here means that a lookup still in flight ends at its suspension point, so
        // displayRediffs does not run against a destroyed view.
        rediffsLookup?.cancel()
        super.onDestroyView()
    }

    /**
     * Stores the result in rediffs instead of returning it; displayRediffs reads that field
     * afterwards.
     */
    suspend fun loadRediffFromDb(currentProgram: Program) {
        withContext(Dispatchers.IO) {
            rediffs = UpdateProgram.getRediffusions(requireContext().applicationContext, currentProgram)
        }
    }

    private fun displayRediffs() {
        if (rediffs.isNullOrEmpty()) {
            rediffsContainer.visibility = View.GONE
            return
        }

        // Animates the rows being added and the container becoming visible.
        TransitionManager.beginDelayedTransition(rediffsContainer)

        val inflater = LayoutInflater.from(rediffsContainer.context)

        rediffs?.forEach {
            // Inflated without attaching so that each row can be added explicitly after it is
            // filled.
            val entry = inflater.inflate(R.layout.li_dialog_matchdetail_rediff, rediffsContainer, false)
            entry.findViewById<TextView>(R.id.label)?.apply {
                text = String.format("%s ", sdfFull.format(it.date)).capitalize()
            }
            Picasso.get().load(it.image).into(entry.findViewById<ImageView>(R.id.logo))

            rediffsContainer.addView(entry)
        }

        rediffsContainer.visibility = View.VISIBLE
    }

    inner class LoadMatch : AsyncTask<Void, Void, Boolean>() {
        /**
         * Returns whatever loadMatchRef reports; any exception is printed and turned into false.
         */
        override fun doInBackground(vararg params: Void): Boolean? {
            return try {
                val idMatch = UpdateProgram.currentProgram!!.idMatch
                UpdateMatch.loadMatchRef(requireContext().applicationContext, idMatch.toInt())
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

        }

        override fun onPostExecute(res: Boolean?) {
            // The task can finish after the fragment is detached, so the views are left alone in
            // that case.
            if (!isAdded) {
                return
            }

            val today = Date()
            if (res!!) {
                // After a successful load, the button is enabled once the scheduled time has
                // passed and idMatch is not that specific id. A rediffusion overrides this to
                // enabled. For example, a future program that is not a rediffusion stays disabled.
                seeMatch.isEnabled = (
                    UpdateProgram.currentProgram!!.date.time <= today.time &&
                            UpdateProgram.currentProgram!!.idMatch != "123456"
                    )
                if (UpdateProgram.currentProgram!!.isRediff()) {
                    seeMatch.isEnabled = true
                }
            } else {
                seeMatch.isEnabled = false
            }
        }

    }
}
