/*
 * Runs MainActivity's four tabs under Robolectric against the backend. It checks the home adverts
 * and articles, the discover categories and paging, the sorting and filtering of the services
 * grid, tab selection state and recreation, and also InternetConnDetector's result and push-device
 * registration when the app starts already logged in. open() builds the activity into the main
 * field and waits until both the article list and the advert flipper have content. The helpers
 * flipper, rows, titles, started, tap and pick all read main, so open() or an assignment to main
 * must come first. tap and pick drain the main looper after a click, so that posted work runs
 * before the next assertion.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatia.app.bean.AdInfo;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.InternetConnDetector;
import com.cylatia.app.view.AdViewFlipper;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: its four tabs against the backend stand-in. */
public class MainScreenTest extends BackendTestCase {

	/**
	 * Assigned by open() or directly by a test; every helper below reads it.
	 */
	private MainActivity main;

	private MainActivity open() throws InterruptedException {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The condition needs both article rows and at least one advert view before any test
		// starts asserting.
		waitUntil("the home tab", () -> titles(R.id.essay_lv).size() > 0 && flipper().getChildCount() > 0);
		return main;
	}

	private AdViewFlipper flipper() {
		return (AdViewFlipper) main.findViewById(R.id.ad_view_flipper);
	}

	/** What the list or grid shows, as the beans of its rows (a list's header and footer left out). */
	private List<Object> rows(int id) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(id);
		List<Object> rows = new ArrayList<Object>();
		// The null check on the adapter sits in the loop condition, so a list that has no adapter
		// yet gives an empty result instead of throwing; the adapter's count includes the header
		// and footer, whose null items are dropped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) != null) {
				rows.add(list.getItemAtPosition(i));
			}
		}
		return rows;
	}

	private List<String> titles(int id) {
		List<String> titles = new ArrayList<String>();
		for (Object row : rows(id)) {
			// Any row that is not a Product is cast to ArticleInfo, so this only suits lists of
			// those two kinds; any other bean would throw ClassCastException.
			titles.add(row instanceof Product ? ((Product) row).getTitle() : ((ArticleInfo) row).getTitle());
		}
		return titles;
	}

	private String started() {
		// Each call consumes the next recorded start, so successive calls see successive screens,
		// and null means nothing was started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry of the popup a filter opened. */
	private void pick(int filter, int position) {
		tap(filter);
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.item_popup_window_lv);
		// Draining the looper lets the popup's list lay out its rows before one is taken by index
		// and clicked.
		shadowOf(Looper.getMainLooper()).idle();
		options.performItemClick(options.getChildAt(position), position, position);
	}

	@Test
	public void homeTabShowsTheBackendsAdvertsAndArticles() throws Exception {
		open();
		// There are four adverts, each with its own indicator dot.
		assertEquals(4, flipper().getChildCount());
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.ad_point_layout)).getChildCount());
		// the home articles, newest first
		assertEquals(Arrays.asList("德语学习：常用学术词汇", "如何准备德福考试", "德国留学签证新规解读", "德国大学开放日活动报名"), titles(R.id.essay_lv));

		ListView essays = (ListView) main.findViewById(R.id.essay_lv);
		// The item at position 1 is the article with id 4.
		essays.performItemClick(essays.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EssayDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, ((ArticleInfo) intent.getSerializableExtra("ai")).getId());
	}

	@Test
	public void theBannerFlipsAndSwipesAndATapOpensTheAdvertShown() throws Exception {
		open();
		// Before any flip, the first advert is displayed; it opens AdDetailsActivity with the
		// advert itself as its extra.
		flipper().performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("本周六举办德国留学说明会，欢迎参加。", ((AdInfo) intent.getSerializableExtra("ai")).getContent());

		// after 5 s the second advert (a school) is shown, and its dot is lit
		flipper().dispatchWindowVisibilityChanged(View.VISIBLE);
		// Making the window visible lets the flipper run, and advancing the clock 5000 ms moves it
		// on by exactly one child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, flipper().getDisplayedChild());
		ImageView dot = (ImageView) ((LinearLayout) main.findViewById(R.id.ad_point_layout)).getChildAt(1);
		// The lit dot is the one at the displayed child's index.
		assertEquals(R.drawable.ad_point_pressed, shadowOf(dot.getDrawable()).getCreatedFromResId());
		flipper().performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SchoolInfoActivity.class.getName(), intent.getComponent().getClassName());
		// A school advert passes only an int id of 1, not a serialized bean.
		assertEquals(1, intent.getIntExtra("id", 0));

		// a swipe to the left shows the next one, a language class
		long t = SystemClock.uptimeMillis();
		// The swipe goes from x 300 through 200 to 50, 250 px to the left within 40 ms, which
		// advances from child 1 to child 2; that advert opens a language class with lc_id 4.
		flipper().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		flipper().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 50, 0));
		flipper().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(2, flipper().getDisplayedChild());
		flipper().performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LanguageClassDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("lc_id", 0));
	}

	@Test
	public void eachHomeEntryOpensItsScreen() throws Exception {
		open();
		// entries and screens are paired by index; while logged out, the search box opens
		// SearchActivity and the collect button opens LoginActivity.
		int[] entries = {R.id.select_school_tv, R.id.study_german_tv, R.id.go_to_abroad_tv, R.id.aps_tv, R.id.tuans_tv,
				R.id.exam_tv, R.id.score_tv, R.id.exchange_rate_tv, R.id.search_et, R.id.collect_ib};
		Class<?>[] screens = {SelectSchoolActivity.class, LearnGermanActivity.class, GoAbroadActivity.class, ApsActivity.class,
				TuanShenActivity.class, ExamActivity.class, ScoreActivity.class, ExchangeRateActivity.class, SearchActivity.class,
				LoginActivity.class};
		for (int i = 0; i < entries.length; i++) {
			// started() consumes the intent, so each assertion sees only the start caused by this
			// tap.
			tap(entries[i]);
			assertEquals(screens[i].getName(), started());
		}
		// logged in, the collect button opens the collections
		TestSession.logIn(backend(), RuntimeEnvironment.getApplication());
		// After logging in, the same button leads to MyCollectActivity instead.
		tap(R.id.collect_ib);
		assertEquals(MyCollectActivity.class.getName(), started());
	}

	@Test
	public void discoverCategoriesListTheirOwnArticlesAndLoadTheNextPage() throws Exception {
		open();
		tap(R.id.discover_layout);
		int[] tabs = {R.id.discover_activity_rb, R.id.discover_ranking_rb, R.id.discover_study_rb, R.id.discover_news_rb, R.id.discover_life_rb};
		int[] lists = {R.id.discover_activity_lv, R.id.discover_ranking_lv, R.id.discover_study_lv, R.id.discover_news_lv, R.id.discover_life_lv};
		// Six lists must fill before checking: the five category lists plus discover_all_lv.
		waitUntil("the six lists", () -> {
			for (int id : lists) {
				if (rows(id).isEmpty()) {
					return false;
				}
			}
			return rows(R.id.discover_all_lv).size() > 0;
		});
		// Categories run from 1 to 5, and each one's radio button moves the pager to the page of
		// the same number, since page 0 is the all-articles list; every row on that page must
		// carry that type.
		for (int type = 1; type <= 5; type++) {
			tap(tabs[type - 1]);
			assertEquals(type, ((ViewPager) main.findViewById(R.id.vPager_discover)).getCurrentItem());
			for (Object row : rows(lists[type - 1])) {
				assertEquals(type, ((ArticleInfo) row).getType());
			}
		}
		// The news category holds three articles.
		assertEquals(3, rows(R.id.discover_news_lv).size());

		// all articles: ten, then the last two from the second page
		assertEquals(10, rows(R.id.discover_all_lv).size());
		// The footer is looked up inside discover_all_lv because other lists may have their own
		// footer with the same id; clicking it loads page two, taking the count from 10 to 12.
		main.findViewById(R.id.discover_all_lv).findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil("the second page", () -> rows(R.id.discover_all_lv).size() == 12);
		assertEquals("德国大学开放日活动报名", titles(R.id.discover_all_lv).get(11));

		tap(R.id.search_ib);
		assertEquals(SearchActivity.class.getName(), started());
	}

	@Test
	public void servicesGridOrdersByPriceAndFiltersByCategory() throws Exception {
		open();
		tap(R.id.service_layout);
		// Both the product grid and the hot grid must show six services.
		waitUntil("the services", () -> rows(R.id.product_gv).size() == 6 && rows(R.id.hot_gv).size() == 6);

		// Position 1 of the price popup is 价格正序, ascending price; the wait checks for the cheapest
		// item arriving first.
		pick(R.id.price_tv, 1);
		waitUntil("the services by price", () -> titles(R.id.product_gv).get(0).equals("德国银行开户协助"));
		assertEquals("价格正序", ((TextView) main.findViewById(R.id.price_tv)).getText().toString());
		List<String> prices = new ArrayList<String>();
		for (Object row : rows(R.id.product_gv)) {
			prices.add(((Product) row).getPrice());
		}
		// Prices are compared as strings, but the order is numeric: "12000" sorts after "3000",
		// which a string sort would not give.
		assertEquals(Arrays.asList("500", "800", "1500", "2000", "3000", "12000"), prices);

		// Position 2 is 德国周边, three services; the cheapest one still comes first, so the price
		// order survives the category change.
		pick(R.id.category_tv, 2);
		waitUntil("the Germany extras", () -> rows(R.id.product_gv).size() == 3);
		assertEquals("德国周边", ((TextView) main.findViewById(R.id.category_tv)).getText().toString());
		assertEquals(Arrays.asList("德国银行开户协助", "德国接机服务", "德国租房代办"), titles(R.id.product_gv));

		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.product_gv);
		// Cell 0 is 德国银行开户协助, which carries product id 6.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(6, ((Product) intent.getSerializableExtra("product")).getId());
	}

	@Test
	public void theFourTabsSwitchWithTheirSelectedState() throws Exception {
		open();
		int[] tabs = {R.id.home_layout, R.id.discover_layout, R.id.service_layout, R.id.personal_layout};
		int[] texts = {R.id.home_text, R.id.discover_text, R.id.service_text, R.id.personal_text};
		int[] lines = {R.id.tab_home_line, R.id.tab_discover_line, R.id.tab_service_line, R.id.tab_personal_line};
		// The Me tab has 0 here, so its page is never checked for visibility.
		int[] content = {R.id.essay_lv, R.id.discover_tab_rg, R.id.service_tab_rg, 0};
		int yellow = main.getResources().getColor(R.color.main_yellow);
		int grey = main.getResources().getColor(R.color.main_light_grey);
		// The order 1, 2, 3, 0 makes every tab get selected while another is active, ending back
		// at home.
		for (int selected : new int[] {1, 2, 3, 0}) {
			tap(tabs[selected]);
			for (int i = 0; i < 4; i++) {
				// Only the selected tab's text is yellow, and only its underline is visible.
				assertEquals(i == selected ? yellow : grey, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
				assertEquals(i == selected, main.findViewById(lines[i]).getVisibility() == View.VISIBLE);
				// a tab's page is made when it is first chosen, then hidden and shown
				if (content[i] != 0 && main.findViewById(content[i]) != null) {
					assertEquals(i == selected, main.findViewById(content[i]).isShown());
				}
			}
		}
	}

	@Test
	public void aRecreatedMainScreenTakesBackItsTabsInsteadOfAddingNewOnes() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		main = mc.get();
		// Opening the Me tab before recreating means two pages exist when the activity is rebuilt.
		tap(R.id.personal_layout);
		main = mc.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the home tab's page and the Me tab's, the home tab's alone shown
		ViewGroup content = (ViewGroup) main.findViewById(R.id.content);
		// Exactly two children prove the recreated activity reused the existing pages; each page
		// shown again would have added more.
		assertEquals(2, content.getChildCount());
		assertTrue(main.findViewById(R.id.essay_lv).isShown());
		assertFalse(main.findViewById(R.id.login_btn).isShown());
	}

	@Test
	public void aWifiConnectionIsReportedAsWifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is disconnected and wifi connected, and for that state the detector returns 2.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, InternetConnDetector.getInstance(app).isConnectingToInternet());
	}

	@Test
	public void openingTheAppLoggedInRegistersThePushDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A login is stored before open(), so MainActivity starts as logged in.
		TestSession.storeLogin(app, backend().registerUser("13800000002", "secret1", "小明"));
		open();
		UserInfo user = GlobalValueManager.getInstance(app).getUserInfoList().get(0);
		// The wait ends when the stored user gets a device token; that token must equal Umeng's
		// registration id and the one the backend recorded, and must not be empty.
		waitUntil("the device registered", () -> user.getDevice_token() != null);
		String device = UmengRegistrar.getRegistrationId(app);
		assertEquals(device, user.getDevice_token());
		assertEquals(device, backend().deviceToken("13800000002"));
		assertFalse(device.isEmpty());
		assertTrue(GlobalValueManager.getInstance(app).getBoolean(app, "key_is_login"));
	}
}
