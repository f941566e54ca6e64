/*
 * Robolectric tests that drive the app's custom lists, wheel, flipper, photo attacher and popups
 * with synthetic touches and clicks. Every listener callback is appended to calls, and each test
 * compares that list with the exact sequence it expects. show puts a view into a fresh Activity
 * and idles the main looper, so that layout has run before any size is read. drag sends one down,
 * four moves and one up spread over 2.5 seconds. After a gesture, idling the looper again lets
 * scrolls and animations posted by the view finish before its state is checked.
 */
package com.cylatia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatia.app.R;
import com.cylatia.app.image.PhotoViewAttacher;
import com.cylatia.app.view.wheeladapter.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test method, so calls starts empty in every test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** 把view放进界面并完成布局 */
	private void show(View view) {
		activity.setContentView(view);
		// Robolectric runs main-looper tasks only when the looper is idled, so without this call
		// the layout pass has not happened and heights read 0.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指在view上从fromY拖到toY（慢慢拖，不算快速滑动）后松开 */
	private void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Event times are made up rather than taken from the clock: moves are 500 ms apart, so the
		// drag is slow and does not count as a fling. x stays at 50 and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			// Evenly spaced steps: a drag from 100 to 500 moves to 200, 300, 400 and 500, so the
			// final move already reaches toY and the up adds no distance.
			float y = fromY + (toY - fromY) * i / 4;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private ArrayAdapter<String> rows() {
		// Three plain text rows, giving the lists some content to lay out under their headers and
		// footers.
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c"));
	}

	@Test
	public void pullingDownAnXListViewRefreshesUntilStopRefresh() {
		XListView list = new XListView(activity, null);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("loadMore");
			}
		});
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setAdapter(rows());
		show(list);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);

		// A slow 400 px pull down from near the top; exactly one refresh callback and no loadMore
		// are expected.
		drag(list, 100, 500);
		assertEquals(Arrays.asList("refresh"), calls);
		assertEquals("正在加载...", hint.getText().toString());
		// The header collapse or expansion is posted, so the looper is idled before the first
		// child, taken as the header, is measured.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildAt(0).getHeight() > 0);// 刷新时头部露出

		// The hint text changes at once, but the header only shrinks after the next idle.
		list.stopRefresh();
		assertEquals("下拉刷新", hint.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildAt(0).getHeight());// 头部收起
	}

	@Test
	public void pullingUpAPullToRefreshLayoutLoadsMore() {
		PullToRefreshLayout layout = new PullToRefreshLayout(activity, null);
		PullableGridView grid = new PullableGridView(activity, null);
		grid.setAdapter(rows());
		layout.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.onFinishInflate();// 同布局文件加载完时一样加上头部和底部
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				calls.add("loadMore");
			}
		});
		show(layout);
		TextView state = (TextView) layout.findViewById(R.id.loadstate_tv);

		// A slow 300 px push upward, from y 400 to 100; only loadMore is expected, and the footer
		// should show its loading text.
		drag(layout, 400, 100);
		assertEquals(Arrays.asList("loadMore"), calls);
		assertEquals("正在加载...", state.getText().toString());

		// The footer text is checked right after the call, with no idling.
		layout.loadmoreFinish(0);
		assertEquals("上拉加载更多", state.getText().toString());
	}

	@Test
	public void adViewFlipperReportsEveryFlipIncludingAutomaticOnes() {
		AdViewFlipper flipper = new AdViewFlipper(activity, null);
		for (int i = 0; i < 3; i++) {
			flipper.addView(new TextView(activity));
		}
		flipper.setOnViewFlipperChangeState(new AdViewFlipper.OnViewFlipperChangeState() {
			@Override
			public void changePre() {
				calls.add("pre");
			}

			@Override
			public void changeNext() {
				calls.add("next");
			}
		});
		show(flipper);

		// Manual flips are reported as well: showNext gives next (child 1), then showPrevious
		// gives pre (child 0).
		flipper.showNext();
		flipper.showPrevious();
		// Robolectric报告窗口不可见，ViewFlipper只在窗口可见时自动翻页
		flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
		flipper.setFlipInterval(5000);
		flipper.startFlipping();
		// Advancing the clock by exactly one flip interval gives one automatic flip, so calls ends
		// with a single extra next and child 1 is shown. A longer wait would add more entries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(Arrays.asList("next", "pre", "next"), calls);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void draggingAWheelReportsTheOldAndNewItem() {
		WheelView wheel = new WheelView(activity, null);
		// Twelve items, 1 to 12, shown as "01" to "12"; callbacks report item indexes, which start
		// at 0.
		wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%02d"));
		wheel.setVisibleItems(5);
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				calls.add(oldValue + "->" + newValue);
			}
		});
		FrameLayout root = new FrameLayout(activity);
		// The width is fixed at 200 and the height is wrap_content, so the wheel's height comes
		// from its five visible items and dividing by 5 below gives one item's height.
		root.addView(wheel, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		show(root);
		// For example, a height of 250 gives itemHeight 50, and the drag then goes from y 300 to y
		// 200.
		int itemHeight = wheel.getHeight() / 5;

		// 手指上移两项的高度，后面的第二项转到中间
		drag(wheel, 300, 300 - 2 * itemHeight);
		// Lets the wheel's settling scroll run, so the current item is final before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
		// Each item passed fires its own change, 0->1 and then 1->2, rather than a single 0->2.
		assertEquals(Arrays.asList("0->1", "1->2"), calls);
		assertEquals(2, wheel.getCurrentItem());
	}

	@Test
	public void datePopupFitsTheDayToTheChosenMonth() {
		InputYMDDatePopup popup = new InputYMDDatePopup(activity, 2016, 1, 31, 0);
		popup.setOnInputDatePopupListener(new InputYMDDatePopup.InputDatePopupOnClickListener() {
			@Override
			public void obtainMessage(String year, String month, String day) {
				calls.add(year + "-" + month + "-" + day);
			}
		});
		// 闰年二月只有29天，31日落到29日
		popup.month_show.setCurrentItem(1);
		// The date is delivered only when the sure button is clicked, and month and day come back
		// zero-padded.
		popup.getmPopupWindow().getContentView().findViewById(R.id.bt_sure).performClick();
		assertEquals(Arrays.asList("2016-02-29"), calls);
	}

	@Test
	public void tappingAnAttachedPhotoIsReported() {
		ImageView image = new ImageView(activity);
		show(image);
		// The attacher is made after show, so the ImageView is already attached to the Activity
		// window when the attacher takes hold of it.
		PhotoViewAttacher attacher = new PhotoViewAttacher(image);
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				calls.add("tap");
			}
		});
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, make a tap. The assertion comes straight
		// after the up with no idling, so the callback has to fire during dispatch.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(Arrays.asList("tap"), calls);
	}

	@Test
	public void picturePopupReportsCameraAndGallery() {
		FrameLayout root = new FrameLayout(activity);
		show(root);
		SelectPicturePopup popup = new SelectPicturePopup(activity);
		popup.showPopup(root);
		// The listener is set after showPopup; it only needs to be in place before the buttons are
		// clicked.
		popup.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
			@Override
			public void getFlag(int flag) {
				calls.add("flag " + flag);
			}
		});
		// Robolectric's application shadow keeps the last PopupWindow shown, which gives the test
		// its content view and showing state.
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());

		window.getContentView().findViewById(R.id.camera_btn).performClick();
		window.getContentView().findViewById(R.id.picture_btn).performClick();
		// The camera button reports 0 and the gallery button reports 1.
		assertEquals(Arrays.asList("flag 0", "flag 1"), calls);
		window.getContentView().findViewById(R.id.cancle_btn).performClick();
		// Cancel closes the window; the test does not check whether it also sends a callback.
		assertFalse(window.isShowing());
	}

	@Test
	public void sexPopupReportsTheChoiceAndClosesItself() {
		FrameLayout root = new FrameLayout(activity);
		show(root);
		SelectSexPopup popup = new SelectSexPopup(activity);
		popup.showPopup(root);
		popup.setOnClickSexDialogListener(new SelectSexPopup.OnClickSexDialogListener() {
			@Override
			public void getFlag(int flag) {
				calls.add("flag " + flag);
			}
		});
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();

		window.getContentView().findViewById(R.id.woman_btn).performClick();
		// The woman button reports 2, and a single choice also dismisses the popup.
		assertEquals(Arrays.asList("flag 2"), calls);
		assertFalse(window.isShowing());
	}
}
