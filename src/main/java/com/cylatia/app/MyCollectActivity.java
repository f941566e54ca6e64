/*
 * Shows nine lists of saved items as pages of a ViewPager, with nine radio buttons in a horizontal
 * scroll view acting as tabs. Checking a tab moves the pager and scrolls the tab row. Swiping the
 * pager checks the matching tab, so the two listeners feed each other. One edit label toggles edit
 * mode on the page that currentPage names, by calling notifyEdit on that fragment and flipping the
 * shared isEdit flag.
 */
package com.cylatia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.fragment.CollectApsFragment;
import com.cylatia.app.fragment.CollectCoursewareFragment;
import com.cylatia.app.fragment.CollectDiscoverFragment;
import com.cylatia.app.fragment.CollectExamFragment;
import com.cylatia.app.fragment.CollectLanguageClassFragment;
import com.cylatia.app.fragment.CollectMajorFragment;
import com.cylatia.app.fragment.CollectSchoolFragment;
import com.cylatia.app.fragment.CollectServiceFragment;
import com.cylatia.app.fragment.CollectVideoFragment;

import java.util.ArrayList;

public class MyCollectActivity extends FragmentActivity{
	private ViewPager mPager;
	/**
	 * Holds the nine fragments in tab order. Index i here must match rbs[i], the page index used
	 * by the tab listener, and the currentPage branch that casts to that fragment's class.
	 */
	private ArrayList<Fragment> fragmentsList;
	private RadioGroup tabRg;
	
	private HorizontalScrollView collect_category_sv;
	
	/**
	 * Tab buttons indexed by page and filled in onCreate. Index 0 also serves as the width sample
	 * for scrolling the tab row.
	 */
	private RadioButton[] rbs = new RadioButton[9];
	
	/**
	 * Page the edit label acts on. It is set only in onPageSelected, so it stays 0 until the first
	 * page change.
	 */
	private int currentPage = 0;
	
	/**
	 * Display size in pixels, read once in onCreate. scrollViewChangeMainNewsBg relies on these
	 * values to place the tab row.
	 */
	private int screenWidth, screenHeight;
	
	/**
	 * Typed references kept beside fragmentsList so the edit handler can cast each one to its own
	 * class and call notifyEdit.
	 */
	private Fragment oneFragment;
	private Fragment twoFragment;
	private Fragment threeFragment;
	private Fragment fourFragment;
	private Fragment fiveFragment;
	private Fragment sixFragment;
	private Fragment sevenFragment;
	private Fragment eightFragment;
	private Fragment nineFragment;
	
	private TextView edit_tv;
	
	/**
	 * One flag shared by all nine pages. Changing page ends the edit mode of the page left, which
	 * resets this flag and the label text.
	 */
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		
		WindowManager win= (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = win.getDefaultDisplay().getWidth();
		screenHeight = win.getDefaultDisplay().getHeight();
		
		collect_category_sv = (HorizontalScrollView) findViewById(R.id.collect_category_sv);
		
		rbs[0] = (RadioButton) findViewById(R.id.collect_one_rb);
		rbs[1] = (RadioButton) findViewById(R.id.collect_two_rb);
		rbs[2] = (RadioButton) findViewById(R.id.collect_three_rb);
		rbs[3] = (RadioButton) findViewById(R.id.collect_four_rb);
		rbs[4] = (RadioButton) findViewById(R.id.collect_five_rb);
		rbs[5] = (RadioButton) findViewById(R.id.collect_six_rb);
		rbs[6] = (RadioButton) findViewById(R.id.collect_seven_rb);
		rbs[7] = (RadioButton) findViewById(R.id.collect_eight_rb);
		rbs[8] = (RadioButton) findViewById(R.id.collect_nine_rb);
		
		tabRg = (RadioGroup) findViewById(R.id.collect_tab_rg);
		mPager = (ViewPager) findViewById(R.id.vPager_collect);
		fragmentsList = new ArrayList<Fragment>();
		
		oneFragment = new CollectSchoolFragment();
		twoFragment = new CollectMajorFragment();
		threeFragment = new CollectLanguageClassFragment();
		fourFragment = new CollectCoursewareFragment();
		fiveFragment = new CollectVideoFragment();
		sixFragment = new CollectApsFragment();
		sevenFragment = new CollectDiscoverFragment();
		eightFragment = new CollectExamFragment();
		nineFragment = new CollectServiceFragment();
        
        fragmentsList.add(oneFragment);
        fragmentsList.add(twoFragment);
        fragmentsList.add(threeFragment);
        fragmentsList.add(fourFragment);
        fragmentsList.add(fiveFragment);
        fragmentsList.add(sixFragment);
        fragmentsList.add(sevenFragment);
        fragmentsList.add(eightFragment);
        fragmentsList.add(nineFragment);
        
        // setCurrentItem(0) runs before the page listener is attached, so the first page never
        // passes through onPageSelected and the tab row is not scrolled at start.
        mPager.setAdapter(new CategoryFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
        // With nine pages, a limit of eight or more keeps every page alive beside the current one.
        // The fragments the edit handler casts therefore stay attached when the user moves away.
        mPager.setOffscreenPageLimit(9);
        
        tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each tab id to its page index from 0 to 8, and ignores any other id.
				// setCurrentItem here fires onPageSelected, which checks the same button again.
				// That check raises no new event, because the button is already checked.
				switch(checkedId){
				case R.id.collect_one_rb:
					mPager.setCurrentItem(0);
					scrollViewChangeMainNewsBg(0);
					break;
				case R.id.collect_two_rb:
					mPager.setCurrentItem(1);
					scrollViewChangeMainNewsBg(1);
					break;
				case R.id.collect_three_rb:
					mPager.setCurrentItem(2);
					scrollViewChangeMainNewsBg(2);
					break;
				case R.id.collect_four_rb:
					mPager.setCurrentItem(3);
					scrollViewChangeMainNewsBg(3);
					break;
				case R.id.collect_five_rb:
					mPager.setCurrentItem(4);
					scrollViewChangeMainNewsBg(4);
					break;
				case R.id.collect_six_rb:
					mPager.setCurrentItem(5);
					scrollViewChangeMainNewsBg(5);
					break;
				case R.id.collect_seven_rb:
					mPager.setCurrentItem(6);
					scrollViewChangeMainNewsBg(6);
					break;
				case R.id.collect_eight_rb:
					mPager.setCurrentItem(7);
					scrollViewChangeMainNewsBg(7);
					break;
				case R.id.collect_nine_rb:
					mPager.setCurrentItem(8);
					scrollViewChangeMainNewsBg(8);
					break;
				}
			}
		});
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// currentPage still names the page left, so this click takes it out of edit mode.
				if (isEdit) {
					edit_tv.performClick();
				}
				scrollViewChangeMainNewsBg(position);
				// Recorded after scrolling, so later clicks on the edit label target the page just
				// shown.
				currentPage = position;
				rbs[position].setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        // edit_tv is found after the page listener is set. That listener reads it only on later
        // page changes, by which time the field is assigned.
        edit_tv = (TextView) findViewById(R.id.edit_tv);
        
        edit_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each branch toggles the fragment at currentPage and flips isEdit. The label and
				// the flag change together, so the label always shows the action of the next
				// click. A currentPage outside 0 to 8 matches no branch, and the click does
				// nothing.
				if(currentPage == 0){
					
					if(!isEdit){
						
						((CollectSchoolFragment)oneFragment).notifyEdit(true);
						// The label now offers to cancel, and the next click on this page, or
						// leaving it, calls notifyEdit(false).
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectSchoolFragment)oneFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 1){
					
					if(!isEdit){
						
						((CollectMajorFragment)twoFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectMajorFragment)twoFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 2){
					
					if(!isEdit){
						
						((CollectLanguageClassFragment)threeFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectLanguageClassFragment)threeFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 3){
					
					if(!isEdit){
						
						((CollectCoursewareFragment)fourFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectCoursewareFragment)fourFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 4){
					
					if(!isEdit){
						
						((CollectVideoFragment)fiveFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectVideoFragment)fiveFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 5){
					
					if(!isEdit){
						
						((CollectApsFragment)sixFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectApsFragment)sixFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 6){
					
					if(!isEdit){
						
						((CollectDiscoverFragment)sevenFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectDiscoverFragment)sevenFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 7){
					
					if(!isEdit){
						
						((CollectExamFragment)eightFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectExamFragment)eightFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}else if(currentPage == 8){
					
					// Last tab, handled like the others; adding a tenth page needs a branch here,
					// an rbs slot and a tab listener case.
					if(!isEdit){
						
						((CollectServiceFragment)nineFragment).notifyEdit(true);
						edit_tv.setText("取消");
						isEdit = true;
						
					}else{
						
						((CollectServiceFragment)nineFragment).notifyEdit(false);
						edit_tv.setText("编辑");
						isEdit = false;
						
					}
					
				}
				
			}
		});
	}
	
	/**
	 * Keeps the tab at index in view, then checks it. The width of rbs[0] stands for every tab.
	 * screenContainNum is how many tabs fit across the screen, and screenMode is the pixels left
	 * over.
	 */
	public void scrollViewChangeMainNewsBg(int index){
		int bottomRbWidth = rbs[0].getMeasuredWidth();
		int screenContainNum = screenWidth/bottomRbWidth;
		int screenMode = screenWidth%bottomRbWidth;
		
		//滚到第一个则不动，否则动
		if(index < (screenContainNum/2)){
			collect_category_sv.scrollTo(0, screenHeight);
		}else{
			// For example, a 1080-pixel screen with 240-pixel tabs gives 4 tabs and 120 left over.
			// Index 0 or 1 stays at 0, while index 5 scrolls to 4*240-60 = 900. The tab before the
			// chosen one then sits near the left edge, inset by half the leftover.
			collect_category_sv.scrollTo(((index-1)*bottomRbWidth)-(screenMode/2), screenHeight);
		}
		// If the tab was not yet checked, this fires the tab listener, which moves the pager to
		// the same index.
		rbs[index].setChecked(true);
	}
	
	/**
	 * Overload that takes a View so it can act as a click handler; it closes the activity.
	 */
	public void finish(View view) {
		finish();
	}
}
