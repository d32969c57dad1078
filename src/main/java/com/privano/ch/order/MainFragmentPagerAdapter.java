package com.privano.ch.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.privano.ch.BaseFragment;

import java.util.ArrayList;

/**
 * Pages of the booking wizard. It shows the caller's own list, so the caller changes the list and
 * then calls update() (or notifyDataSetChanged()). A step replaces the fragments after it with new
 * ones at the same positions: a page whose fragment has left the list is dropped and rebuilt from
 * the list, the others stay where the list has them.
 */
public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<BaseFragment> fragments;

	public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int position = fragments.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	public void update() {
		notifyDataSetChanged();
	}
}
