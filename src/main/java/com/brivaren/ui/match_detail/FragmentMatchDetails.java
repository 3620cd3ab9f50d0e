/*
 * Shows one match: a header with the two clubs, the score, the match clock and the logos, above a
 * list of incidents. The match number comes from the fragment arguments set by newInstance, while
 * the header reads the shared static UpdateMatch.currentMatch on every build. Once the activity
 * exists, the header is wrapped and attached to the list, an empty adapter is set, and two
 * background tasks start: one fills the adapter with incidents, the other reloads the match and
 * rebuilds the header on success. The refresh menu item starts the same pair again.
 * onActivityCreated relies on onViewCreated having stored the list view first.
 */
package com.brivaren.ui.match_detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaren.Extras;
import com.brivaren.R;
import com.brivaren.lib.IntentFactory;
import com.brivaren.lib.model.Incident;
import com.brivaren.lib.utils.AsyncTaskNetwork;
import com.brivaren.service.UpdateMatch;
import com.brivaren.ui.adapters.MatchDetailsListAdapter;
import com.brivaren.ui.fragments.MyContentFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FragmentMatchDetails extends MyContentFragment {

    private MatchDetailsListAdapter matchDetailsListAdapter;
    private RelativeLayout mCustomHeaders;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Stays 0 when the arguments or the key are missing, and is the key passed to both background
     * loads.
     */
    private Integer matchRef = 0;

    /**
     * The match number goes into the arguments Bundle, which the framework restores when it
     * recreates the fragment, so onCreate reads it back from there.
     */
    public static FragmentMatchDetails newInstance(int matchRef) {
        FragmentMatchDetails fragment = new FragmentMatchDetails();
        Bundle args = new Bundle();
        args.putInt(Extras.MATCH_ID, matchRef);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            matchRef = args.getInt(Extras.MATCH_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's root view is the ListView itself, so this cast breaks if that root changes.
        listView = (ListView) view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (UpdateMatch.currentMatch == null) {
            requireActivity().finish();
        }

        // A match whose ref is null also opens the main screen, yet the code below still builds
        // its header and starts both loads.
        if ((UpdateMatch.currentMatch == null) || (UpdateMatch.currentMatch.getRef() == null)){
            startActivity(IntentFactory.INSTANCE.getMainIntent(requireActivity()));
        }

        // Without a current match there is no header to build
        if (UpdateMatch.currentMatch == null) {
            return;
        }

        // A stable wrapper stays registered as the list header, so setHeader can swap its content
        // later without re-adding a header view.
        mCustomHeaders = new RelativeLayout(this.getActivity());
        setHeader();
        // The header is added before setAdapter because older platform versions require that
        // order, and false makes it unselectable.
        listView.addHeaderView(mCustomHeaders, null, false);

        // The adapter starts with a null list, which GetDataTaskIncident replaces with loaded
        // incidents.
        matchDetailsListAdapter = new MatchDetailsListAdapter(requireActivity(), null);
        listView.setAdapter(matchDetailsListAdapter);

        // Both tasks run independently, so either may finish first.
        new GetDataTaskIncident().execute();
        new LoadMatch().execute();
    }

    private void setHeader() {
        ViewGroup headerContainer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.header_matchdetails, listView, false);
        TextView clubHome = headerContainer.findViewById(R.id.item_clubHome);
        TextView clubVisiteur = headerContainer.findViewById(R.id.item_clubAway);
        clubHome.setText(UpdateMatch.currentMatch.getClubDomicile());
        clubVisiteur.setText(UpdateMatch.currentMatch.getClubExterieur());

        // Only the home goal count is tested for null; for example, 2 and 1 show as "2 - 1".
        if (UpdateMatch.currentMatch.getNbButClubDomicile() != null) {
            TextView score = headerContainer.findViewById(R.id.item_score);
            score.setText(UpdateMatch.currentMatch.getNbButClubDomicile() + " - " + UpdateMatch.currentMatch.getNbButClubExterieur());
        } else {
            TextView score = headerContainer.findViewById(R.id.item_score);
            score.setText(" - ");
        }

        ImageView logoHomeTeam = headerContainer.findViewById(R.id.logo_clubHome);
        ImageView logoAwayTeam = headerContainer.findViewById(R.id.logo_clubAway);

        // Any minutes value other than the four listed codes counts as a running clock, so "67"
        // shows as "67'". HT, Finished and Postponed get French labels, and null or NSY leave the
        // text the layout defines.
        if (UpdateMatch.currentMatch.getMinutes() != null && !UpdateMatch.currentMatch.getMinutes().equals("NSY") && !UpdateMatch.currentMatch.getMinutes().equals("HT") && !UpdateMatch.currentMatch.getMinutes().equals("Finished") && !UpdateMatch.currentMatch.getMinutes().equals("Postponed")) {
            TextView timer = headerContainer.findViewById(R.id.minutes);

            timer.setText(UpdateMatch.currentMatch.getMinutes() + "'");
        } else if (UpdateMatch.currentMatch.getMinutes() != null && UpdateMatch.currentMatch.getMinutes().equals("HT")) {
            TextView timer = headerContainer.findViewById(R.id.minutes);

            timer.setText("Mi-temps");
        } else if (UpdateMatch.currentMatch.getMinutes() != null && UpdateMatch.currentMatch.getMinutes().equals("Finished")) {
            TextView timer = headerContainer.findViewById(R.id.minutes);

            timer.setText("Terminé");
        } else if (UpdateMatch.currentMatch.getMinutes() != null && UpdateMatch.currentMatch.getMinutes().equals("Postponed")) {
            TextView timer = headerContainer.findViewById(R.id.minutes);

            timer.setText("Reporté");
        }

        // Import des logos des équipes
        Picasso.get().load("http://images.example/images/clubs/120x120/" + UpdateMatch.currentMatch.getHomeTeamID() + ".png").into(logoHomeTeam);
        Picasso.get().load("http://images.example/images/clubs/120x120/" + UpdateMatch.currentMatch.getAwayTeamID() + ".png").into(logoAwayTeam);

        // Clearing first keeps a single header inside the wrapper when LoadMatch triggers another
        // build.
        mCustomHeaders.removeAllViews();
        // Add header view to the RelativeLayout
        mCustomHeaders.addView(headerContainer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // A refresh starts new tasks even while earlier ones are still running.
        if (itemID == R.id.menu_refresh) {
            new GetDataTaskIncident().execute();
            new LoadMatch().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateView() {
    }

    private class GetDataTaskIncident extends AsyncTaskNetwork<Void, Void, Boolean> {

        private List<Incident> list;

        @Override
        protected void onPreExecute() {
            // Marks the fragment as synchronizing until onPostExecute clears the flag, whatever
            // the outcome.
            setSynchronizing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            try {
                // If this throws, list stays null, and the adapter is still handed that null list
                // below.
                list = UpdateMatch.loadIncidents(requireContext().getApplicationContext(), matchRef);
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have been detached during the load, and requireContext would throw
            // once it is no longer added.
            if (!isAdded()) {
                return;
            }
            if (!result) {
                Toast.makeText(requireContext().getApplicationContext(), requireContext().getApplicationContext().getResources().getString(R.string.error_synchronize_calendar), Toast.LENGTH_SHORT).show();
            }
            setSynchronizing(false);
            // The adapter is null when onActivityCreated returned early for lack of a current
            // match.
            if (matchDetailsListAdapter != null) {
                matchDetailsListAdapter.updateList(list);
            }
        }

    }

    class LoadMatch extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The boolean from loadMatchRef alone decides whether the header is rebuilt, and
                // an exception counts as false.
                return UpdateMatch.loadMatchRef(requireContext().getApplicationContext(), matchRef);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!isAdded()) {
                return;
            }
            // On failure the header keeps its previous content, with no message shown.
            if (result) {
                setHeader();
            }
        }
    }
}
