/*
 * Serves a pager with one program-list fragment per day string. All fragments are created up front
 * in the constructor and kept in order. The same page value is handed to every fragment. Each tab
 * title comes from its fragment's getTitle. The behaviour flag lets only the visible fragment
 * reach the resumed state.
 */
package com.brivaren.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivaren.ui.fragments.FragmentListProgram;

import java.util.ArrayList;
import java.util.List;

public class ProgramFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * The pages of this adapter alone.
	 */
	private List<FragmentListProgram> listFragments;

	public ProgramFragmentAdapter(FragmentManager fm, List<String> listDays,
			Integer page) {
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		listFragments = new ArrayList<>();
		for (String s : listDays) {
			FragmentListProgram currentFragment = FragmentListProgram
					.newInstance(s, page);
			listFragments.add(currentFragment);// création d'un fragment
			// pour chaque élément de la liste
		}
	}

	@Override
	public Fragment getItem(int position) {
		return listFragments.get(position);
	}

	@Override
	public int getCount() {
		return listFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return listFragments.get(position).getTitle();
	}
}
