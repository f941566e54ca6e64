/*
 * Hosts four fragments in a ViewPager and keeps a RadioGroup tab bar in step with it, so a tab tap
 * turns the pager and a swipe checks the matching tab. The launching Intent's "flag" extra picks
 * the first page: 3 opens the third page, and any other value opens the first. Activity results
 * are forwarded to the fourth fragment. setCurrentItemPage lets outside code turn the pager and
 * refresh the third fragment.
 */
package com.cylatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.fragment.ApsAuditExperienceFragment;
import com.cylatia.app.fragment.ApsIntroduceFragment;
import com.cylatia.app.fragment.ApsMaterialListFragment;
import com.cylatia.app.fragment.ApsMyHelpFragment;

import java.util.ArrayList;

public class ApsActivity extends FragmentActivity {

	private RadioGroup tabRg;
	/**
	 * These references are kept because onActivityResult and setCurrentItemPage call methods on
	 * the fourth and third fragments directly.
	 */
	private Fragment oneFragment, twoFragment, threeFragment, fourFragment;
	private ViewPager mPager;
	private RadioButton aps_one_rb, aps_two_rb, aps_three_rb, aps_four_rb;
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aps);
		tabRg = (RadioGroup)findViewById(R.id.aps_tab_rg);
		mPager = (ViewPager)findViewById(R.id.vPager_aps);
		aps_one_rb = (RadioButton)findViewById(R.id.aps_one_rb);
		aps_two_rb = (RadioButton)findViewById(R.id.aps_two_rb);
		aps_three_rb = (RadioButton)findViewById(R.id.aps_three_rb);
		aps_four_rb = (RadioButton)findViewById(R.id.aps_four_rb);
		fragmentsList = new ArrayList<Fragment>();
		oneFragment = new ApsIntroduceFragment();
		twoFragment = new ApsMaterialListFragment();
		threeFragment = new ApsAuditExperienceFragment();
		fourFragment = new ApsMyHelpFragment();
		// The order of this list sets the page index, 0 to 3, that both listeners below map to the
		// radio buttons.
		fragmentsList.add(oneFragment);
		fragmentsList.add(twoFragment);
		fragmentsList.add(threeFragment);
		fragmentsList.add(fourFragment);

		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		int flag = getIntent().getIntExtra("flag", 0);
		// This tab is checked before the group listener is attached, so checking it only updates
		// the bar and does not fire onCheckedChanged.
		if(flag==3) {
			mPager.setCurrentItem(2);
			aps_three_rb.setChecked(true);
		} else {
			mPager.setCurrentItem(0);
		}
		// With four pages, a limit of 4 keeps all three other pages alive, so the fragment
		// instances held above stay attached while hidden.
		mPager.setOffscreenPageLimit(4);
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.aps_one_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.aps_two_rb:
					mPager.setCurrentItem(1);
					break;
				case R.id.aps_three_rb:
					mPager.setCurrentItem(2);
					break;
				case R.id.aps_four_rb:
					mPager.setCurrentItem(3);
					break;
				}
			}
		});
		// Checking a button that is already checked fires no change, so the two listeners do not
		// call each other in a loop.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					aps_one_rb.setChecked(true);
				} else if (position == 1) {
					aps_two_rb.setChecked(true);
				} else if (position == 2) {
					aps_three_rb.setChecked(true);
				} else if (position == 3) {
					aps_four_rb.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the fourth fragment receives results, whichever fragment started the request.
		fourFragment.onActivityResult(requestCode, resultCode, data);
	}
	public void finish(View view) {
		finish();
	}
	public void setCurrentItemPage(int page) {
		mPager.setCurrentItem(page);
		// Only page 2 triggers a reload, so the third fragment shows fresh data after being
		// selected this way.
		if(page==2) {
			((ApsAuditExperienceFragment)threeFragment).refreshData();
		}
	}
	
	public void search(View view) {
		startActivity(new Intent(ApsActivity.this, SearchActivity.class));
	}
}
