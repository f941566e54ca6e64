/*
 * Opens every detail activity with intents built as the lists, the banners and push notifications
 * build them, and checks the views against the backend's data. List items are fetched with
 * first(): a form POST whose reply is read as JSON and mapped by Gson into the bean the screen
 * expects. An item made with an id alone makes the screen load the rest itself, so those checks
 * wait for the loaded text. click() delivers a UMessage through PushAgent.notificationClicked and
 * reads the intents it started from the application's shadow. Screens that already have their data
 * are asserted on directly.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cylatia.app.bean.AdInfo;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.Courseware;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.LanguageClass;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.bean.VideoInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The detail screens, opened as the lists do (the whole item, as the list reply gives it) and as the
 * banners and push notifications do (an id alone), and the push notification that opens them.
 */
public class DetailScreensTest extends BackendTestCase {

	/**
	 * The application of the current Robolectric environment, used both to build intents and to
	 * read the activities started through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void essayShowsItsPageFromTheListOrFromAPush() throws Exception {
		// The item comes from the list reply, so the screen loads its url with no further request.
		// A pushed item carries only an id and a url and must load that url as well.
		ArticleInfo ai = first("/article/homeList/", "article_list", ArticleInfo.class, "page", "1", "count", "10");
		assertEquals(ai.getUrl(), page(open(EssayDetailsActivity.class, intent(EssayDetailsActivity.class).putExtra("ai", ai))));

		ArticleInfo pushed = new ArticleInfo();
		pushed.setId(3);
		pushed.setUrl("http://api.app.example/page/article/3");
		assertEquals("http://api.app.example/page/article/3", page(open(EssayDetailsActivity.class, intent(EssayDetailsActivity.class).putExtra("ai", pushed))));
	}

	/**
	 * The backend is fresh for each test, so after the collect click this user's article
	 * collection must hold exactly this one article.
	 */
	@Test
	public void collectingAnArticleOnItsPageAddsItToTheUsersCollection() throws Exception {
		String token = TestSession.logIn(backend(), app);
		ArticleInfo ai = first("/article/homeList/", "article_list", ArticleInfo.class, "page", "1", "count", "10");
		Activity a = open(EssayDetailsActivity.class, intent(EssayDetailsActivity.class).putExtra("ai", ai));
		a.findViewById(R.id.collect_ib).performClick();
		waitUntil("the collect reply", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// Type "4" with the article_list key reads back the article collection for the token.
		JsonArray collected = post("/collectList/", "type", "4", "page", "1", "count", "10", "token", token).getAsJsonObject("data").getAsJsonArray("article_list");
		assertEquals(1, collected.size());
		assertEquals(ai.getId(), collected.get(0).getAsJsonObject().get("id").getAsInt());
	}

	@Test
	public void collectingWithoutLoginOpensLogin() throws Exception {
		MajorInfo mi = new MajorInfo();
		mi.setId(1);
		Activity a = open(MajorInfoActivity.class, intent(MajorInfoActivity.class).putExtra("mi", mi));
		waitUntil("the major", () -> text(a, R.id.major_info_tv).length() > 0);
		a.findViewById(R.id.collect_ib).performClick();
		assertEquals("尚未登录，不能收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void advertShowsItsTitleAndPage() throws Exception {
		// The ad list is asked for with an empty user_id.
		AdInfo ad = first("/ad/index/", "advert_list", AdInfo.class, "user_id", "");
		Activity a = open(AdDetailsActivity.class, intent(AdDetailsActivity.class).putExtra("ai", ad));
		assertEquals("德国留学说明会", text(a, R.id.title_tv));
		assertEquals("http://api.app.example/page/advert/1", page(a));
	}

	@Test
	public void schoolFromTheListOrByAnIdGivenAsNumberOrText() throws Exception {
		SchoolInfo si = first("/school/search/", "school_list", SchoolInfo.class, "page", "1", "count", "10");
		// A school from the list (type "all", flag 0) fills its name and label without a wait, and
		// its view flipper holds 2 children.
		Activity a = open(SchoolInfoActivity.class, intent(SchoolInfoActivity.class).putExtra("si", si).putExtra("type", "all").putExtra("flag", 0));
		assertEquals("慕尼黑工业大学", text(a, R.id.school_name_tv));
		assertEquals("标签：TU9 / 精英大学 / 免学费", text(a, R.id.label_tv));
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.school_view_flipper)).getChildCount());

		// banner type 2 and the push put the id as an int, banner type 4 as a String
		Activity byInt = open(SchoolInfoActivity.class, intent(SchoolInfoActivity.class).putExtra("id", 2).putExtra("flag", 1));
		waitUntil("school 2", () -> text(byInt, R.id.school_name_tv).equals("柏林洪堡大学"));
		Activity byText = open(SchoolInfoActivity.class, intent(SchoolInfoActivity.class).putExtra("id", "4").putExtra("flag", 1));
		waitUntil("school 4", () -> text(byText, R.id.school_name_tv).equals("海德堡大学"));
		assertEquals("海德堡大学位于巴登-符腾堡州，是一所综合大学。", text(byText, R.id.school_info_tv));
	}

	@Test
	public void majorDetailsFromTheListOrByIdAlone() throws Exception {
		// Even for the list's item the test waits for the info text, which appears only after the
		// screen has loaded it.
		MajorInfo mi = first("/search/", "major_list", MajorInfo.class, "type", "2", "key", "", "page", "1", "count", "10");
		Activity a = open(MajorInfoActivity.class, intent(MajorInfoActivity.class).putExtra("mi", mi));
		waitUntil("major 1", () -> text(a, R.id.major_info_tv).equals("机械工程专业（本科）：课程、学制与申请要求。"));

		// A bean holding only id 2 must make the screen fetch the major's name itself.
		MajorInfo byId = new MajorInfo();
		byId.setId(2);
		Activity b = open(MajorInfoActivity.class, intent(MajorInfoActivity.class).putExtra("mi", byId));
		waitUntil("major 2", () -> text(b, R.id.major_name_tv).equals("计算机科学"));
	}

	@Test
	public void apsPostFromTheListOrByIdAlone() throws Exception {
		// A post from the list shows its major and teacher at once. One made from id 1 alone waits
		// for the load, then shows the interview text and makes pic_iv visible.
		HelpInfo hi = first("/search/", "help_list", HelpInfo.class, "type", "3", "key", "", "page", "1", "count", "10");
		Activity a = open(AuditExperienceDetailActivity.class, intent(AuditExperienceDetailActivity.class).putExtra("hi", hi));
		assertEquals("经济学", text(a, R.id.major_name_tv));
		assertEquals("审核老师：张老师", text(a, R.id.teacher_name_tv));

		HelpInfo byId = new HelpInfo();
		byId.setId(1);
		Activity b = open(AuditExperienceDetailActivity.class, intent(AuditExperienceDetailActivity.class).putExtra("hi", byId));
		waitUntil("post 1", () -> text(b, R.id.major_name_tv).equals("机械工程"));
		assertEquals("面试题目：介绍一门你学过的专业课。", text(b, R.id.face_exam_tv));
		assertEquals(View.VISIBLE, b.findViewById(R.id.pic_iv).getVisibility());
	}

	@Test
	public void onlyThePostsAuthorCanEditIt() throws Exception {
		// Logs in by hand instead of through TestSession: it sets key_is_login and adds a UserInfo
		// with id 1 to the manager's user list, with no token.
		UserInfo author = new UserInfo();
		author.setId(1);
		GlobalValueManager gvm = GlobalValueManager.getInstance(app);
		gvm.putBoolean(app, "key_is_login", true);
		gvm.getUserInfoList().add(author);
		HelpInfo other = new HelpInfo();
		other.setId(3);
		// For post 3 the edit button must stay hidden once the post has loaded.
		Activity a = open(AuditExperienceDetailActivity.class, intent(AuditExperienceDetailActivity.class).putExtra("hi", other));
		waitUntil("post 3", () -> text(a, R.id.major_name_tv).equals("经济学"));
		assertEquals(View.GONE, a.findViewById(R.id.edit_tv).getVisibility());

		HelpInfo own = new HelpInfo();
		own.setId(1);
		// For post 1 the edit button appears, and its click hands the fully loaded post, not the
		// id-only bean, to EditApsAeActivity.
		Activity b = open(AuditExperienceDetailActivity.class, intent(AuditExperienceDetailActivity.class).putExtra("hi", own));
		waitUntil("post 1", () -> b.findViewById(R.id.edit_tv).getVisibility() == View.VISIBLE);
		b.findViewById(R.id.edit_tv).performClick();
		Intent edit = shadowOf(b).getNextStartedActivity();
		assertEquals(EditApsAeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("机械工程", ((HelpInfo) edit.getSerializableExtra("hi")).getMajor());
	}

	@Test
	public void languageClassFromTheListWithOrWithoutFlagOrById() throws Exception {
		// A class from the list shows its name and label at once. One opened from lc_id 4 with
		// flag 1 is loaded and then shows its info text.
		LanguageClass lc = first("/learn/search/", "language_class_list", LanguageClass.class, "page", "1", "count", "10");
		// the collections list puts no flag
		Activity a = open(LanguageClassDetailActivity.class, intent(LanguageClassDetailActivity.class).putExtra("lc", lc));
		assertEquals("柏林歌德学院德语强化班", text(a, R.id.language_class_name_tv));
		assertEquals("标签：A1-B2 / 小班", text(a, R.id.label_tv));

		Activity b = open(LanguageClassDetailActivity.class, intent(LanguageClassDetailActivity.class).putExtra("lc_id", 4).putExtra("flag", 1));
		waitUntil("class 4", () -> text(b, R.id.language_class_name_tv).equals("北京德语培训中心"));
		assertEquals("北京德语培训中心：课程安排、上课地点和报名须知。", text(b, R.id.lc_info_tv));
	}

	@Test
	public void videoPlaysFromTheListOrById() throws Exception {
		// A video from the list sets its URI immediately. One given by id 2 with flag 1 is loaded
		// first, then must set its URI and be playing.
		VideoInfo vi = first("/learn/media/search/", "media_list", VideoInfo.class, "page", "1", "count", "10");
		Activity a = open(VideoActivity.class, intent(VideoActivity.class).putExtra("vi", vi));
		assertEquals("在面包店买东西", text(a, R.id.video_name_tv));
		assertEquals("http://api.app.example/page/media/1", shadowOf((VideoView) a.findViewById(R.id.video_view_one)).getVideoURIString());

		VideoInfo byId = new VideoInfo();
		byId.setId(2);
		Activity b = open(VideoActivity.class, intent(VideoActivity.class).putExtra("vi", byId).putExtra("flag", 1));
		waitUntil("video 2", () -> text(b, R.id.video_name_tv).equals("问路"));
		VideoView video = (VideoView) b.findViewById(R.id.video_view_one);
		assertEquals("http://api.app.example/page/media/2", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	@Test
	public void coursewareShowsItsPageFromTheListOrFromAPush() throws Exception {
		// Courseware follows the same pattern as the essay: the list's item and a pushed bean with
		// id and url each load their url into the WebView.
		Courseware cw = first("/learn/courseware/search/", "courseware_list", Courseware.class, "page", "1", "count", "10");
		Activity a = open(CoursewareDetailsActivity.class, intent(CoursewareDetailsActivity.class).putExtra("courseware", cw));
		assertEquals("A1 冠词与名词的性", text(a, R.id.courseware_name_tv));
		assertEquals("http://api.app.example/page/courseware/1", page(a));

		Courseware pushed = new Courseware();
		pushed.setId(2);
		pushed.setUrl("http://api.app.example/page/courseware/2");
		assertEquals("http://api.app.example/page/courseware/2", page(open(CoursewareDetailsActivity.class, intent(CoursewareDetailsActivity.class).putExtra("courseware", pushed))));
	}

	@Test
	public void serviceFromTheListOrById() throws Exception {
		// With flag 0 the product from the list fills price and intro at once; with flag 1 only
		// the id 2 is given and the screen loads the rest.
		Product product = first("/service/index/", "service_list", Product.class, "page", "1", "count", "10");
		Activity a = open(ServiceDetailActivity.class, intent(ServiceDetailActivity.class).putExtra("product", product).putExtra("flag", 0));
		assertEquals("¥12000", text(a, R.id.price_tv));
		assertEquals("留学申请全程服务：服务内容与流程。", text(a, R.id.product_intro_tv));

		Activity b = open(ServiceDetailActivity.class, intent(ServiceDetailActivity.class).putExtra("id", 2).putExtra("flag", 1));
		waitUntil("service 2", () -> text(b, R.id.price_tv).equals("¥3000"));
		assertEquals("APS 审核辅导", text(b, R.id.title_tv));
	}

	@Test
	public void serviceThatNoLongerExistsShowsTheServersError() throws Exception {
		// The backend answers id 99 with an error, and its message must reach the user as a toast.
		open(ServiceDetailActivity.class, intent(ServiceDetailActivity.class).putExtra("id", 99).putExtra("flag", 1));
		waitUntil("the error", () -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void examDetailsFromTheListOrByIdAlone() throws Exception {
		// The exam list is asked for with order "2"; both the full item and an id-only bean lead
		// to loaded texts.
		Exam exam = first("/exam/search/", "exam_list", Exam.class, "page", "1", "count", "10", "order", "2");
		Activity a = open(ExamDetailsActivity.class, intent(ExamDetailsActivity.class).putExtra("exam", exam));
		waitUntil("exam 1", () -> text(a, R.id.exam_info_tv).equals("德福考试三月场：时间、地点和报名方式。"));

		Exam byId = new Exam();
		byId.setId(2);
		Activity b = open(ExamDetailsActivity.class, intent(ExamDetailsActivity.class).putExtra("exam", byId));
		waitUntil("exam 2", () -> text(b, R.id.exam_name_tv).equals("DSH 考前冲刺班"));
	}

	@Test
	public void pushNotificationOpensTheDetailOfItsTypeOrJustTheApp() throws Exception {
		// A push of type 1 with key 2 must start the school screen for school 2.
		Intent school = click("type", "1", "key", "2");
		Activity a = open(SchoolInfoActivity.class, school);
		waitUntil("school 2", () -> text(a, R.id.school_name_tv).equals("柏林洪堡大学"));

		// A push of type 4 carries key 5 and the url, and the started intent must already hold an
		// ArticleInfo with id 5.
		Intent article = click("type", "4", "key", "5", "url", "http://api.app.example/page/article/5");
		assertEquals(5, ((ArticleInfo) article.getSerializableExtra("ai")).getId());
		assertEquals("http://api.app.example/page/article/5", page(open(EssayDetailsActivity.class, article)));

		// A message with a key but no type must start only MainActivity; the null next intent
		// proves nothing else was started.
		UMessage plain = new UMessage();
		plain.extra.put("key", "2");
		PushAgent.getInstance(app).notificationClicked(plain);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Delivers a clicked notification with these extras; gives the detail screen it starts, after the app's launch. */
	private Intent click(String... extras) {
		// Extras are read in name and value pairs, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		UMessage msg = new UMessage();
		for (int i = 0; i < extras.length; i += 2) {
			msg.extra.put(extras[i], extras[i + 1]);
		}
		PushAgent.getInstance(app).notificationClicked(msg);
		// The first intent started through the application is returned as the detail, and the one
		// after it must be MainActivity.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		return detail;
	}

	/** The first item of a list reply, read as the app reads it. */
	private <T> T first(String path, String key, Class<T> type, String... form) throws Exception {
		// The reply must hold data with a non-empty array under key; an empty array makes get(0)
		// throw.
		return new Gson().fromJson(post(path, form).getAsJsonObject("data").getAsJsonArray(key).get(0), type);
	}

	/** A form POST to the backend's route, its reply read as JSON. */
	private static JsonObject post(String path, String... form) throws Exception {
		// The path is always prefixed with the https base, so requests made by these helpers never
		// send a token over plain http.
		return JsonParser.parseString(TestSession.post("https://api.app.example" + path, form)).getAsJsonObject();
	}

	private Intent intent(Class<? extends Activity> screen) {
		return new Intent(app, screen);
	}

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup() runs the activity through create, start and resume, so views and the first
		// requests exist on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String page(Activity a) {
		// The url the screen last asked its WebView to load, not a page the WebView actually
		// fetched.
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
