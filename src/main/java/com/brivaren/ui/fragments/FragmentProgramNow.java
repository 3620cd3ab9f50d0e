/*
 * Lists the programs airing now, read from UpdateProgram under the NOW key. When there are none,
 * it hides the list and shows a French message giving the current time and the next match's teams,
 * start time and channel, or a generic message when there is no next match. updateView runs once
 * in onActivityCreated and again whenever the women-matches preference changes. It also runs when
 * MyContentFragment's load and synchronization tasks call it. The preference listener is
 * registered in onActivityCreated and unregistered in onDestroyView.
 */
package com.brivaren.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.brivaren.R;
import com.brivaren.lib.model.Program;
import com.brivaren.service.UpdateProgram;
import com.brivaren.ui.adapters.ProgramListAdapter;
import com.brivaren.ui.match_detail.MatchDetailsDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentProgramNow extends MyContentFragment {

	private ListView list;
	private TextView tvNoMatch;
	/**
	 * Static, so the value is shared by every instance; it defaults to 0 and is passed to each new
	 * adapter.
	 */
	public static int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_spinner, container, false);
		list = v.findViewById(R.id.list);
		tvNoMatch = v.findViewById(R.id.tv_no_match);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(
				onSharedPreferenceChangeListener);
		list.setBackgroundColor(Color.TRANSPARENT);
		list.setCacheColorHint(Color.TRANSPARENT);
		// Same effect as a tap in the day lists, except that show commits the dialog
		// asynchronously.
		list.setOnItemClickListener((parent, view, position, id) -> {
            Program p = (Program) list.getAdapter().getItem(position);
            UpdateProgram.INSTANCE.setCurrentProgram(p);
            MatchDetailsDialogFragment.Companion.newInstance().show(
                    requireActivity().getSupportFragmentManager(),
                    "dialog");
        });
		// This first render uses whatever UpdateProgram holds at this point; it may be empty until
		// the database load finishes and calls updateView again.
		updateView();
	}

	@Override
	public void updateView() {
		// Uses the key NOW with the same lookup as the day lists.
		List<Program> programsNow = UpdateProgram.INSTANCE.getList(requireContext().getApplicationContext(), UpdateProgram.NOW);
		if (programsNow == null || programsNow.isEmpty()) {
			tvNoMatch.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			Program program = UpdateProgram.INSTANCE.nextMatch();
			if (program != null) {
				// The pattern prints hours and minutes around a literal h, so 20:45 becomes
				// "20h45".
				SimpleDateFormat sdf = new SimpleDateFormat("HH'h'mm", Locale.FRANCE);
				Date today = new Date();
				String message = "Il est " + sdf.format(today) + ", aucun match n'est retransmis en ce moment. Le prochain match (" + program.getHome() + " - " + program.getAway() + ") est diffusé à " + sdf.format(program.getDate()) + " sur " + program.getTv()
						+ ".";

				tvNoMatch.setText(message);
			} else
				tvNoMatch.setText("aucun match n'est retransmis en ce moment.");
		} else {
			tvNoMatch.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			// A new adapter is built on each call, so the list reflects the latest NOW data and
			// type.
			ProgramListAdapter adapter = new ProgramListAdapter(requireActivity(), programsNow,type,false);
			list.setAdapter(adapter);
		}
	}

	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = (sharedPreferences, key) -> {
        // This runs only while registered, from onActivityCreated until onDestroyView, so it never
        // touches the list after the view is gone.
        if (key.equals(getString(R.string.prefs_key_women_matchs))) {
            updateView();
        }
    };

	@Override
	public void onDestroyView() {
		PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(
				onSharedPreferenceChangeListener);
		super.onDestroyView();
	}
}
