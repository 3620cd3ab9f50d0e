/*
 * Base for the content screens: it declares updateView and provides two background tasks around
 * UpdateProgram. GetProgramInDB loads programs from the local database, refreshes the view and,
 * when needSynchronization says so, starts SynchronizeProgram. SynchronizeProgram refreshes the
 * view, runs the synchronization in the background, shows an error toast on failure and refreshes
 * again. loadContent starts a synchronization directly.
 */
package com.brivaren.ui.fragments;

import android.os.Bundle;
import android.widget.Toast;

import com.brivaren.lib.utils.AsyncTaskNetwork;
import com.brivaren.service.UpdateProgram;
import com.brivaren.ui.base.BaseFragment;

public abstract class MyContentFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu is off by default; subclasses that need one, like FragmentProgram, turn
		// it back on after calling super.
		setHasOptionsMenu(false);
	}

	public class GetProgramInDB extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				UpdateProgram.INSTANCE.getFromDatabase(requireContext().getApplicationContext());
				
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
			// updateView runs even when the database load failed, so the screen shows whatever
			// UpdateProgram already holds.
			updateView();
			setSynchronizing(false);
			if (UpdateProgram.INSTANCE.needSynchronization(requireContext().getApplicationContext())) {
				new SynchronizeProgram().execute();
			}

		}

		@Override
		protected void onPreExecute() {

		}
	}

	public class SynchronizeProgram extends AsyncTaskNetwork<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The view is refreshed before the sync starts, so cached data stays visible while the
			// synchronizing state is shown.
			updateView();
			setSynchronizing(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				UpdateProgram.INSTANCE.synchronization(requireContext().getApplicationContext());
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
			// Failure only shows a toast; the view is still refreshed and the synchronizing state
			// cleared.
			if (!result) {
				Toast.makeText(requireContext().getApplicationContext(), "Erreur de synchronisation", Toast.LENGTH_SHORT).show();
			}

			updateView();
			setSynchronizing(false);
		}

	}

	@Override
	public void loadContent() {
		new SynchronizeProgram().execute();
	}
	public abstract void updateView();

}
