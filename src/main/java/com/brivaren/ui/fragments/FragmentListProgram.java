/*
 * Shows one day's TV program list, built from the list that UpdateProgram holds for that day and
 * the match type, both taken from the fragment arguments. The adapter is created lazily in
 * onResume and kept across resumes. The preference listener drops it when the women-matches
 * preference changes, so the next onResume rebuilds it with the current filtering. The listener is
 * registered in onActivityCreated and unregistered in onDestroyView. Tapping a row makes that
 * Program current in UpdateProgram and opens the match detail dialog.
 */
package com.brivaren.ui.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import com.brivaren.Extras;
import com.brivaren.R;
import com.brivaren.lib.model.Program;
import com.brivaren.service.UpdateProgram;
import com.brivaren.ui.adapters.ProgramListAdapter;
import com.brivaren.ui.match_detail.MatchDetailsDialogFragment;

public class FragmentListProgram extends ListFragment {

	private ProgramListAdapter programListAdapter;
	private String day;
	private Integer type;

	/**
	 * The values go both into the arguments Bundle and into the fields; onCreate reads them back
	 * from the arguments, so they survive when the system recreates the fragment.
	 */
	public static FragmentListProgram newInstance(String day,Integer type) {
		FragmentListProgram newFragment = new FragmentListProgram();
		Bundle b = new Bundle();
		b.putString("day", day);
		b.putInt(Extras.MATCH_TYPE, type);
		newFragment.setArguments(b);
		newFragment.day = day;
		newFragment.type = type;
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the type falls back to 0 and the day to "", which getList then uses as
		// the lookup key.
		type = getArguments() != null ? getArguments().getInt(Extras.MATCH_TYPE) : 0;
		day = getArguments() != null ? getArguments().getString("day") :  "";
	}

	@Override
	public void onResume() {
		try {
			// The adapter is built only once per instance; the preference listener resets it to
			// null to force a rebuild here.
			if (programListAdapter == null) {
				if (type == null)
					type = 0;
				programListAdapter = new ProgramListAdapter(getActivity(),
						UpdateProgram.INSTANCE.getList(requireContext().getApplicationContext(), day),type,false);
				setListAdapter(programListAdapter);
				getListView().setFooterDividersEnabled(false);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(
				onSharedPreferenceChangeListener);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	public String getTitle() {
		return day;
	}

	@Override
	public void onDestroyView() {
		PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(
				onSharedPreferenceChangeListener);
		super.onDestroyView();
	}

	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!isAdded()) {
				return;
			} else {
				if (key.equals(getString(R.string.prefs_key_women_matchs))) {
					// Nulling only takes effect on the next onResume; until then the list on
					// screen still shows the old adapter's rows.
					programListAdapter = null;
				}
			}

		}
	};



	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Program p = (Program) l.getAdapter().getItem(position);
		// The current program must be set before the dialog opens, because the dialog reads it
		// from UpdateProgram; showNow commits the transaction synchronously.
		UpdateProgram.INSTANCE.setCurrentProgram(p);
		MatchDetailsDialogFragment.Companion.newInstance().showNow(
				requireActivity().getSupportFragmentManager(),
				"dialog");
		super.onListItemClick(l, v, position, id);
	}

}
