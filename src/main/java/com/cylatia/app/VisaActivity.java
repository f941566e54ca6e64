/*
 * Shows two fragment pages in a ViewPager and keeps a two-button RadioGroup in step with them.
 * Checking a button moves the pager to the matching page, and swiping to a page checks the
 * matching button. The back button closes the activity.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.fragment.VisaGermanyClassFragment;
import com.cylatia.app.fragment.VisaStudyAbroadFragment;

import java.util.ArrayList;

public class VisaActivity extends FragmentActivity implements View.OnClickListener {
	
	private ImageButton back_ib;
	private RadioGroup tabRg;	
	private RadioButton one_rb;
	private RadioButton two_rb;
	private ViewPager mPager; // 页卡内容

	private Fragment oneFragment,twoFragment; 
	private ArrayList<Fragment> fragmentsList;// Tab页面列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visa);	

		back_ib = (ImageButton) findViewById(R.id.back_ib);	
		back_ib.setOnClickListener(this);
		tabRg = (RadioGroup) findViewById(R.id.visa_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_visa);
		one_rb = (RadioButton) findViewById(R.id.visa_one_rb);
		two_rb = (RadioButton) findViewById(R.id.visa_two_rb);
		fragmentsList = new ArrayList<Fragment>();
		oneFragment = new VisaStudyAbroadFragment();
		twoFragment = new VisaGermanyClassFragment();
		fragmentsList.add(oneFragment);
		fragmentsList.add(twoFragment);
		// List order sets the page indices: VisaStudyAbroadFragment is page 0 and
		// VisaGermanyClassFragment is page 1, which is what both listeners below rely on.
		mPager.setAdapter(new CategoryFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// A limit of 5 is more than two pages need, so both pages stay created and keep their
		// state while the user swipes between them.
		mPager.setOffscreenPageLimit(5);
		// 监听RadioGroup切换页卡
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// When onPageSelected checks a button, this listener fires again but asks
						// for the page already shown, so the two listeners do not bounce off each
						// other.
						switch (checkedId) {
						case R.id.visa_one_rb:
							mPager.setCurrentItem(0);
							break;
						case R.id.visa_two_rb:
							mPager.setCurrentItem(1);
							break;
						default:
							break;
						}
					}
				});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Only pages 0 and 1 exist, so any other position leaves the buttons alone.
				if (position == 0) {
					one_rb.setChecked(true);
				} else if (position == 1) {
					two_rb.setChecked(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		
		// back_ib is the only view given this listener.
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		}
	}

}
