/*
 * Shows the matches of one selected day, starting from today. The date button, the previous and
 * next buttons and the date picker callback all go through setCurrentDate. It clears the list and
 * starts a GetDataTaskCalendar, which loads UpdateMatch for the date in day/month/year form and
 * pushes the static result list into the adapter. syncInstance holds the latest task so that
 * starting a new one cancels the previous one. Tapping a match stores it in
 * UpdateMatch.currentMatch and opens the detail activity by its reference.
 */
package com.brivaren.ui.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brivaren.R;
import com.brivaren.lib.IntentFactory;
import com.brivaren.lib.model.Match;
import com.brivaren.lib.utils.AsyncTaskNetwork;
import com.brivaren.service.UpdateMatch;
import com.brivaren.ui.DatePickerDialogFragment;
import com.brivaren.ui.adapters.MatchListAdapter;
import com.brivaren.ui.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentMatch extends MyContentFragment implements DatePickerDialog.OnDateSetListener {

	private Button tvDate;

	private Date currentDate;
	private MatchListAdapter matchListAdapter;
	public ListView listMatch;
	/**
	 * The first format is only for the date button (day, short month name, year); the second,
	 * numeric day/month/year, is the key passed to UpdateMatch.loadMatch.
	 */
	private SimpleDateFormat sdfDateDiplay = new SimpleDateFormat("dd MMM yyyy");
	private SimpleDateFormat sdfDay = new SimpleDateFormat("dd/MM/yyyy");
	private MenuItem refreshButton;
	private GetDataTaskCalendar syncInstance;

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the matches for the date currently selected, not for today.
		new GetDataTaskCalendar().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_match, null);
		ImageButton match_next = v.findViewById(R.id.match_next);
		ImageButton match_prev = v.findViewById(R.id.match_prev);
		tvDate = v.findViewById(R.id.match_date);
		listMatch = v.findViewById(R.id.list_match);
		matchListAdapter = new MatchListAdapter(requireContext(), null);
		listMatch.setAdapter(matchListAdapter);
		listMatch.setBackgroundColor(Color.TRANSPARENT);
		listMatch.setCacheColorHint(Color.TRANSPARENT);
		// currentDate keeps the current time of day; day steps and the picker change only the
		// calendar day.
		currentDate = new Date();
		tvDate.setText(sdfDateDiplay.format(currentDate));

		tvDate.setOnClickListener(view -> {
            DialogFragment newFragment = DatePickerDialogFragment.newInstance(currentDate.getTime());
            newFragment.setTargetFragment(FragmentMatch.this,0);
            newFragment.show(requireFragmentManager(),"dialog");
	        });

		match_prev.setOnClickListener(view -> {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			// Calendar.add carries over month and year boundaries, so stepping back from the first
			// of a month lands on the last day of the previous month.
			calendar.add(Calendar.DATE, -1);
			setCurrentDate(calendar.getTime());
		});

		match_next.setOnClickListener(view -> {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);
			calendar.add(Calendar.DATE, 1);
			setCurrentDate(calendar.getTime());
		});

		listMatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					UpdateMatch.currentMatch = (Match) matchListAdapter.getItem(position);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				startActivity(IntentFactory.INSTANCE
						.getMatchDetailIntent(requireActivity(), UpdateMatch.currentMatch.getRef()));
				
				
			}
		});

		return v;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            new GetDataTaskCalendar().execute();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setCurrentDate(Date date) {
		this.currentDate = date;
		tvDate.setText(sdfDateDiplay.format(date));
		// The list is emptied at once so the previous day's matches do not stay visible while the
		// new day loads.
		matchListAdapter.updateList(null);
		new GetDataTaskCalendar().execute();
	}

	private class GetDataTaskCalendar extends AsyncTaskNetwork<Void, Void, Boolean> {

		private List<Match> list;

		/**
		 * Cancels the previously recorded task before registering this one, so only the latest
		 * date request is tracked in syncInstance.
		 */
		protected void onPreExecute() {
			((MainActivity) requireActivity()).setRefreshActionItemState(true);
			if (syncInstance != null) {
				syncInstance.cancel(true);
			}
			setSynchronizing(true);
			syncInstance = this;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// currentDate is read when the background work runs, so it uses whatever date is
				// selected at that moment; the result is copied from the static
				// UpdateMatch.listMatch.
				UpdateMatch.loadMatch(requireContext().getApplicationContext(), sdfDay.format(currentDate));
				list = UpdateMatch.listMatch;
			} catch (Exception e) {
				e.printStackTrace();

				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isAdded()) {
				return;
			}
			if (!result)
				Toast.makeText(requireActivity(), getResources().getString(R.string.error_synchronize_calendar),
						Toast.LENGTH_SHORT).show();

			// If loading threw before list was assigned, list is still null and the adapter is
			// updated with null, as in setCurrentDate.
			if (matchListAdapter != null)
				matchListAdapter.updateList(list);
			setSynchronizing(false);
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Starts from now and replaces only year, month and day; the month from DatePicker is
		// zero-based, matching Calendar.MONTH.
		Calendar cl = Calendar.getInstance();
		cl.set(Calendar.YEAR, year);
		cl.set(Calendar.MONTH, month);
		cl.set(Calendar.DAY_OF_MONTH, day);

		setCurrentDate(cl.getTime());
	}

	@Override
	public void updateView() {

	}

}
