/*
 * Shows a platform date picker preset to a timestamp and passes the chosen date on to the target
 * fragment. newInstance stores the time in the arguments, and onCreate copies it to timestampMs.
 * onCreateDialog splits it into year, month and day for the dialog, and onDateSet forwards the
 * choice before dismissing.
 */
package com.brivaren.ui

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerDialogFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    companion object {
        @JvmStatic
        fun newInstance(timestampMs: Long = System.currentTimeMillis()): DatePickerDialogFragment {
            val fragment = DatePickerDialogFragment()
            val bundle = Bundle()
            bundle.putLong("timestampMs", timestampMs)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 without arguments, so the dialog opens on the epoch instant in the local time zone.
     */
    private var timestampMs: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            timestampMs = getLong("timestampMs", 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar: Calendar = Calendar.getInstance().apply {
            timeInMillis = timestampMs
        }

        val year = calendar[Calendar.YEAR]
        // Calendar months count from 0, the same range DatePickerDialog takes, so no shift is
        // needed.
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        return DatePickerDialog(requireContext(), this, year, month, day)
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Forward the chosen date to the target fragment, if it listens for it
        val fragment = targetFragment
        fragment?.apply {
            if (this is DatePickerDialog.OnDateSetListener) {
                onDateSet(view, year, month, dayOfMonth)
            }
        }
        dismiss()
    }
}
