/*
 * Drives SearchActivity, SelectSchoolActivity, TuanShenActivity and SchoolInfoActivity against the
 * backend, covering search by kind, the filters of the two school lists, load-more after a
 * failure, and collecting from a school row. rows() subtracts 2 and firstRow takes child 1, so
 * both assume each list has exactly one header and one footer. waitForReplies counts a screen as
 * answered once some dialog has been shown and none is still showing.
 * pageAskedAfterAFailedLoadMore uses failNext and lastParams to learn which page a retry asks for;
 * the tests expect "2", so a failed load must not move the page on.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.fragment.SearchMajorFragment;
import com.cylatia.app.fragment.SearchSchoolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Search, the school finder, group-audit schools and a school row's collect. */
public class SearchTest extends BackendTestCase {

	@Test
	public void searchesEachKindAndOpensAResult() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.search_et);

		key.setText("柏林");
		// The button searches the school tab, the first one, using the box's key; 柏林 gives four
		// schools.
		search.findViewById(R.id.search_tv).performClick();
		SchoolInfo school = (SchoolInfo) openFirst(search, R.id.search_school_lv, 4, SchoolInfoActivity.class).getSerializableExtra("si");
		assertEquals("柏林洪堡大学", school.getName());

		key.setText("工程");
		search.findViewById(R.id.search_two_rb).performClick(); // a new tab searches the box's key
		MajorInfo major = (MajorInfo) openFirst(search, R.id.search_major_lv, 2, MajorInfoActivity.class).getSerializableExtra("mi");
		assertEquals("机械工程", major.getName());

		key.setText("经济");
		search.findViewById(R.id.search_three_rb).performClick();
		// The third tab finds one help entry for 经济, id 3.
		HelpInfo help = (HelpInfo) openFirst(search, R.id.search_aps_lv, 1, AuditExperienceDetailActivity.class).getSerializableExtra("hi");
		assertEquals(3, help.getId());

		key.setText("排名");
		search.findViewById(R.id.search_four_rb).performClick();
		ArticleInfo article = (ArticleInfo) openFirst(search, R.id.search_discover_lv, 2, EssayDetailsActivity.class).getSerializableExtra("ai");
		assertEquals("德国应用技术大学排名", article.getTitle()); // newest first

		key.setText("德国");
		search.findViewById(R.id.search_five_rb).performClick();
		Intent service = openFirst(search, R.id.search_service_lv, 3, ServiceDetailActivity.class);
		assertEquals("德国接机服务", ((Product) service.getSerializableExtra("product")).getTitle());
		// A service opened from search gets flag 0.
		assertEquals(0, service.getIntExtra("flag", -1));
	}

	@Test
	public void anEmptyKeyToastsAndAnUnmatchedKeyShowsTheTip() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// An empty key toasts at once and sends no request.
		search.findViewById(R.id.search_tv).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.search_et)).setText("哈佛");
		search.findViewById(R.id.search_tv).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_school_lv);
		// The tip is a sibling of the list, so it is found through the list's parent.
		View tip = ((View) list.getParent()).findViewById(R.id.no_content_tips);
		waitUntil("the no-content tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void aFailedLoadMoreOfASearchIsAskedForAgain() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.search_et);
		key.setText("大学");
		search.findViewById(R.id.search_tv).performClick();
		ListView schools = (ListView) search.findViewById(R.id.search_school_lv);
		waitUntil("the first page", () -> rows(schools) == 10);
		// The method reference hands the fragment's onLoadMore to the helper as a Runnable, so
		// load-more is called directly, without a scroll.
		assertEquals("2", pageAskedAfterAFailedLoadMore("/search/", page(search, 0, SearchSchoolFragment.class)::onLoadMore));
		// After the retry, three more schools arrive, taking the count from 10 to 13.
		waitUntil("the second page", () -> rows(schools) == 13);

		key.setText("工程");
		search.findViewById(R.id.search_two_rb).performClick();
		waitUntil("the majors", () -> rows((ListView) search.findViewById(R.id.search_major_lv)) == 2);
		// The majors fragment sits at pager index 1.
		assertEquals("2", pageAskedAfterAFailedLoadMore("/search/", page(search, 1, SearchMajorFragment.class)::onLoadMore));
	}

	@Test
	public void findsSchoolsByRegionCategoryAndLabelAndPagesOn() throws Exception {
		SelectSchoolActivity finder = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		ListView list = (ListView) finder.findViewById(R.id.select_school_lv);
		waitForReplies();
		// The first page holds 10 schools; clicking the footer brings the total to 14.
		assertEquals(10, rows(list));

		finder.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
		waitUntil("the second page", () -> rows(list) == 14);

		// The filters narrow together: Berlin gives 4, its universities 2, and those teaching in
		// English 1.
		pick(finder, R.id.region_tv, "柏林");
		waitUntil("the schools in Berlin", () -> rows(list) == 4);
		pick(finder, R.id.category_tv, "综合大学");
		waitUntil("Berlin's universities", () -> rows(list) == 2);
		pick(finder, R.id.label_tv, "英语授课");
		waitUntil("the one teaching in English", () -> rows(list) == 1);
		// Position 1 is the first school, since position 0 is the header.
		assertEquals("柏林自由大学", ((SchoolInfo) list.getItemAtPosition(1)).getName());
		assertEquals("英语授课", ((TextView) finder.findViewById(R.id.label_tv)).getText().toString());
	}

	@Test
	public void listsGroupAuditSchoolsByCategoryLabelAndRegion() throws Exception {
		TuanShenActivity groupAudit = Robolectric.buildActivity(TuanShenActivity.class).setup().get();
		ListView list = (ListView) groupAudit.findViewById(R.id.select_school_lv);
		waitForReplies();
		// Nine group-audit schools, narrowed to 5, then 3, then 1 by the three filters.
		assertEquals(9, rows(list));

		pick(groupAudit, R.id.category_tv, "工业大学");
		waitUntil("the technical universities", () -> rows(list) == 5);
		pick(groupAudit, R.id.label_tv, "精英大学");
		waitUntil("the elite ones", () -> rows(list) == 3);
		pick(groupAudit, R.id.region_tv, "巴登-符腾堡州");
		waitUntil("the one in Baden-Württemberg", () -> rows(list) == 1);

		Intent detail = open(groupAudit, list, 1, SchoolInfoActivity.class);
		assertEquals("卡尔斯鲁厄理工学院", ((SchoolInfo) detail.getSerializableExtra("si")).getName());
		// A school opened from this list is marked with the type group_audit.
		assertEquals("group_audit", detail.getStringExtra("type"));
	}

	@Test
	public void aFailedLoadMoreOfGroupAuditSchoolsIsAskedForAgain() throws Exception {
		TuanShenActivity groupAudit = Robolectric.buildActivity(TuanShenActivity.class).setup().get();
		waitForReplies();
		// Here the activity itself provides onLoadMore, and the request path is /school/search/.
		assertEquals("2", pageAskedAfterAFailedLoadMore("/school/search/", groupAudit::onLoadMore));
	}

	@Test
	public void aSchoolWhoseInfoFailedToComeIgnoresCollect() throws Exception {
		// The failure is set before the activity starts, so its first info request is the one that
		// fails; flag 1 and id 1 are passed as extras.
		backend().failNext("/school/info/");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolInfoActivity.class).putExtra("flag", 1).putExtra("id", 1);
		SchoolInfoActivity school = Robolectric.buildActivity(SchoolInfoActivity.class, intent).setup().get();
		waitUntil("the failed request", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));

		school.findViewById(R.id.collect_ib).performClick();
		// The latest toast is still FAILED, so the collect click showed no other message.
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectsAndUncollectsASchoolFromItsRow() throws Exception {
		// The returned token is used below to read back what the backend stored.
		String token = TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		SelectSchoolActivity finder = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		ListView list = (ListView) finder.findViewById(R.id.select_school_lv);
		waitForReplies();

		firstRow(list).findViewById(R.id.collect_layout).performClick();
		waitUntil("the collect reply", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the collect, the backend lists school 1, and the bean in the list is marked
		// collected with 1; a second click cancels it, leaving an empty list.
		assertEquals("[1]", TestSession.collectedIds(token, "1", "school_list"));
		assertEquals(1, ((SchoolInfo) list.getItemAtPosition(1)).getCollected());

		firstRow(list).findViewById(R.id.collect_layout).performClick();
		waitUntil("the cancel reply", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", TestSession.collectedIds(token, "1", "school_list"));
	}

	@Test
	public void aRowsCollectWhenLoggedOutOpensLogin() throws Exception {
		SelectSchoolActivity finder = Robolectric.buildActivity(SelectSchoolActivity.class).setup().get();
		ListView list = (ListView) finder.findViewById(R.id.select_school_lv);
		waitForReplies();

		// While logged out, the row's collect opens LoginActivity and toasts without waiting on
		// any request.
		firstRow(list).findViewById(R.id.collect_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());
		assertEquals("尚未登录，不能收藏", ShadowToast.getTextOfLatestToast());
	}

	/** What the app toasts for a request that failNext failed. */
	private static final String FAILED = "backend error: failing on purpose";

	/** Makes the next load-more fail, then loads more again; gives the page that second request asked for. */
	private String pageAskedAfterAFailedLoadMore(String path, Runnable loadMore) throws InterruptedException {
		// Clearing the toasts keeps an earlier FAILED from satisfying the first wait.
		ShadowToast.reset();
		backend().failNext(path);
		loadMore.run();
		waitUntil("the failed load-more", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
		// The failed request's params map is kept so the next wait can tell when a newer request
		// has arrived.
		Map<String, String> failed = backend().lastParams(path);
		loadMore.run();
		// The comparison is by identity, so any new request's map ends the wait, even one with
		// equal contents.
		waitUntil("the next load-more", () -> backend().lastParams(path) != failed);
		return backend().lastParams(path).get("page");
	}

	/** The search screen's page at the pager's index. */
	private static <T> T page(SearchActivity search, int index, Class<T> kind) {
		ViewPager pager = (ViewPager) search.findViewById(R.id.vPager_search);
		// The item is cast to the expected fragment class, and a mismatch throws
		// ClassCastException.
		return kind.cast(((CategoryFragmentPagerAdapter) pager.getAdapter()).getItem(index));
	}

	/** Waits for the page's rows, opens the first and gives the detail screen's Intent. */
	private Intent openFirst(Activity activity, int listId, int count, Class<?> detail) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(listId);
		waitUntil(count + " results", () -> rows(list) == count);
		// Position 1 skips the header to reach the first result.
		return open(activity, list, 1, detail);
	}

	private Intent open(Activity activity, ListView list, int position, Class<?> detail) {
		// No row view is given and the id is 0, so the screen's listener must work from the
		// position.
		list.performItemClick(null, position, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(detail.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Picks an entry of a filter's popup by its name. */
	private void pick(Activity activity, int filterId, String name) {
		activity.findViewById(filterId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) popup.getContentView().findViewById(R.id.item_popup_window_lv);
		for (int i = 0; i < options.getCount(); i++) {
			// Options are compared by their CommonTypeInfo name; once one matches, it is clicked
			// and the filter label must then show that name.
			if (name.equals(((com.cylatia.app.bean.CommonTypeInfo) options.getItemAtPosition(i)).getName())) {
				options.performItemClick(null, i, i);
				assertEquals(name, ((TextView) activity.findViewById(filterId)).getText().toString());
				return;
			}
		}
		// Reached only when no option carries the name.
		throw new AssertionError(name + " is not among the options");
	}

	/** The first school row as drawn (child 0 is the pull-to-refresh header). */
	private static View firstRow(ListView list) {
		// Advancing the looper 100 ms lets the list draw its rows before a child is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(1);
	}

	/** Rows shown, without the list's header and footer. */
	private static int rows(ListView list) {
		// A list without an adapter counts as 0; otherwise header and footer are taken off, so an
		// adapter count of 12 means 10 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** Every request of the screen has been answered: no progress dialog is left showing. */
	private void waitForReplies() throws InterruptedException {
		// Requiring at least one dialog to have been shown keeps the wait from passing before the
		// first request has even started.
		waitUntil("the replies", () -> !ShadowDialog.getShownDialogs().isEmpty()
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}
}
