/*
 * Exercises the APS screens against the test backend: ApsActivity's four pages, the material list
 * and material detail activities, MyApsActivity and EditApsAeActivity. Each test builds an
 * activity with Robolectric, clicks its views, and takes the intent the activity started to build
 * the next activity by hand, since Robolectric does not launch it. Asynchronous loads are awaited
 * by polling waitUntil on list sizes, toasts or open dialogs. The helpers count and find rows
 * while skipping XListView header and footer views, drive the popups and WriteContentActivity, and
 * log in or post by calling the backend directly.
 */
package com.cylatia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.MaterialApplicationInfo;
import com.cylatia.app.bean.MaterialListInfo;
import com.cylatia.app.fragment.ApsAuditExperienceFragment;
import com.cylatia.app.fragment.ApsMyHelpFragment;
import com.cylatia.app.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** APS: the introduction, the applicant materials, the audit experiences, posting and editing my own. */
public class ApsTest extends BackendTestCase {

	@Test
	public void readsTheIntroduction() throws Exception {
		// The introduction text arrives asynchronously after setup, so it is polled for rather
		// than read at once.
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		final TextView introduce = (TextView) aps.findViewById(R.id.introduce_tv);
		waitUntil("the introduction", () -> introduce.getText().length() > 0);
		assertTrue(introduce.getText().toString().startsWith("APS审核介绍"));
	}

	@Test
	public void readsAnApplicantCategorysMaterialListAndOneMaterial() throws Exception {
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		// The second radio button switches the pager to the applicant-category page; the backend
		// data gives exactly three categories.
		aps.findViewById(R.id.aps_two_rb).performClick();
		ListView applicants = (ListView) aps.findViewById(R.id.list_lv);
		waitUntil("the applicant categories", () -> rows(applicants) == 3);
		click(applicants, "在读大学生");

		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// read only once.
		Intent started = shadowOf(aps).getNextStartedActivity();
		assertEquals("在读大学生", ((MaterialApplicationInfo) started.getSerializableExtra("mai")).getTitle());
		// Building from the started intent carries the serialized "mai" extra into the list
		// activity, which uses it to load and title the materials.
		MaterialListDetailActivity list = Robolectric.buildActivity(MaterialListDetailActivity.class, started).setup().get();
		ListView materials = (ListView) list.findViewById(R.id.m_list_lv);
		waitUntil("the material list", () -> rows(materials) > 0);
		assertEquals("在读大学生", text(list, R.id.title_tv));
		assertEquals(2, rows(materials));
		click(materials, "大学成绩单");

		// The list activity's own shadow holds this intent, separate from the one already taken
		// from aps.
		started = shadowOf(list).getNextStartedActivity();
		assertEquals("大学成绩单", ((MaterialListInfo) started.getSerializableExtra("mli")).getTitle());
		MaterialDetailActivity detail = Robolectric.buildActivity(MaterialDetailActivity.class, started).setup().get();
		assertEquals("大学成绩单", text(detail, R.id.title_tv));
		assertEquals("大学成绩单：原件及翻译件，需公证。", text(detail, R.id.content_tv));
	}

	@Test
	public void readsTheAuditExperiencesNewestFirstAndOpensOne() throws Exception {
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		aps.findViewById(R.id.aps_three_rb).performClick();
		ListView audit = (ListView) aps.findViewById(R.id.audit_lv);
		waitUntil("the experiences", () -> rows(audit) == 3);
		// The order check (economics first, mechanical engineering last) is what shows that the
		// experiences come newest first.
		assertEquals("经济学", item(audit, 0).getMajor());
		assertEquals("留学生小李", item(audit, 0).getUser_name());
		assertEquals("机械工程", item(audit, 2).getMajor());
		click(audit, "计算机科学");

		Intent started = shadowOf(aps).getNextStartedActivity();
		assertEquals(AuditExperienceDetailActivity.class.getName(), started.getComponent().getClassName());
		// The detail activity is not built; only the serialized HelpInfo's id in the "hi" extra is
		// checked.
		assertEquals(2, ((HelpInfo) started.getSerializableExtra("hi")).getId());
	}

	@Test
	public void postsMyExperienceWithAPhoto() throws Exception {
		// The login is stored before the activity is built, so the form commits instead of sending
		// the user to LoginActivity.
		logIn();
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		aps.findViewById(R.id.aps_four_rb).performClick();
		// The pages show loading dialogs while they fetch, and the form is used only after all of
		// them have closed.
		waitUntil("the pages to load", () -> noDialogShowing());
		View form = aps.findViewById(R.id.all_layout);

		// Committing with an empty major name only shows the validation toast; no post follows.
		form.findViewById(R.id.commit_btn).performClick();
		assertEquals("专业名称不能为空", ShadowToast.getTextOfLatestToast());

		aps.findViewById(R.id.category_layout).performClick();
		ListView categories = (ListView) latestPopup().getContentView().findViewById(R.id.item_popup_window_lv);
		// Picking list position 2 (with id 2) chooses the third category; the assertion at the end
		// of the test finds it stored as type 3.
		categories.performItemClick(null, 2, 2);
		assertEquals("工科", text(form, R.id.major_category_tv));

		aps.findViewById(R.id.date_layout).performClick();
		View datePopup = latestPopup().getContentView();
		((WheelView) datePopup.findViewById(R.id.edit_year_show)).setCurrentItem(2016 - 1900);
		((WheelView) datePopup.findViewById(R.id.edit_month_show)).setCurrentItem(2);
		((WheelView) datePopup.findViewById(R.id.edit_day_show)).setCurrentItem(14);
		// Wheel positions are zero-based offsets: the year item is the year minus 1900, and month
		// position 2 and day position 14 appear as 03 and 15 in the text that is checked.
		datePopup.findViewById(R.id.bt_sure).performClick();
		assertEquals("2016-03-15", text(form, R.id.date_tv));

		setText(form, R.id.major_name_et, "物理学");
		setText(form, R.id.teacher_name_et, "赵老师");
		// These fields are written through WriteContentActivity, because tapping them opens that
		// activity instead of editing in place.
		writeContent(aps, R.id.write_exam_et, "牛顿第二定律是什么？");
		writeContent(aps, R.id.face_exam_et, "介绍你的毕业论文。");

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// The file needs the backend.dir system property to point at the backend's files;
		// Files.copy throws FileAlreadyExistsException if the target already exists.
		Files.copy(new File(System.getProperty("backend.dir"), "images/red.png").toPath(), photo.toPath());
		aps.findViewById(R.id.select_btn).performClick();
		latestPopup().getContentView().findViewById(R.id.picture_btn).performClick();
		Intent pick = shadowOf(aps).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers onActivityResult to the activity with the request code of the
		// intent it started, handing back a file Uri to the copied photo.
		shadowOf(aps).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView preview = (ImageView) aps.findViewById(R.id.iv);
		// The preview gets its drawable only after the picked image has been uploaded.
		waitUntil("the upload", () -> preview.getDrawable() != null);

		aps.findViewById(R.id.commit_btn).performClick();
		ListView audit = (ListView) aps.findViewById(R.id.audit_lv);
		// After a commit the app moves to the experience page and reloads it, and the new post
		// comes first because the list is newest first.
		waitUntil("the post on the experience page", () -> "物理学".equals(item(audit, 0).getMajor()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ((ViewPager) aps.findViewById(R.id.vPager_aps)).getCurrentItem());
		HelpInfo mine = item(audit, 0);
		assertEquals(3, mine.getType());
		assertEquals("2016-03-15", mine.getAudit_time());
		assertEquals("牛顿第二定律是什么？", mine.getWritten_question());
		// The post carries the registered user's name, not anything typed into the form.
		assertEquals("小张", mine.getUser_name());
		// Downloading the stored image URL and comparing bytes shows that the uploaded file is the
		// picked one, unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(mine.getImage()));
	}

	@Test
	public void aLoggedOutCommitGoesToLoginAndCommitsOnceLoggedIn() throws Exception {
		// No login here, so the first commit must divert to LoginActivity.
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		aps.findViewById(R.id.aps_four_rb).performClick();
		waitUntil("the pages to load", () -> noDialogShowing());
		View form = aps.findViewById(R.id.all_layout);
		setText(form, R.id.major_name_et, "化学");
		setText(form, R.id.write_exam_et, "什么是化学键？");
		setText(form, R.id.face_exam_et, "介绍一个实验。");

		aps.findViewById(R.id.commit_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(aps).getNextStartedActivity().getComponent().getClassName());
		// Asserting no toast shows that a logged-out commit skips both validation feedback and
		// posting.
		assertNull(ShadowToast.getTextOfLatestToast());

		logIn();
		// The same activity, built while logged out, now commits; the login is read at commit
		// time, not when the activity is created.
		aps.findViewById(R.id.commit_btn).performClick();
		waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsMyPostsAndEditsOne() throws Exception {
		String token = logIn();
		// Posting through the backend directly sets up two rows; physics is posted last, so it is
		// row 0.
		postHelp(token, "数学");
		postHelp(token, "物理学");
		ActivityController<MyApsActivity> controller = Robolectric.buildActivity(MyApsActivity.class).setup();
		MyApsActivity mine = controller.get();
		ListView list = (ListView) mine.findViewById(R.id.my_aps_lv);
		waitUntil("my posts", () -> rows(list) == 2);
		assertEquals("物理学", item(list, 0).getMajor());
		click(list, "数学");

		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(AuditExperienceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The editor is built from the detail intent's "hi" extra instead of going through the
		// detail screen.
		Intent edit = new Intent(mine, EditApsAeActivity.class).putExtra("hi", detail.getSerializableExtra("hi"));
		EditApsAeActivity editor = Robolectric.buildActivity(EditApsAeActivity.class, edit).setup().get();
		// The editor shows a dialog while it fetches its upload token, so fields are checked only
		// once the dialog is gone.
		waitUntil("the upload token", () -> noDialogShowing());
		assertEquals("数学", text(editor, R.id.major_name_et));
		// A post made with type 1 shows the first category's text in the editor.
		assertEquals("文科，文化及社会科学", text(editor, R.id.major_category_tv));

		setText(editor, R.id.major_name_et, "");
		editor.findViewById(R.id.commit_btn).performClick();
		assertEquals("专业名称不能为空", ShadowToast.getTextOfLatestToast());

		setText(editor, R.id.major_name_et, "应用数学");
		setText(editor, R.id.advice_et, "多做题。");
		editor.findViewById(R.id.commit_btn).performClick();
		ShadowActivity shadowEditor = shadowOf(editor);
		waitUntil("the edit", () -> shadowEditor.peekNextStartedActivity() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Intent back = shadowEditor.getNextStartedActivity();
		// The editor sends flag 3 back to ApsActivity, which opens it on pager page 2 (the
		// experiences), as asserted below.
		assertEquals(3, back.getIntExtra("flag", 0));

		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class, back).setup().get();
		assertEquals(2, ((ViewPager) aps.findViewById(R.id.vPager_aps)).getCurrentItem());
		ListView audit = (ListView) aps.findViewById(R.id.audit_lv);
		// Five rows: three seed experiences plus the two posted above.
		waitUntil("the experiences", () -> rows(audit) == 5);
		// Pausing and resuming MyApsActivity makes it reload. The edited post stays at row 1, so
		// an edit changes the content without moving the post ahead of newer ones.
		controller.pause().resume();
		waitUntil("my posts again", () -> "应用数学".equals(item(list, 1).getMajor()));
		assertEquals("多做题。", item(list, 1).getSuggest());
		assertEquals(2, rows(list));
	}

	@Test
	public void myPostsAreNotRepeatedAfterComingBackFromThePageBelow() throws Exception {
		String token = logIn();
		// Eleven posts exceed the ten-row first page by one, so a second page holds exactly one
		// row.
		for (int i = 1; i <= 11; i++) {
			postHelp(token, "专业" + i);
		}
		ActivityController<MyApsActivity> controller = Robolectric.buildActivity(MyApsActivity.class).setup();
		MyApsActivity mine = controller.get();
		ListView list = (ListView) mine.findViewById(R.id.my_aps_lv);
		waitUntil("the first page", () -> rows(list) == 10);
		mine.onLoadMore();
		waitUntil("the second page", () -> rows(list) == 11);

		// Resuming reloads from the first page, leaving 10 rows rather than 11 or 21. Newest first
		// puts the eleventh post at row 0.
		controller.pause().resume();
		waitUntil("the reload", () -> noDialogShowing());
		assertEquals(10, rows(list));
		assertEquals("专业11", item(list, 0).getMajor());
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() throws Exception {
		String token = logIn();
		for (int i = 1; i <= 11; i++) {
			postHelp(token, "专业" + i);
		}
		MyApsActivity mine = Robolectric.buildActivity(MyApsActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_aps_lv);
		waitUntil("my first page", () -> rows(list) == 10);
		// failNext makes the backend fail the next request to that path, here the second page of
		// my posts.
		backend().failNext("/aps/help/mine/");
		mine.onLoadMore();
		waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		// A second onLoadMore asks for the same page again. Row 10 being the oldest post shows the
		// failed page was not skipped.
		mine.onLoadMore();
		waitUntil("my second page", () -> rows(list) == 11);
		assertEquals("专业1", item(list, 10).getMajor());

		// everyone's experiences: the 3 seed posts and my 11
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		ViewPager pager = (ViewPager) aps.findViewById(R.id.vPager_aps);
		// getItem(2) gives the experience fragment used for the onLoadMore calls below.
		ApsAuditExperienceFragment experiences = (ApsAuditExperienceFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
		ListView audit = (ListView) aps.findViewById(R.id.audit_lv);
		waitUntil("the first page", () -> rows(audit) == 10);
		// The earlier failure toast is cleared so that the next poll waits for a new one instead
		// of passing at once.
		ShadowToast.reset();
		backend().failNext("/aps/help/list/");
		experiences.onLoadMore();
		waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		experiences.onLoadMore();
		// Fourteen rows are the three seed posts plus all eleven of mine, reached once the retried
		// second page arrives.
		waitUntil("the second page", () -> rows(audit) == 14);
	}

	@Test
	public void aPickedPictureTheProviderHasNoFileOfIsReported() throws Exception {
		logIn();
		// This registers NoFilePictures under the authority of the content Uri below, so resolving
		// that Uri reaches its query.
		Robolectric.buildContentProvider(NoFilePictures.class).create("pictures.example");
		Intent picked = new Intent().setData(Uri.parse("content://pictures.example/images/7"));

		HelpInfo hi = new HelpInfo();
		hi.setId(1);
		hi.setType(1);
		EditApsAeActivity editor = Robolectric.buildActivity(EditApsAeActivity.class,
				new Intent().putExtra("hi", hi)).setup().get();
		// onActivityResult is called directly with the editor's public request code, skipping the
		// picker; the provider's cursor has no file path, which gives the toast checked next.
		editor.onActivityResult(EditApsAeActivity.REQUEST_CODE_PICTURE, Activity.RESULT_OK, picked);
		assertEquals("未能找到任何图片", ShadowToast.getTextOfLatestToast());

		// The toast is reset so that the second check can only be satisfied by the form fragment's
		// own toast.
		ShadowToast.reset();
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		ViewPager pager = (ViewPager) aps.findViewById(R.id.vPager_aps);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(3)
				.onActivityResult(ApsMyHelpFragment.REQUEST_CODE_PICTURE, Activity.RESULT_OK, picked);
		assertEquals("未能找到任何图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondPostFromTheFormKeepsTheFirstPostsPhoto() throws Exception {
		logIn();
		ApsActivity aps = Robolectric.buildActivity(ApsActivity.class).setup().get();
		aps.findViewById(R.id.aps_four_rb).performClick();
		waitUntil("the pages to load", () -> noDialogShowing());
		View form = aps.findViewById(R.id.all_layout);
		ListView audit = (ListView) aps.findViewById(R.id.audit_lv);
		setText(form, R.id.write_exam_et, "什么是化学键？");
		setText(form, R.id.face_exam_et, "介绍一个实验。");

		setText(form, R.id.major_name_et, "化学");
		// The second pick must replace the preview's drawable; pickPhoto waits for a different
		// drawable object, not just a non-null one.
		File red = pickPhoto(aps, "red.png");
		aps.findViewById(R.id.commit_btn).performClick();
		waitUntil("the first post", () -> "化学".equals(item(audit, 0).getMajor()));

		setText(form, R.id.major_name_et, "生物学");
		File blue = pickPhoto(aps, "blue.png");
		aps.findViewById(R.id.commit_btn).performClick();
		waitUntil("the second post", () -> "生物学".equals(item(audit, 0).getMajor()));

		// Each post keeps its own image: the newest has the blue bytes, while the first still has
		// the red ones after the form's later upload.
		assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(item(audit, 0).getImage()));
		assertEquals("化学", item(audit, 1).getMajor());
		assertArrayEquals(Files.readAllBytes(red.toPath()), fetch(item(audit, 1).getImage()));
	}

	// ---- helpers ----

	/** A picture provider with a row for every picture but no file path column, as a cloud gallery's. */
	public static class NoFilePictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has only a display-name column and no file-path column, whatever
			// projection is asked for; every query returns this single row.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
			cursor.addRow(new Object[] {"IMG_0007.jpg"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Picks the backend's image of that name from the gallery in the APS form and waits for its upload; returns the file. */
	private File pickPhoto(ApsActivity aps, String image) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), image);
		Files.copy(new File(System.getProperty("backend.dir"), "images/" + image).toPath(), photo.toPath());
		ImageView preview = (ImageView) aps.findViewById(R.id.iv);
		Drawable before = preview.getDrawable();
		aps.findViewById(R.id.select_btn).performClick();
		latestPopup().getContentView().findViewById(R.id.picture_btn).performClick();
		Intent pick = shadowOf(aps).getNextStartedActivityForResult().intent;
		shadowOf(aps).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Comparing by identity with the drawable taken before the pick makes the wait work when
		// the preview already shows an earlier photo.
		waitUntil("the upload of " + image, () -> preview.getDrawable() != before);
		return photo;
	}

	/** Logs in a new user 小张 (the backend names her posts after her); returns the token. */
	private String logIn() {
		String token = backend().registerUser("13800000001", "secret1", "小张");
		// Storing the registered token in the application makes the app act as logged in for this
		// user.
		TestSession.storeLogin(RuntimeEnvironment.getApplication(), token);
		return token;
	}

	/** Posts an experience for the token's user straight to the backend (setting up, not the app). */
	private static void postHelp(String token, String major) throws Exception {
		String body = TestSession.post("https://api.appservice.example/aps/help/new/", "token", token, "type", "1",
				"audit_time", "2016-03-01", "major", major, "written_question", "q", "interview_question", "q");
		// Success is recognized by the returnCode 1 field appearing in the raw reply text, not by
		// parsing the JSON.
		assertTrue(body.contains("\"returnCode\":1"));
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// InputStream.readAllBytes reads the downloaded image until end of stream.
			return in.readAllBytes();
		}
	}

	/** Writes the field's text in WriteContentActivity, as a tap on the field does, and hands the result back. */
	private static void writeContent(ApsActivity aps, int field, String content) {
		aps.findViewById(field).performClick();
		Intent request = shadowOf(aps).getNextStartedActivityForResult().intent;
		WriteContentActivity writer = Robolectric.buildActivity(WriteContentActivity.class, request).setup().get();
		setText(writer, R.id.edit_content, content);
		// sendMsg is called with a null view, as its click handler would be, to set the result and
		// finish.
		writer.sendMsg(null);
		// isFinishing confirms that sendMsg accepted the text; a result is read only after that.
		assertTrue(writer.isFinishing());
		// The writer's result code and intent are handed back through the request intent, so
		// ApsActivity sees the same request code it used.
		shadowOf(aps).receiveResult(request, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		assertEquals(content, text(aps, field));
	}

	private static PopupWindow latestPopup() {
		// The popup is looked up on the application's shadow; assertNotNull fails the test when no
		// popup has been shown yet.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup;
	}

	private static boolean noDialogShowing() {
		// getShownDialogs also lists dialogs that were shown and later dismissed, so each one's
		// isShowing decides.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Rows of a list with a header (XListView), not counting it. */
	private static int rows(ListView list) {
		// XListView wraps the adapter with its header and footer. For example, ten items plus one
		// header and one footer give getCount 12, and 12 - 1 - 1 = 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static HelpInfo item(ListView list, int row) {
		// Row numbers are offset by the header count so that row 0 is the first data item.
		return (HelpInfo) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** Taps the row whose item's text (title or major) is the one given. */
	private static void click(ListView list, String title) {
		// Only data positions between the header and the footer are scanned. HelpInfo rows match
		// on the major and material rows on the title; any other item type would fail the cast to
		// MaterialApplicationInfo.
		for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount() - list.getFooterViewsCount(); p++) {
			Object o = list.getItemAtPosition(p);
			String t = o instanceof HelpInfo ? ((HelpInfo) o).getMajor()
					: o instanceof MaterialListInfo ? ((MaterialListInfo) o).getTitle() : ((MaterialApplicationInfo) o).getTitle();
			if (title.equals(t)) {
				list.performItemClick(null, p, p);
				return;
			}
		}
		// No matching row fails the test with the title that was looked for.
		throw new AssertionError("no row " + title);
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window, including views inside fragments.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String s) {
		setText(a.getWindow().getDecorView(), id, s);
	}

	private static void setText(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}
}
