/*
 * Drives LearnGermanActivity, ExamActivity and ExchangeRateActivity under Robolectric against the
 * backend that BackendTestCase serves. Each test checks which rows a list or grid shows after a
 * filter is picked, and which detail screen a click starts and with which extra. shown() reads an
 * adapter's items by name, and waitForRows() polls through waitUntil until those names match
 * exactly, so every step after a pick waits for the reload instead of reading the list at once.
 * pick() takes the latest popup the application recorded, so it only works because the filter's
 * click opens its popup before the lookup. Later tests log in or stop the backend, which changes
 * what the screens receive.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatia.app.bean.Courseware;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.LanguageClass;
import com.cylatia.app.bean.VideoInfo;
import com.cylatia.app.manager.GlobalValueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Learn German (language classes, courseware, videos), exams and the exchange rate, through the screens. */
public class LearnGermanTest extends BackendTestCase {

	/** What a list or grid holds, by name, in order. */
	private static List<String> shown(AdapterView<?> list) {
		// Items of none of the four bean kinds are skipped, so header and footer positions add
		// nothing; a ListView with one header and five classes yields five names.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Positions here count the list's header and footer views as well as the content rows,
			// which is why the loop runs to getCount() and filters by type.
			Object o = list.getItemAtPosition(i);
			if (o instanceof LanguageClass) {
				names.add(((LanguageClass) o).getName());
			} else if (o instanceof Courseware) {
				names.add(((Courseware) o).getName());
			} else if (o instanceof VideoInfo) {
				names.add(((VideoInfo) o).getName());
			} else if (o instanceof Exam) {
				// Exams are named by their title, not by a name field like the other three kinds.
				names.add(((Exam) o).getTitle());
			}
		}
		return names;
	}

	/** Opens a filter (a click on its label) and picks the popup's entry at that position. */
	private void pick(View filter, int position) {
		// The click must open the popup synchronously, because the next line reads whichever popup
		// window the application shadow recorded last.
		filter.performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.item_popup_window_lv);
		// No row view is passed, and the position doubles as the id; the activity's listener must
		// work from the position alone.
		options.performItemClick(null, position, position);
	}

	private void waitForRows(final AdapterView<?> list, final String... names) throws InterruptedException {
		// The lists are compared for equality, so both order and count matter: the right names in
		// another order, or with an extra row left over, do not satisfy the condition.
		waitUntil("rows " + Arrays.toString(names), () -> shown(list).equals(Arrays.asList(names)));
	}

	@Test
	public void languageClassesFilteredByAGermanOrAChineseAreaAndOneOpened() throws Exception {
		// setupActivity runs the activity through create, start and resume, so its first requests
		// are already sent when the lookups below run.
		LearnGermanActivity activity = Robolectric.setupActivity(LearnGermanActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.language_class_lv);
		TextView germany = (TextView) activity.findViewById(R.id.germany_type_tv);
		TextView china = (TextView) activity.findViewById(R.id.china_type_tv);
		// Unfiltered, all five classes come back: three in German cities, then two in Chinese
		// ones.
		waitForRows(list, "柏林歌德学院德语强化班", "慕尼黑大学预科德语班", "汉堡语言学校夏季班", "北京德语培训中心", "上海德语晚班");

		// Position 2 in the German popup is 慕尼黑, position 0 is 全部, so this leaves one Munich
		// class.
		pick(germany, 2); // 全部 柏林 慕尼黑 汉堡
		waitForRows(list, "慕尼黑大学预科德语班");
		assertEquals("慕尼黑", germany.getText().toString());

		// Picking a Chinese area puts the German label back to 德国 (asserted below), so the two
		// area filters do not combine; the result is the Beijing class, not an empty list.
		pick(china, 1); // 全部 北京 上海 广州
		waitForRows(list, "北京德语培训中心");
		assertEquals("北京", china.getText().toString());
		assertEquals("德国", germany.getText().toString());

		// Position 3 is 广州, where no class exists: the empty result shows the no-content tip and
		// hides the list.
		pick(china, 3);
		View noContent = activity.findViewById(R.id.no_content_tips);
		waitUntil("the no-content tip", () -> noContent.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// 全部 on the German filter clears the area again, and the list becomes visible once more
		// with all five classes.
		pick(germany, 0);
		waitForRows(list, "柏林歌德学院德语强化班", "慕尼黑大学预科德语班", "汉堡语言学校夏季班", "北京德语培训中心", "上海德语晚班");
		assertEquals(View.VISIBLE, list.getVisibility());
		// The header count is added so that +3 lands on the fourth content row, 北京德语培训中心, whose id
		// is 4; the detail screen also gets flag 0.
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(LanguageClassDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, ((LanguageClass) opened.getSerializableExtra("lc")).getId());
		assertEquals(0, opened.getIntExtra("flag", -1));
	}

	@Test
	public void coursewareFilteredByLevelAndType() throws Exception {
		LearnGermanActivity activity = Robolectric.setupActivity(LearnGermanActivity.class);
		// The radio button moves the ViewPager to page 1, the courseware page.
		activity.findViewById(R.id.courseware_rb).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager_learn_german)).getCurrentItem());
		ListView list = (ListView) activity.findViewById(R.id.courseware_lv);
		// The labels are found in the list's parent and not in the activity, because the video
		// page reuses the same ids.
		View page = (View) list.getParent();
		TextView level = (TextView) page.findViewById(R.id.level_grade_tv);
		TextView type = (TextView) page.findViewById(R.id.category_tv);
		waitForRows(list, "A1 冠词与名词的性", "A1 基础词汇：家庭", "A2 现在完成时", "B1 听力：在大学", "B2 虚拟式");

		// Level 1 is A1, which leaves two rows; the type pick below narrows them further, so the
		// two filters combine (A1 and 词汇 give one row).
		pick(level, 1); // 全部 A1 A2 B1 B2
		waitForRows(list, "A1 冠词与名词的性", "A1 基础词汇：家庭");
		pick(type, 2); // 全部 语法 词汇 听力
		waitForRows(list, "A1 基础词汇：家庭");
		assertEquals("A1", level.getText().toString());
		assertEquals("词汇", type.getText().toString());

		// The header count alone reaches the first content row, 基础词汇：家庭, which carries id 2.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CoursewareDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, ((Courseware) opened.getSerializableExtra("courseware")).getId());
	}

	@Test
	public void videosFilteredBySeriesAndType() throws Exception {
		LearnGermanActivity activity = Robolectric.setupActivity(LearnGermanActivity.class);
		activity.findViewById(R.id.video_rb).performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vPager_learn_german)).getCurrentItem());
		ListView list = (ListView) activity.findViewById(R.id.video_lv);
		View page = (View) list.getParent(); // the courseware page has labels of the same ids
		TextView series = (TextView) page.findViewById(R.id.level_grade_tv);
		TextView type = (TextView) page.findViewById(R.id.category_tv);
		waitForRows(list, "在面包店买东西", "问路", "在外管局办居留", "和导师约谈");

		// Before any pick, the series label shows its default text.
		assertEquals("系列", series.getText().toString());
		// Position 2 is 进阶系列, which holds the last two videos.
		pick(series, 2); // 全部 入门系列 进阶系列
		waitForRows(list, "在外管局办居留", "和导师约谈");
		// 日常会话 combined with 进阶系列 matches nothing, so the tip appears; picking 留学生活 next brings
		// both rows back.
		pick(type, 1); // 全部 日常会话 留学生活
		View noContent = page.findViewById(R.id.no_content_tips);
		waitUntil("the no-content tip", () -> noContent.getVisibility() == View.VISIBLE);
		pick(type, 2);
		waitForRows(list, "在外管局办居留", "和导师约谈");
		assertEquals("留学生活", type.getText().toString());

		// Header count +1 is the second content row, 和导师约谈, with id 4.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(4, ((VideoInfo) opened.getSerializableExtra("vi")).getId());
	}

	@Test
	public void examsFilteredByTypeAndOrderedNewestOrOldestFirstAndOneOpened() throws Exception {
		ExamActivity activity = Robolectric.setupActivity(ExamActivity.class);
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.exam_gv);
		TextView type = (TextView) activity.findViewById(R.id.type_tv);
		TextView order = (TextView) activity.findViewById(R.id.order_tv);
		// The default order is newest first, and the first cell shows 02-09 as its date.
		waitForRows(grid, "歌德C1 考试", "DSH 写作训练", "德福口语专项训练", "歌德B1 考试", "DSH 考前冲刺班", "德福考试三月场");
		assertEquals("02-09", ((TextView) grid.getChildAt(0).findViewById(R.id.date_tv)).getText().toString());

		pick(type, 1); // 德福TestDaF DSH 歌德证书 全部 (the type list came from /exam/type/)
		// With the DSH type only its two exams remain, still newest first.
		waitForRows(grid, "DSH 写作训练", "DSH 考前冲刺班");
		assertEquals("DSH", type.getText().toString());
		// Position 1 of the order popup is 最早, which reverses the two rows.
		pick(order, 1); // 最近 最早
		waitForRows(grid, "DSH 考前冲刺班", "DSH 写作训练");
		assertEquals("最早", order.getText().toString());

		// Position 3 is 全部; the 最早 order stays in force, so all six come back as the exact reverse
		// of the first listing.
		pick(type, 3);
		waitForRows(grid, "德福考试三月场", "DSH 考前冲刺班", "歌德B1 考试", "德福口语专项训练", "DSH 写作训练", "歌德C1 考试");
		// The grid has no header, so position 1 is the second cell, DSH 考前冲刺班, whose id is 2.
		grid.performItemClick(null, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, ((Exam) opened.getSerializableExtra("exam")).getId());
	}

	@Test
	public void theCoursewareAndVideoListsAreShownFromTheirOwnCachesNextTime() throws Exception {
		LearnGermanActivity first = Robolectric.setupActivity(LearnGermanActivity.class);
		ListView courseware = (ListView) first.findViewById(R.id.courseware_lv);
		ListView videos = (ListView) first.findViewById(R.id.video_lv);
		// Waiting for both counts makes sure both replies have arrived, and so have been kept,
		// before the first activity finishes.
		waitUntil("both lists", () -> shown(courseware).size() == 5 && shown(videos).size() == 4);
		first.finish();

		// the app starts again, offline: each list shows what its own cache kept
		TestSession.forgetInstances(GlobalValueManager.class);
		// With the backend stopped, the rows asserted right after setup, without any wait, can
		// only come from what the first run kept.
		backend().stop();
		LearnGermanActivity again = Robolectric.setupActivity(LearnGermanActivity.class);
		assertEquals("A1 冠词与名词的性", shown((ListView) again.findViewById(R.id.courseware_lv)).get(0));
		assertEquals(Arrays.asList("在面包店买东西", "问路", "在外管局办居留", "和导师约谈"), shown((ListView) again.findViewById(R.id.video_lv)));
		// The language-class list also shows its five rows at once.
		assertEquals(5, shown((ListView) again.findViewById(R.id.language_class_lv)).size());
		// A refresh is still attempted and fails against the stopped backend, which produces the
		// network toast.
		waitUntil("the failed refresh", () -> "未连接网络或者网络连接不正确".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pullingUpTheExamGridLoadsMoreAndTheFooterSettlesAgain() throws Exception {
		// This test filters to DSH first so that the grid holds only two exams before it is pulled
		// up.
		ExamActivity activity = Robolectric.setupActivity(ExamActivity.class);
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.exam_gv);
		waitUntil("exams", () -> grid.getChildCount() > 0);
		pick(activity.findViewById(R.id.type_tv), 1);
		waitForRows(grid, "DSH 写作训练", "DSH 考前冲刺班");
		// Draining the main looper finishes layout and the pending work before the touch sequence
		// below is dispatched.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View layout = activity.findViewById(R.id.refresh_view);
		TextView footer = (TextView) layout.findViewById(R.id.loadstate_tv);
		// The drag goes from y 300 to y 50, a 250 px pull upwards, which puts the footer in its
		// release state; the lift starts loading.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		assertEquals("释放立即加载", footer.getText().toString());
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals("正在加载...", footer.getText().toString());
		// The footer settles back to its idle text, and the grid still shows the same two exams,
		// so the load-more added nothing here.
		waitUntil("the footer to settle", () -> "上拉加载更多".equals(footer.getText().toString()));
		assertEquals(Arrays.asList("DSH 写作训练", "DSH 考前冲刺班"), shown(grid));
	}

	@Test
	public void collectFromARowOfEachListWhenLoggedIn() throws Exception {
		// The session is logged in before any screen starts, so the collect clicks reach the
		// backend instead of opening the login screen.
		TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		LearnGermanActivity learn = Robolectric.setupActivity(LearnGermanActivity.class);
		for (int listId : new int[] {R.id.language_class_lv, R.id.courseware_lv, R.id.video_lv}) {
			ListView list = (ListView) learn.findViewById(listId);
			// Waiting for more children than headers ensures at least one content row is drawn
			// before its collect button is used.
			waitUntil("rows", () -> list.getChildCount() > list.getHeaderViewsCount());
			collect(list.getChildAt(list.getHeaderViewsCount()));
		}
		ExamActivity exams = Robolectric.setupActivity(ExamActivity.class);
		AdapterView<?> grid = (AdapterView<?>) exams.findViewById(R.id.exam_gv);
		waitUntil("exams", () -> grid.getChildCount() > 0);
		// The grid has no header, so child 0 is the first exam.
		collect(grid.getChildAt(0));
	}

	private void collect(View row) throws InterruptedException {
		// Clearing the toasts keeps the wait below from being satisfied by the 收藏成功 that an
		// earlier row produced.
		ShadowToast.reset();
		View star = row.findViewById(R.id.collect_iv);
		// The star must start with the normal drawable, meaning the row is not collected yet;
		// after the success toast it must show the pressed one.
		assertEquals(R.drawable.collect_ib_normal, shadowOf(star.getBackground()).getCreatedFromResId());
		row.findViewById(R.id.collect_layout).performClick();
		waitUntil("收藏成功", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect_ib_pressed, shadowOf(star.getBackground()).getCreatedFromResId());
	}

	@Test
	public void collectingWhenLoggedOutOpensTheLoginScreen() throws Exception {
		ExamActivity activity = Robolectric.setupActivity(ExamActivity.class);
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.exam_gv);
		waitUntil("exams", () -> grid.getChildCount() > 0);
		// Logged out, the click toasts and starts LoginActivity at once; no wait is needed before
		// the assertions.
		grid.getChildAt(0).findViewById(R.id.collect_layout).performClick();
		assertEquals("尚未登录，不能收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theExchangeRateConvertsYuanToEuroAndBack() throws Exception {
		ExchangeRateActivity activity = Robolectric.setupActivity(ExchangeRateActivity.class);
		EditText rmb = (EditText) activity.findViewById(R.id.rmb_et);
		EditText euro = (EditText) activity.findViewById(R.id.euro_et);
		// Conversion needs the rate, so the test waits until 7.45 is stored under
		// key_exchange_rate.
		waitUntil("the rate", () -> "7.45".equals(GlobalValueManager.getInstance(activity).getString(activity, "key_exchange_rate")));

		// The focused field is the source of the conversion: 745 / 7.45 gives 100.00 euros, and 10
		// × 7.45 gives 74.50 yuan, each with two decimals.
		rmb.requestFocus();
		rmb.setText("745");
		assertEquals("100.00", euro.getText().toString());
		euro.requestFocus();
		euro.setText("10");
		assertEquals("74.50", rmb.getText().toString());
	}

	@Test
	public void aDecimalPointAloneInEitherExchangeRateFieldConvertsToNothingYet() throws Exception {
		ExchangeRateActivity activity = Robolectric.setupActivity(ExchangeRateActivity.class);
		EditText rmb = (EditText) activity.findViewById(R.id.rmb_et);
		EditText euro = (EditText) activity.findViewById(R.id.euro_et);
		waitUntil("the rate", () -> "7.45".equals(GlobalValueManager.getInstance(activity).getString(activity, "key_exchange_rate")));

		rmb.requestFocus();
		rmb.setText("745");
		// A lone decimal point empties the other field rather than keeping the last result, which
		// was 100.00 from 745.
		rmb.setText(".");
		assertEquals("", euro.getText().toString());
		euro.requestFocus();
		euro.setText("10");
		euro.setText(".");
		assertEquals("", rmb.getText().toString());
	}

	@Test
	public void withoutARateTheExchangeRateSaysSo() throws Exception {
		// With the backend stopped, no rate is ever fetched; typing in a field then toasts 未获得相关汇率
		// at once, and the euro field stays empty.
		backend().stop();
		ExchangeRateActivity activity = Robolectric.setupActivity(ExchangeRateActivity.class);
		waitUntil("the failed request", () -> "未连接网络或者网络连接不正确".equals(ShadowToast.getTextOfLatestToast()));
		EditText rmb = (EditText) activity.findViewById(R.id.rmb_et);
		rmb.requestFocus();
		rmb.setText("100");
		assertEquals("未获得相关汇率", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) activity.findViewById(R.id.euro_et)).getText().toString());
	}
}
