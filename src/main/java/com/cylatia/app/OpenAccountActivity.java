/*
 * Shows five pages of account-opening information in a ViewPager, with a radio group of five tabs.
 * Checking a tab selects the page with the same index. Selecting a page by swiping checks its tab,
 * so the two stay in step, and no other state is kept.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.fragment.OpContactFragment;
import com.cylatia.app.fragment.OpCounterFeeFragment;
import com.cylatia.app.fragment.OpMaterialFragment;
import com.cylatia.app.fragment.OpNoticeFragment;
import com.cylatia.app.fragment.OpRemittanceMethodFragment;

import java.util.ArrayList;

public class OpenAccountActivity extends FragmentActivity {
	
	private ViewPager mPager;
	
	private ArrayList<Fragment> fragmentsList;
	
	private RadioGroup tabRg;
	
	/**
	 * One tab per field, in page order, so onPageSelected can check the tab for the new position.
	 */
	private RadioButton oa_one_rb;
	private RadioButton oa_two_rb;
	private RadioButton oa_three_rb;
	private RadioButton oa_four_rb;
	private RadioButton oa_five_rb;
	
	private Fragment oneFragment;
	private Fragment twoFragment;
	private Fragment threeFragment;
	private Fragment fourFragment;
	private Fragment fiveFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_account);
		
		tabRg = (RadioGroup) findViewById(R.id.oa_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_oa);
		
		oa_one_rb = (RadioButton) findViewById(R.id.oa_one_rb);
		oa_two_rb = (RadioButton) findViewById(R.id.oa_two_rb);
		oa_three_rb = (RadioButton) findViewById(R.id.oa_three_rb);
		oa_four_rb = (RadioButton) findViewById(R.id.oa_four_rb);
		oa_five_rb = (RadioButton) findViewById(R.id.oa_five_rb);
		
		// Fragments are added in tab order, so position i in this list is the page shown for the
		// i-th tab.
		fragmentsList = new ArrayList<Fragment>();
		
		oneFragment = new OpMaterialFragment();
		twoFragment = new OpCounterFeeFragment();
		threeFragment = new OpRemittanceMethodFragment();
		fourFragment = new OpNoticeFragment();
		fiveFragment = new OpContactFragment();
		
		fragmentsList.add(oneFragment);
        fragmentsList.add(twoFragment);
        fragmentsList.add(threeFragment);
        fragmentsList.add(fourFragment);
        fragmentsList.add(fiveFragment);
        
        mPager.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // Five pages with a limit of five keeps all of them alive, so switching tabs does not
        // rebuild a page.
        mPager.setOffscreenPageLimit(5);
        
        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// When a swipe checks a tab, this handler asks for the page already shown. That
				// leaves the pager where it is, so the listeners settle after one round.
				switch(checkedId){
				case R.id.oa_one_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.oa_two_rb:
					mPager.setCurrentItem(1);
					break;
				case R.id.oa_three_rb:
					mPager.setCurrentItem(2);
					break;
				case R.id.oa_four_rb:
					mPager.setCurrentItem(3);
					break;
				case R.id.oa_five_rb:
					mPager.setCurrentItem(4);
					break;
				}
			}
		});
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions outside 0 to 4 match no branch and leave the tabs unchanged.
				if(position == 0){
					oa_one_rb.setChecked(true);
				}else if(position == 1){
					oa_two_rb.setChecked(true);
				}else if(position == 2){
					oa_three_rb.setChecked(true);
				}else if(position == 3){
					oa_four_rb.setChecked(true);
				}else if(position == 4){
					oa_five_rb.setChecked(true);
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
	
	/**
	 * Overload that takes a View so a click handler can close the activity.
	 */
	public void finish (View view) {
		finish();
	}
}
