/*
 * Robolectric tests that run account flows through the real screens. Each test clicks views and
 * sets field text, then checks toasts, started intents, the latest popup and stored preferences.
 * Started intents are taken with next() and used to build the following activity, so screens open
 * with the extras the app itself passed. Replies from backend() arrive asynchronously, so checks
 * on their results wait with waitUntil or waitForToast; purely local checks are asserted at once.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.manager.GlobalValueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The account through the real screens against the backend stand-in: register, log in, reset
 * the password, the Me tab, the profile, feedback and the settings.
 */
public class AccountTest extends BackendTestCase {

	@Test
	public void registerWithTheIssuedSmsCodeThenTheMeTabShowsTheNewUser() throws Exception {
		// The Me tab's register link starts RegisterActivity; the next screen is built from that
		// intent.
		MainActivity main = meTab().get();
		main.findViewById(R.id.register_tv).performClick();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next(main)).setup().get();
		pickAvatar(reg);
		fillRegister(reg, "小明", "13800000001");
		// The code is read only after the success toast, so it has been issued.
		askCode(reg);
		Button codeBtn = (Button) reg.findViewById(R.id.get_verify_code_btn);
		// Right after a successful request, the code button is disabled.
		assertFalse(codeBtn.isEnabled()); // the countdown runs
		type(reg, R.id.verify_code_et, backend().lastSmsCode("13800000001"));
		reg.findViewById(R.id.register_btn).performClick();
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());

		// Registration finishes the screen and starts MainActivity with the flag extra "register".
		Intent toMain = next(reg);
		assertEquals("register", toMain.getStringExtra("flag"));
		MainActivity registered = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// Runs queued main-looper work so the Me tab shows the new user.
		idle();
		assertEquals("小明", text(registered, R.id.uname_tv));
		assertEquals(View.GONE, registered.findViewById(R.id.login_btn).getVisibility());
		// The avatar picked above was uploaded and stored as a URL under the upload path.
		assertTrue(user().getAvatar().startsWith("http://api.app.example/upload/avatar/"));
	}

	@Test
	public void aWrongOrExpiredSmsCodeIsRefused() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		pickAvatar(reg);
		fillRegister(reg, "小明", "13800000001");
		askCode(reg);
		String code = backend().lastSmsCode("13800000001");
		// Picks whichever of two codes differs from the issued one, so the code is always wrong.
		type(reg, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.register_btn).performClick();
		waitForToast("验证码错误");

		// no code was sent to this number
		type(reg, R.id.phone_number_et, "13800000009");
		// The right code typed with a number that never got one gives the expired-code message,
		// not the wrong-code one.
		type(reg, R.id.verify_code_et, code);
		reg.findViewById(R.id.register_btn).performClick();
		waitForToast("验证码已失效，请重新获取验证码");
		assertFalse(reg.isFinishing());
		assertFalse(isLogin());
	}

	@Test
	public void logInWithThePasswordWhileAWrongOneIsRefused() throws Exception {
		backend().registerUser("13800000002", "right-pw", "小红");
		ActivityController<MainActivity> mc = meTab();
		mc.get().findViewById(R.id.login_btn).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(mc.get())).setup().get();
		// Login now covers the main screen; it is restarted later to check that it re-reads the
		// login state.
		mc.pause().stop();

		login.findViewById(R.id.login_btn).performClick();
		// The empty-field check is local, so its toast is already there without waiting.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_number_et, "13800000002");
		type(login, R.id.pwd_et, "wrong-pw");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(isLogin());

		type(login, R.id.pwd_et, "right-pw");
		login.findViewById(R.id.login_btn).performClick();
		waitForToast("登录成功");
		assertTrue(login.isFinishing());
		assertTrue(isLogin());
		assertEquals("小红", user().getName());

		// Resuming the main screen shows the logged-in name and hides the login button.
		mc.restart().resume();
		assertEquals("小红", text(mc.get(), R.id.uname_tv));
		assertEquals(View.GONE, mc.get().findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void resetThePasswordBySmsThenLogInWithTheNewOne() throws Exception {
		backend().registerUser("13800000003", "old-pw", "小刚");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd_tv).performClick();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next(login)).setup().get();
		type(forget, R.id.phone_number_et, "13800000003");
		forget.findViewById(R.id.get_verify_code_btn).performClick();
		waitForToast("验证码发送成功");
		type(forget, R.id.verify_code_et, backend().lastSmsCode("13800000003"));
		forget.findViewById(R.id.next_btn).performClick();
		// peek leaves the intent queued, so next(forget) can still take it below.
		waitUntil("the last step", () -> shadowOf(forget).peekNextStartedActivity() != null);

		ForgetPwdLastActivity last = Robolectric.buildActivity(ForgetPwdLastActivity.class, next(forget)).setup().get();
		type(last, R.id.pwd_et, "new-pw");
		last.findViewById(R.id.commit_btn).performClick();
		waitForToast("密码修改成功");
		Intent back = next(last);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// Returning to login clears the screens above it.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		logIn(Robolectric.buildActivity(LoginActivity.class, back).setup().get(), "13800000003", "new-pw");
		assertTrue(isLogin());
	}

	@Test
	public void editTheProfileThenSexAndEmailAreShownAgain() throws Exception {
		backend().registerUser("13800000004", "pw", "小丽");
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000004", "pw");
		UpdateUserInfoActivity edit = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		assertEquals("13800000004", text(edit, R.id.phone_number_tv));
		pickAvatar(edit); // the user has none yet, and saving needs one
		edit.findViewById(R.id.sex_tv).performClick();
		// The sex field opens SelectSexPopup; woman sends 2.
		popup().getContentView().findViewById(R.id.woman_btn).performClick();
		type(edit, R.id.email_et, "li@mail.example");
		edit.findViewById(R.id.save_btn).performClick();
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());

		UpdateUserInfoActivity again = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		// Sex 2 is shown as 女.
		assertEquals("女", text(again, R.id.sex_tv));
		assertEquals("li@mail.example", text(again, R.id.email_et));
		assertTrue(user().getAvatar().startsWith("http://api.app.example/upload/avatar/"));

		// saving with the sex picker untouched keeps the sex
		type(again, R.id.email_et, "li@other.example");
		again.findViewById(R.id.save_btn).performClick();
		waitUntil("the second save", again::isFinishing);
		UpdateUserInfoActivity third = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup().get();
		assertEquals("女", text(third, R.id.sex_tv));
		assertEquals("li@other.example", text(third, R.id.email_et));
		// The second save sent sex 2 again, not a cleared value.
		assertEquals(2, user().getSex());
	}

	@Test
	public void theProfileKeepsWhatWasTypedAndPickedWhileANewAvatarIsChosen() throws Exception {
		backend().registerUser("13800000006", "pw", "小美");
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000006", "pw");
		// The controller is kept so the lifecycle can be driven around the avatar pick.
		ActivityController<UpdateUserInfoActivity> ec = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup();
		UpdateUserInfoActivity edit = ec.get();
		edit.findViewById(R.id.sex_tv).performClick();
		popup().getContentView().findViewById(R.id.man_btn).performClick();
		type(edit, R.id.email_et, "mei@mail.example");
		// the gallery and the crop screens cover this one while they run
		ec.pause().stop();
		// The gallery and crop results arrive while the profile screen is stopped.
		pickAvatar(edit);
		ec.restart().resume();
		// Sex and email survive the stop and restart.
		assertEquals("男", text(edit, R.id.sex_tv));
		assertEquals("mei@mail.example", text(edit, R.id.email_et));

		edit.findViewById(R.id.save_btn).performClick();
		waitForToast("修改成功");
		assertEquals(1, user().getSex());
		assertEquals("mei@mail.example", user().getEmail());
	}

	@Test
	public void sendFeedbackWhileAnEmptyTextIsRefused() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Found by its visible text, because the test uses no id for it.
		Button sendBtn = findButton(feedback, "提交");
		sendBtn.performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_et, "希望多介绍几所学校");
		sendBtn.performClick();
		waitForToast("反馈成功");
		// The first stored feedback text is exactly what was typed.
		assertEquals("希望多介绍几所学校", backend().feedback().get(0));
	}

	@Test
	public void settingsOpenAboutUsAndTheLegalPageToggleNotificationsAndLogOut() throws Exception {
		backend().registerUser("13800000005", "pw", "小王");
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000005", "pw");
		ActivityController<MainActivity> mc = meTab();
		mc.get().findViewById(R.id.setting_layout).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(mc.get())).setup().get();
		mc.pause().stop();
		// The page addresses are preferences that arrive asynchronously; the links need them.
		waitUntil("the page addresses", () -> !pref("key_legal_provisions_url").isEmpty());

		setting.findViewById(R.id.about_us_layout).performClick();
		assertEquals("http://api.app.example/page/about_us", loadedUrl(AboutUsActivity.class, next(setting)));
		setting.findViewById(R.id.legal_provisions_layout).performClick();
		assertEquals("http://api.app.example/page/laws", loadedUrl(LegalProvisionsActivity.class, next(setting)));

		setting.findViewById(R.id.msg_tb).performClick();
		// Clicking the toggle stores true under key_msg_notify.
		assertTrue(GlobalValueManager.getInstance(setting).getBoolean(setting, "key_msg_notify"));

		setting.findViewById(R.id.exit_btn).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(isLogin());
		// After logout the stored app token reads "1".
		assertEquals("1", pref("key_app_token"));

		mc.restart().resume();
		MainActivity main = mc.get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.uname_tv).getVisibility());
		main.findViewById(R.id.update_info_layout).performClick();
		// While logged out, the profile entry leads to login.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	// ---- steps ----

	/** MainActivity, switched to the Me tab. */
	private ActivityController<MainActivity> meTab() {
		// setup() runs create, start, resume and makes the activity visible before the Me tab is
		// clicked.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.get().findViewById(R.id.personal_layout).performClick();
		idle();
		return mc;
	}

	/** Chooses a picture from the gallery for the avatar and gives back the crop of it. */
	private void pickAvatar(Activity a) {
		// The head image opens the picture popup; the gallery button sends flag 1, which starts
		// ACTION_PICK.
		a.findViewById(R.id.head_iv).performClick();
		popup().getContentView().findViewById(R.id.picture_btn).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picture = Uri.fromFile(new File("stubs/backend/images/red.png").getAbsoluteFile());
		// The pick result carries the picture's file Uri, which must come back as the data of the
		// crop request.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(picture, crop.intent.getData());
		// A 150x150 red bitmap is returned as the "data" extra of the crop result.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFFF0000);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private void fillRegister(RegisterActivity reg, String name, String tel) {
		type(reg, R.id.user_name_et, name);
		type(reg, R.id.pwd_et, "pw-123");
		type(reg, R.id.confirm_pwd_et, "pw-123");
		type(reg, R.id.phone_number_et, tel);
	}

	private void askCode(Activity a) throws InterruptedException {
		a.findViewById(R.id.get_verify_code_btn).performClick();
		waitForToast("验证码发送成功");
	}

	private void logIn(LoginActivity login, String tel, String password) throws InterruptedException {
		type(login, R.id.phone_number_et, tel);
		type(login, R.id.pwd_et, password);
		login.findViewById(R.id.login_btn).performClick();
		waitUntil("the login", login::isFinishing);
	}

	private <T extends Activity> String loadedUrl(Class<T> cls, Intent intent) {
		// setup() runs onCreate, where the page is expected to load its address into the WebView.
		T page = Robolectric.buildActivity(cls, intent).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	// ---- helpers ----

	private void waitForToast(String text) throws InterruptedException {
		waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent next(Activity a) {
		// Takes the oldest queued started intent off the queue, so each call returns the next one.
		return shadowOf(a).getNextStartedActivity();
	}

	private static PopupWindow popup() {
		// The latest popup shown anywhere in the application, which is the one just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Button findButton(Activity a, String label) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// Collects every view whose text contains the label; the first match is used.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	private static void idle() {
		// Runs all main-looper work that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean isLogin() {
		return GlobalValueManager.getInstance(RuntimeEnvironment.getApplication()).getBoolean(RuntimeEnvironment.getApplication(), "key_is_login");
	}

	private static String pref(String key) {
		return GlobalValueManager.getInstance(RuntimeEnvironment.getApplication()).getString(RuntimeEnvironment.getApplication(), key);
	}

	private static UserInfo user() {
		// The first stored user record.
		return GlobalValueManager.getInstance(RuntimeEnvironment.getApplication()).getUserInfoList().get(0);
	}
}
