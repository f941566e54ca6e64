/*
 * Hosts five search fragments in a ViewPager, with a radio-button tab strip kept in step in both
 * directions. Checking a tab moves the pager to the matching page. Landing on a page checks its
 * tab and reruns that page's search with the trimmed text of the shared search box. The search
 * button sends the key to the fragment at currentPage, which onPageSelected keeps up to date.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.fragment.SearchApsFragment;
import com.cylatia.app.fragment.SearchDiscoverFragment;
import com.cylatia.app.fragment.SearchMajorFragment;
import com.cylatia.app.fragment.SearchSchoolFragment;
import com.cylatia.app.fragment.SearchServiceFragment;

import java.util.ArrayList;

public class SearchActivity extends FragmentActivity {
	private RadioGroup tabRg;
	private EditText search_et;
	private ViewPager mPager;
	private RadioButton search_one_rb,search_two_rb, search_three_rb,search_four_rb,search_five_rb;
	/**
	 * Order matters: indexes 0 to 4 must line up with the five tabs and with the casts in
	 * onPageSelected and search.
	 */
	private ArrayList<Fragment> fragmentsList;
	private Fragment oneFragment,twoFragment,threeFragment,fourFragment,fiveFragment;
	/**
	 * Index of the page shown; it stays 0 until the first onPageSelected, which matches the
	 * initial setCurrentItem(0).
	 */
	private int currentPage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_search);
		
		tabRg=(RadioGroup)findViewById(R.id.search_tab_rg);
		mPager=(ViewPager)findViewById(R.id.vPager_search);
		search_one_rb=(RadioButton)findViewById(R.id.search_one_rb);
		search_two_rb=(RadioButton)findViewById(R.id.search_two_rb);
		search_three_rb=(RadioButton)findViewById(R.id.search_three_rb);
		search_four_rb=(RadioButton)findViewById(R.id.search_four_rb);
		search_five_rb=(RadioButton)findViewById(R.id.search_five_rb);

		
		fragmentsList = new ArrayList<Fragment>();
		oneFragment = new SearchSchoolFragment();
		twoFragment = new SearchMajorFragment();
		threeFragment = new SearchApsFragment();
		fourFragment=new SearchDiscoverFragment();
		fiveFragment=new SearchServiceFragment();
		
		fragmentsList.add(oneFragment);
		fragmentsList.add(twoFragment);
		fragmentsList.add(threeFragment);
		fragmentsList.add(fourFragment);
		fragmentsList.add(fiveFragment);
		
		search_et=(EditText)findViewById(R.id.search_et);
	
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With a limit of 5, every other page is within range of whichever page is shown, so none
		// of the five pages is released while off screen.
		mPager.setOffscreenPageLimit(5);
		// The two listeners drive each other: a tab check moves the pager, and a page change
		// checks the tab.
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.search_one_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.search_two_rb:
					mPager.setCurrentItem(1);
					break;
				case R.id.search_three_rb:
					mPager.setCurrentItem(2);
					break;
				case R.id.search_four_rb:
					mPager.setCurrentItem(3);
					break;
				case R.id.search_five_rb:
					mPager.setCurrentItem(4);
					break;
				default:
					break;
				}
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				// A page change searches even when the key is empty, passing an empty string,
				// whereas search(View) rejects an empty key.
				currentPage=position;
				if (position == 0) {
					search_one_rb.setChecked(true);						
					String key=search_et.getText().toString().trim();							
					((SearchSchoolFragment) oneFragment).search(key);						
				} else if (position == 1) {
					search_two_rb.setChecked(true);
					String key=search_et.getText().toString().trim();	
					((SearchMajorFragment) twoFragment).search(key);						
				} else if (position == 2) {
					search_three_rb.setChecked(true);	
					String key=search_et.getText().toString().trim();													
					((SearchApsFragment) threeFragment).search(key);									
				}else if (position == 3) {
					search_four_rb.setChecked(true);
					String key=search_et.getText().toString().trim();	
					((SearchDiscoverFragment) fourFragment).search(key);								
				}else if (position == 4) {
					search_five_rb.setChecked(true);
					String key=search_et.getText().toString().trim();	
					((SearchServiceFragment) fiveFragment).search(key);									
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
	 * Search button handler: a key that is empty or only whitespace after trimming gets a toast
	 * instead of a search.
	 */
	public void search(View view){
		String key=search_et.getText().toString().trim();	
		if(key.length()>0){
			// currentPage values 0 to 4 pick the fragment; any other value does nothing.
			if(currentPage==0){
				((SearchSchoolFragment) oneFragment).search(key);
			}else if(currentPage==1){
				((SearchMajorFragment) twoFragment).search(key);
			}else if(currentPage==2){
				((SearchApsFragment) threeFragment).search(key);
			}else if(currentPage==3){
				((SearchDiscoverFragment) fourFragment).search(key);
			}else if(currentPage==4){
				((SearchServiceFragment) fiveFragment).search(key);
			}
		}else{
			Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
		}
				
	}
	
	public void finish(View view){
		finish();
	}
	

}
