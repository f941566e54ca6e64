/*
 * Pages come straight from the supplied list. getItem returns the entry at the page index without
 * creating anything, and getCount is the list size, so the list must be non-null and hold one
 * fragment per page.
 */
package com.cylatia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** 分类页签的 ViewPager 适配器, 每页一个 Fragment */
public class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public CategoryFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
