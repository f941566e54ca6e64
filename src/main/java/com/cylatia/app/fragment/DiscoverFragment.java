/*
 * Hosts six article tabs in a ViewPager and keeps a RadioGroup of tab buttons in step with it.
 * Checking a button moves the pager, and swiping the pager checks the matching button. The child
 * fragments are created once and handed in list order to CategoryFragmentPagerAdapter, so a
 * fragment's index in fragmentsList is the page number both listeners use. A search button opens
 * SearchActivity.
 */
package com.cylatia.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylatia.app.R;
import com.cylatia.app.SearchActivity;
import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;

import java.util.ArrayList;

public class DiscoverFragment extends Fragment {
	
	private Context mContext;
	private RadioGroup tabRg;
	private ViewPager mPager;
	private RadioButton discover_all_rb,discover_activity_rb,discover_ranking_rb,
	discover_study_rb,discover_news_rb,discover_life_rb;
	private ImageButton search_ib;
	
	/**
	 * The order of this list fixes page indices 0 to 5, and it must match the case values in the
	 * radio listener and the branches in onPageSelected.
	 */
	private ArrayList<Fragment> fragmentsList;
	private Fragment discoverAllFragment;
	private Fragment discoverActivityFragment;
	private Fragment discoverRankingFragment;
	private Fragment discoverStudyFragment;
	private Fragment discoverNewsFragment;
	private Fragment discoverLifeFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_fragment_layout, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		tabRg = (RadioGroup) view.findViewById(R.id.discover_tab_rg);
		mPager = (ViewPager) view.findViewById(R.id.vPager_discover);
		discover_all_rb = (RadioButton) view.findViewById(R.id.discover_all_rb);
		discover_activity_rb = (RadioButton) view.findViewById(R.id.discover_activity_rb);
		discover_ranking_rb = (RadioButton) view.findViewById(R.id.discover_ranking_rb);
		discover_study_rb = (RadioButton) view.findViewById(R.id.discover_study_rb);
		discover_news_rb = (RadioButton) view.findViewById(R.id.discover_news_rb);
		discover_life_rb = (RadioButton) view.findViewById(R.id.discover_life_rb);
		search_ib = (ImageButton) view.findViewById(R.id.search_ib);
		
		fragmentsList = new ArrayList<Fragment>();
		
		// The tab fragments are made fresh each time this view is built; each one then loads its
		// own articles in its own onCreateView.
		discoverAllFragment = new DiscoverAllFragment();
		discoverActivityFragment = new DiscoverActivityFragment();
		discoverRankingFragment = new DiscoverRankingFragment();
		discoverStudyFragment = new DiscoverStudyFragment();
		discoverNewsFragment = new DiscoverNewsFragment();
		discoverLifeFragment = new DiscoverLifeFragment();
		
		fragmentsList.add(discoverAllFragment);
		fragmentsList.add(discoverActivityFragment);
		fragmentsList.add(discoverRankingFragment);
		fragmentsList.add(discoverStudyFragment);
		fragmentsList.add(discoverNewsFragment);
		fragmentsList.add(discoverLifeFragment);
		
		// The cast needs the host to be a FragmentActivity, and the adapter works through that
		// activity's support fragment manager.
		mPager.setAdapter(new CategoryFragmentPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With six pages, a limit of 6 covers every other page from any position. Each tab's view
		// therefore stays alive once built, and its first load is not repeated when the user
		// swipes back to it.
		mPager.setOffscreenPageLimit(6);
		
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button id to its page; any other id leaves the pager where it is.
				switch (checkedId) {
				case R.id.discover_all_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.discover_activity_rb:
					mPager.setCurrentItem(1);
					break;
				case R.id.discover_ranking_rb:
					mPager.setCurrentItem(2);
					break;
				case R.id.discover_study_rb:
					mPager.setCurrentItem(3);
					break;
				case R.id.discover_news_rb:
					mPager.setCurrentItem(4);
					break;
				case R.id.discover_life_rb:
					mPager.setCurrentItem(5);
					break;
				}
			}
		});
		
		// mPager的事件监听
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// This reverses the switch above. Checking a button fires onCheckedChanged, which
				// then asks the pager for the page it is already on.
				if (arg0 == 0) {
					discover_all_rb.setChecked(true);
				} else if (arg0 == 1) {
					discover_activity_rb.setChecked(true);
				} else if (arg0 == 2) {
					discover_ranking_rb.setChecked(true);
				} else if (arg0 == 3) {
					discover_study_rb.setChecked(true);
				} else if (arg0 == 4) {
					discover_news_rb.setChecked(true);
				} else if (arg0 == 5) {
					discover_life_rb.setChecked(true);
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		search_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search starts as its own activity with no extras.
				Intent intent=new Intent(mContext,SearchActivity.class);
				startActivity(intent);
			}
		});
	}
}
