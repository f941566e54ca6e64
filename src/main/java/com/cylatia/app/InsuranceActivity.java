/*
 * Two-tab insurance screen in which a ViewPager holds two InsuranceFragment pages and a RadioGroup
 * mirrors them. Checking a button moves the pager, and selecting a page checks its button, so the
 * two stay in step both ways. It extends FragmentActivity rather than BaseActivity, so it defines
 * its own finish(View).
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
import com.cylatia.app.fragment.InsuranceFragment;

import java.util.ArrayList;

/**
 * 保险：两页保险说明，各自从 /abroad/text/ 取（类型 5、6）
 */
public class InsuranceActivity extends FragmentActivity {

	private RadioGroup tabRg;
	private RadioButton one_rb, two_rb;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		tabRg = (RadioGroup) findViewById(R.id.insurance_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_insurance);
		one_rb = (RadioButton) findViewById(R.id.insurance_one_rb);
		two_rb = (RadioButton) findViewById(R.id.insurance_two_rb);
		fragmentsList = new ArrayList<Fragment>();
		// List order fixes the page indices used by both listeners: index 0 is type 5 and index 1
		// is type 6.
		fragmentsList.add(InsuranceFragment.newInstance(5));
		fragmentsList.add(InsuranceFragment.newInstance(6));
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// With a limit of 2, neither page is destroyed when the user switches tabs.
		mPager.setOffscreenPageLimit(2);
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.insurance_one_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.insurance_two_rb:
					mPager.setCurrentItem(1);
					break;
				}
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// setChecked fires onCheckedChanged, which sets the page that is already
					// shown, so the two listeners do not keep calling each other.
					one_rb.setChecked(true);
				} else if (position == 1) {
					two_rb.setChecked(true);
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
	 * Target of the layout's android:onClick back button.
	 */
	public void finish(View view) {
		finish();
	}
}
