/*
 * Three-tab learning screen with language class, courseware and video fragments in a ViewPager,
 * kept in step with a RadioGroup. A checked button moves the pager, and a selected page checks its
 * button. As a FragmentActivity rather than a BaseActivity, it supplies its own finish(View) for
 * the layout's back button.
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
import com.cylatia.app.fragment.CoursewareFragment;
import com.cylatia.app.fragment.LanguageClassFragment;
import com.cylatia.app.fragment.VideoFragment;

import java.util.ArrayList;

/**
 * 学德语：语言班、课件、视频三页
 */
public class LearnGermanActivity extends FragmentActivity {

	private RadioGroup tabRg;
	private ViewPager mPager;
	private RadioButton language_class_rb, courseware_rb, video_rb;
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_german);
		tabRg = (RadioGroup) findViewById(R.id.learn_german_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_learn_german);
		language_class_rb = (RadioButton) findViewById(R.id.language_class_rb);
		courseware_rb = (RadioButton) findViewById(R.id.courseware_rb);
		video_rb = (RadioButton) findViewById(R.id.video_rb);
		fragmentsList = new ArrayList<Fragment>();
		// List order fixes the indices used below: 0 is language class, 1 is courseware and 2 is
		// video.
		fragmentsList.add(new LanguageClassFragment());
		fragmentsList.add(new CoursewareFragment());
		fragmentsList.add(new VideoFragment());
		mPager.setAdapter(new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		// No page is more than 2 away from another, so a limit of 3 keeps all three pages alive
		// while the screen is open.
		mPager.setOffscreenPageLimit(3);
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Unlisted ids match no case and leave the pager where it is.
				switch (checkedId) {
				case R.id.language_class_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.courseware_rb:
					mPager.setCurrentItem(1);
					break;
				case R.id.video_rb:
					mPager.setCurrentItem(2);
					break;
				}
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					// setChecked triggers onCheckedChanged, which sets the page already shown, so
					// the round trip stops there.
					language_class_rb.setChecked(true);
				} else if (position == 1) {
					courseware_rb.setChecked(true);
				} else if (position == 2) {
					video_rb.setChecked(true);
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
