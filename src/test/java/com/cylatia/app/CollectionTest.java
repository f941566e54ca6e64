/*
 * Drives MyCollectActivity against the backend. Each test logs in, or stores a token, through
 * TestSession, collects items over the collect routes listed in TABS, then builds the screen and
 * checks what its tab lists show. A TABS row ties a tab's radio button and list to its collect
 * route, id parameter, detail activity and intent extra key, so one loop covers all nine tabs. The
 * helpers read row counts and item ids off the list adapters, and use reflection for a page
 * fragment's page field and for each bean's getId. Replies arrive asynchronously, so every check
 * on the lists goes through waitUntil.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatia.app.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** My collections: the nine tabs, edit and delete, a pull to refresh, a failed load-more, an empty tab, a refused token. */
public class CollectionTest extends BackendTestCase {

	/** Per tab: its button, its list, the collect route and id parameter, the detail screen and its extra. */
	private static final Object[][] TABS = {
			{R.id.collect_one_rb, R.id.collect_school_lv, "/school/collect/", "school_id", SchoolInfoActivity.class, "si"},
			{R.id.collect_two_rb, R.id.collect_major_lv, "/school/majorCollect/", "major_id", MajorInfoActivity.class, "mi"},
			{R.id.collect_three_rb, R.id.collect_language_class_lv, "/learn/collect/", "language_class_id", LanguageClassDetailActivity.class, "lc"},
			{R.id.collect_four_rb, R.id.collect_courseware_lv, "/learn/courseware/collect/", "courseware_id", CoursewareDetailsActivity.class, "courseware"},
			{R.id.collect_five_rb, R.id.collect_video_lv, "/learn/media/collect/", "media_id", VideoActivity.class, "vi"},
			{R.id.collect_six_rb, R.id.collect_aps_lv, "/aps/help/collect/", "help_id", AuditExperienceDetailActivity.class, "hi"},
			{R.id.collect_seven_rb, R.id.collect_discover_lv, "/article/collect/", "article_id", EssayDetailsActivity.class, "ai"},
			{R.id.collect_eight_rb, R.id.collect_exam_lv, "/exam/collect/", "exam_id", ExamDetailsActivity.class, "exam"},
			{R.id.collect_nine_rb, R.id.collect_service_lv, "/service/collect/", "service_id", ServiceDetailActivity.class, "product"}};

	/**
	 * Ids 1 and 2 are collected in that order on every tab, so newest-first means id 2 at adapter
	 * position 1 and id 1 at position 2. Position 0 is the header.
	 */
	@Test
	public void collectedItemsShowOnTheirTabNewestFirstAndOpenTheirDetail() throws Exception {
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		for (Object[] tab : TABS) {
			collect(token, tab, 1);
			collect(token, tab, 2);
		}
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		for (Object[] tab : TABS) {
			// Clicking the tab's radio button brings its list forward before the wait on that
			// list.
			collections.findViewById((Integer) tab[0]).performClick();
			ListView list = (ListView) collections.findViewById((Integer) tab[1]);
			waitUntil("the two items of " + tab[2], () -> rows(list) == 2);
			assertEquals(2, idOf(list.getItemAtPosition(1)));
			assertEquals(1, idOf(list.getItemAtPosition(2)));

			// A click at position 1, the first item, must start the tab's detail activity with
			// that item (id 2) under the tab's extra key.
			list.performItemClick(null, 1, 0);
			Intent detail = shadowOf(collections).getNextStartedActivity();
			assertEquals(((Class<?>) tab[4]).getName(), detail.getComponent().getClassName());
			assertEquals(2, idOf(detail.getSerializableExtra((String) tab[5])));
		}
	}

	/**
	 * Majors 3 and 6 are collected, so 6 is shown first. The delete button of row 1 removes 6,
	 * leaving 3 alone at position 1.
	 */
	@Test
	public void editShowsTheDeleteButtonsAndADeleteRemovesTheItem() throws Exception {
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		collect(token, TABS[1], 3);
		collect(token, TABS[1], 6);
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		collections.findViewById(R.id.collect_two_rb).performClick();
		ListView majors = (ListView) collections.findViewById(R.id.collect_major_lv);
		waitUntil("the two majors", () -> rows(majors) == 2);

		TextView edit = (TextView) collections.findViewById(R.id.edit_tv);
		edit.performClick();
		// Edit mode switches the label to 取消 and shows a delete button on every row, row 2
		// included.
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, row(majors, 2).findViewById(R.id.delete_btn).getVisibility());
		row(majors, 1).findViewById(R.id.delete_btn).performClick();
		waitUntil("the row to go", () -> rows(majors) == 1);
		assertEquals(3, idOf(majors.getItemAtPosition(1)));
		// The deletion is checked on the backend's side as well, through TestSession.collectedIds
		// for type "2" and its major_list key.
		assertEquals("[3]", TestSession.collectedIds(token, "2", "major_list"));

		// A second click leaves edit mode: the label reverts and the delete buttons are hidden
		// again.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, row(majors, 1).findViewById(R.id.delete_btn).getVisibility());
	}

	/**
	 * Switching to another tab while editing must reset the edit label, and coming back must show
	 * the rows without delete buttons.
	 */
	@Test
	public void leavingATabEndsItsEditMode() throws Exception {
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		collect(token, TABS[1], 3);
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		collections.findViewById(R.id.collect_two_rb).performClick();
		ListView majors = (ListView) collections.findViewById(R.id.collect_major_lv);
		waitUntil("the major", () -> rows(majors) == 1);
		TextView edit = (TextView) collections.findViewById(R.id.edit_tv);
		edit.performClick();

		collections.findViewById(R.id.collect_one_rb).performClick();
		assertEquals("编辑", edit.getText().toString());
		collections.findViewById(R.id.collect_two_rb).performClick();
		assertEquals(View.GONE, row(majors, 1).findViewById(R.id.delete_btn).getVisibility());
	}

	/**
	 * Major 6 is collected only after the list has shown major 3, so a second row can appear only
	 * through a refresh.
	 */
	@Test
	public void pullingTheListDownRefreshesItAndClosesTheHeader() throws Exception {
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		collect(token, TABS[1], 3);
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		collections.findViewById(R.id.collect_two_rb).performClick();
		ListView majors = (ListView) collections.findViewById(R.id.collect_major_lv);
		waitUntil("the major", () -> rows(majors) == 1);
		collect(token, TABS[1], 6);

		long t = SystemClock.uptimeMillis();
		// A drag from y=10 to y=400 (390 px down) at a fixed x, then a release, is the pull
		// gesture. The spinner must show at once and be hidden again once the refreshed reply has
		// filled the list.
		majors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		majors.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		majors.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
		View spinner = majors.findViewById(R.id.xlistview_mouse_pull_refresh);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitUntil("the refreshed list", () -> rows(majors) == 2);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	/**
	 * One item per tab, so every list shows exactly one row before its load-more.
	 */
	@Test
	public void aFailedLoadMoreAsksForTheSamePageNextTimeOnEveryTab() throws Exception {
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		for (Object[] tab : TABS) {
			collect(token, tab, 1);
		}
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) collections.findViewById(R.id.vPager_collect)).getAdapter();
		for (int i = 0; i < TABS.length; i++) {
			ListView list = (ListView) collections.findViewById((Integer) TABS[i][1]);
			waitUntil("the item of " + TABS[i][2], () -> rows(list) == 1);
			Fragment page = pages.getItem(i);
			// Toasts are reset first, so the wait below sees only the toast of this tab's failed
			// request.
			ShadowToast.reset();
			// The backend fails the next request to /collectList/, which is the load-more issued
			// on the following line through the page's IXListViewListener.
			backend().failNext("/collectList/");
			((XListView.IXListViewListener) page).onLoadMore();
			waitUntil("the failed load-more", () -> ShadowToast.getTextOfLatestToast() != null);
			// After the failure the page number must still be 1, so the next load-more asks again
			// for the page that failed.
			assertEquals("the page of " + TABS[i][2] + " after the failure", 1, pageOf(page));
		}
	}

	/**
	 * With nothing collected, the school tab must show the no-content tip and hide its list. The
	 * tip is looked up in the list's parent view.
	 */
	@Test
	public void aTabWithNothingCollectedShowsTheTip() throws Exception {
		TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView schools = (ListView) collections.findViewById(R.id.collect_school_lv);
		View tip = ((View) schools.getParent()).findViewById(R.id.no_content_tips);
		waitUntil("the no-content tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, schools.getVisibility());
	}

	/**
	 * A token the backend refuses makes the screen finish itself and start LoginActivity.
	 */
	@Test
	public void aRefusedTokenSendsTheUserToLogin() throws Exception {
		TestSession.storeLogin(RuntimeEnvironment.getApplication(), "expired-token");
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		waitUntil("the screen to close", collections::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
	}

	/** Collects the tab's item through the backend's collect route, as a list or detail screen does. */
	private static void collect(String token, Object[] tab, int id) throws Exception {
		// Posts the token and the tab's id parameter to the tab's collect route, over https as the
		// token check in stopBackend requires.
		String body = TestSession.post("https://api.app.example" + tab[2], "token", token, (String) tab[3], String.valueOf(id));
		// A reply without returnCode 1 fails the test, with the whole body as the message.
		assertTrue(body, body.contains("\"returnCode\":1"));
	}

	/** The page a collection tab has fetched last; its next load-more asks for the one after. */
	private static int pageOf(Fragment tab) throws Exception {
		// getDeclaredField looks only at the fragment's own class, so the page field must be
		// declared on the page's concrete class and not on a superclass.
		Field page = tab.getClass().getDeclaredField("page");
		page.setAccessible(true);
		return page.getInt(tab);
	}

	/** Every item bean has getId(). */
	private static int idOf(Object item) throws Exception {
		// The cast assumes getId returns an int or Integer; any other return type throws a
		// ClassCastException.
		return (Integer) item.getClass().getMethod("getId").invoke(item);
	}

	/** A row as drawn, once the list has laid out (child 0 is the pull-to-refresh header). */
	private static View row(ListView list, int position) {
		// Idling 100 ms first lets pending layout run, so the list has children to return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts only the visible children, so the adapter position is shifted by the
		// first visible one. For example, position 2 with position 0 visible first gives child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as 0 rows. Otherwise two adapter entries that are not
		// items are discounted, so a count of 4 means 2 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}
}
