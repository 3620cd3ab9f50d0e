/*
 * Shows the TV program as one ViewPager tab per day, passing the type from the arguments to each
 * day's list. onActivityCreated starts GetProgramInDB from MyContentFragment; its completion calls
 * updateView, which rebuilds the pager from the days that have programs. The base task then starts
 * a synchronization if one is needed, and that task calls updateView again. An interstitial ad is
 * created or dropped by the AdManager live data and is shown on a page change once it has loaded.
 * With type 10, an empty favorite-channels preference opens the management dialog when the view is
 * created, and the options menu offers the same dialog.
 */
package com.brivaren.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.brivaren.Extras;
import com.brivaren.R;
import com.brivaren.lib.model.Program;
import com.brivaren.lib.utils.AdManager;
import com.brivaren.service.UpdateProgram;
import com.brivaren.ui.adapters.ProgramFragmentAdapter;
import com.brivaren.ui.favorite.channel.FavoriteChannelDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentProgram extends MyContentFragment {

	public int type;
	private ViewPager pager;


    private boolean reSelectToday;

    private InterstitialAd mInterstitialAd;

	public static FragmentProgram newInstance(int type) {
		FragmentProgram f = new FragmentProgram();
		Bundle args = new Bundle();
		args.putInt(Extras.MATCH_TYPE, type);
		f.setArguments(args);
		return f;
	}

    /**
     * reSelectToday starts true so the first updateView jumps to today's tab; onStop sets it back
     * to true.
     */
    public FragmentProgram() {
        type = 0;
        reSelectToday = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null && args.containsKey(Extras.MATCH_TYPE))
            type = args.getInt(Extras.MATCH_TYPE, 0);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_viewpager_base, container, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
		String favs = prefs.getString(
				getString(R.string.prefs_key_fav_channels), "");
		// favs is compared with the preference's own default, so the dialog opens on each view
		// creation while nothing has been saved under that key.
		if (type == 10 && favs.equals("")) {
			showManageFav();
		}
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = view.findViewById(R.id.pager);
		TabLayout tabLayout = view.findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(pager,true);
		// Observing with the view lifecycle owner stops updates after the view is destroyed; a
		// null value changes nothing, true loads a fresh ad, and false discards the current one.
		AdManager.INSTANCE.getLiveData().observe(getViewLifecycleOwner(), ad -> {
            if (ad != null) {
                if (ad) {
                    mInterstitialAd = new InterstitialAd(requireActivity());
                    mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
                    mInterstitialAd.loadAd(AdManager.getAdRequest(requireContext().getApplicationContext()));
                } else {
                    mInterstitialAd = null;
                }
            }
        });
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any tab selection shows the ad as soon as it has loaded, whether from a swipe or
                // from a tab tap.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    new GetProgramInDB().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		reSelectToday = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (type == 10) {
			inflater.inflate(R.menu.menu_fav_channel, menu);
		} else {
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_fav) {
			showManageFav();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showManageFav() {
		FavoriteChannelDialog dialog = FavoriteChannelDialog.newInstance();
		// The dialog targets this fragment with request code 123 so it can send its result back
		// here.
		dialog.setTargetFragment(this,123);
		dialog.show(requireActivity().getSupportFragmentManager(),"dialog");
	}

	@Override
	public void updateView() {
		reSelectToday = true;
		String today = UpdateProgram.INSTANCE.getToday();
		ArrayList<String> days = new ArrayList<>();
		int i = 0;
		int dayNum = 0;
		// Days with a null or empty list get no tab, and i counts only kept days, so dayNum is
		// today's index among the tabs. For example, if the first two days are empty and today is
		// the third, today becomes tab 0. If today has no programs, dayNum stays 0 and the first
		// tab is selected.
		for (String s : UpdateProgram.INSTANCE.getSeventDays()) {
			List<Program> list = UpdateProgram.INSTANCE.getList(requireContext().getApplicationContext(), s);
			if (list != null && !list.isEmpty()) {
				days.add(s);
				if (today.equalsIgnoreCase(s)) {
					dayNum = i;
				}
				i++;
			}
		}

		// A new adapter is set on every call, which replaces the child day fragments with lists
		// built from the current data.
		ProgramFragmentAdapter mAdapter = new ProgramFragmentAdapter(getChildFragmentManager(), days, type);
		pager.setAdapter(mAdapter);
		// reSelectToday was set to true at the start of this method, so each rebuild returns the
		// pager to today's tab without animation.
		if (reSelectToday) {
			pager.setCurrentItem(dayNum, false);
			reSelectToday = false;
		}
	}
}
