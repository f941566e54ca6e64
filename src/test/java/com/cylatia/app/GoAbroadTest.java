/*
 * Walks the going-abroad screens. Each test opens its screen either by clicking the matching entry
 * of GoAbroadActivity and building the captured intent, or by building it directly. It then checks
 * material lists, text pages held in ViewPager fragments, and a material's detail with its image
 * flipper, position dots and full-screen viewer. Lists and texts arrive from the backend
 * asynchronously, so the helpers wait on them through waitUntil before any assertion.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatia.app.bean.MaterialInfo;
import com.cylatia.app.view.AdViewFlipper;
import com.cylatia.app.view.ImageViewerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Going abroad: the overseas account's materials and texts, the visa materials and insurance, through the screens. */
public class GoAbroadTest extends BackendTestCase {

	/** Clicks an entry of the going-abroad screen and opens the screen it starts. */
	private <T extends Activity> T openFromGoAbroad(int entryId, Class<T> screen) {
		// The click must start exactly the expected screen, which is then built from the started
		// intent so that its extras carry over.
		GoAbroadActivity goAbroad = Robolectric.setupActivity(GoAbroadActivity.class);
		goAbroad.findViewById(entryId).performClick();
		Intent started = shadowOf(goAbroad).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The view of a pager's page. */
	private static View page(Activity activity, int pagerId, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// Gives the view of the fragment the pager adapter returns for that position.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer positions give objects that are not MaterialInfo; skipping them leaves
		// only the material titles, in list order.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof MaterialInfo) {
				titles.add(((MaterialInfo) o).getTitle());
			}
		}
		return titles;
	}

	private void waitForText(View page, int textId, String text) throws InterruptedException {
		TextView tv = (TextView) page.findViewById(textId);
		waitUntil(text, () -> text.equals(tv.getText().toString()));
	}

	/** Opens a material list's row and the detail screen it starts; waits for the material to show. */
	private OpenAccountMaterialDetailActivity openMaterial(Activity activity, ListView list, int row, int id, String title) throws InterruptedException {
		// The row is counted from the first material: with one header, row 1 is position 2.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(OpenAccountMaterialDetailActivity.class.getName(), started.getComponent().getClassName());
		// The started intent must carry the clicked material under "mi".
		assertEquals(id, ((MaterialInfo) started.getSerializableExtra("mi")).getId());
		OpenAccountMaterialDetailActivity detail = Robolectric.buildActivity(OpenAccountMaterialDetailActivity.class, started).setup().get();
		// The title is searched from the decor view, so the wait covers the whole window of the
		// detail screen.
		waitForText(detail.getWindow().getDecorView(), R.id.title_tv, title);
		return detail;
	}

	private static int pressedDot(Activity detail) {
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.m_point_layout);
		// Returns -1 when no dot uses the ad_point_pressed drawable; if several do, the last one
		// wins.
		int pressed = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ad_point_pressed) {
				pressed = i;
			}
		}
		return pressed;
	}

	@Test
	public void openAccountMaterialsAndAMaterialsImagesSwipedAndOpenedFullScreen() throws Exception {
		OpenAccountActivity activity = openFromGoAbroad(R.id.open_account_layout, OpenAccountActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list_lv);
		// Waiting for the exact titles ensures the list holds both materials in order before a row
		// is clicked.
		waitUntil("the materials", () -> titles(list).equals(Arrays.asList("护照", "录取通知书")));

		OpenAccountMaterialDetailActivity detail = openMaterial(activity, list, 0, 1, "护照");
		assertEquals("护照：要求与注意事项。", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());
		AdViewFlipper flipper = (AdViewFlipper) detail.findViewById(R.id.m_view_flipper);
		assertEquals(2, flipper.getChildCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.m_point_layout)).getChildCount());
		assertEquals(0, pressedDot(detail));

		// a swipe to the left shows the next image
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, pressedDot(detail));

		// on its own it flips every 5 s
		flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, pressedDot(detail));

		// a tap opens the images full screen at the one shown
		flipper.performClick();
		// The tap opens the dialog with one page per image, positioned at the image then shown
		// (0). The wait lasts until that page's image has been loaded.
		ImageViewerDialog dialog = (ImageViewerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewPager pages = (ViewPager) dialog.findViewById(R.id.imageViewerDialogVp);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(0, pages.getCurrentItem());
		waitUntil("the full-size image", () -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0).findViewById(R.id.imageViewerPageIv)).getDrawable() != null);
	}

	@Test
	public void theCounterFeeRemittanceNoticeAndContactTexts() throws Exception {
		// Pages 1 to 4 each load their own text. Clicking the fifth radio button must select pager
		// index 4.
		OpenAccountActivity activity = Robolectric.setupActivity(OpenAccountActivity.class);
		waitForText(page(activity, R.id.vPager_oa, 1), R.id.op_counter_fee_tv, "柜台开户手续费：每个账户100元，包含资料审核和邮寄费用。");
		waitForText(page(activity, R.id.vPager_oa, 2), R.id.op_remittance_method_tv, "汇款注意事项：汇款时请注明申请人姓名和护照号，汇款后保留凭证。");
		waitForText(page(activity, R.id.vPager_oa, 3), R.id.op_notice_tv, "申请注意事项：请在出发前两个月提交材料，材料需真实有效。");
		waitForText(page(activity, R.id.vPager_oa, 4), R.id.op_contact_tv, "联系我们：电话 010-00000000，邮箱 service@app.example。");
		activity.findViewById(R.id.oa_five_rb).performClick();
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.vPager_oa)).getCurrentItem());
	}

	@Test
	public void theTwoVisaMaterialListsAndADetail() throws Exception {
		VisaActivity activity = openFromGoAbroad(R.id.visa_layout, VisaActivity.class);
		// Both visa pages hold a list with the same id, so each list is looked up within its own
		// page's view.
		ListView study = (ListView) page(activity, R.id.vPager_visa, 0).findViewById(R.id.list_lv);
		ListView languageClass = (ListView) page(activity, R.id.vPager_visa, 1).findViewById(R.id.list_lv);
		waitUntil("the study visa materials", () -> titles(study).equals(Arrays.asList("签证申请表", "APS证书")));
		waitUntil("the language-class visa materials", () -> titles(languageClass).equals(Arrays.asList("邀请函", "保险证明")));

		// The second radio button selects page 1. Row 1 of that list is material 6, whose detail
		// has two images.
		activity.findViewById(R.id.visa_two_rb).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager_visa)).getCurrentItem());
		OpenAccountMaterialDetailActivity detail = openMaterial(activity, languageClass, 1, 6, "保险证明");
		assertEquals(2, ((AdViewFlipper) detail.findViewById(R.id.m_view_flipper)).getChildCount());

		// The back button must finish the visa screen.
		activity.findViewById(R.id.back_ib).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTwoInsurancePages() throws Exception {
		// Both insurance pages use the same text view id, each loading its own text. The second
		// radio button selects index 1.
		InsuranceActivity activity = openFromGoAbroad(R.id.insurance_layout, InsuranceActivity.class);
		waitForText(page(activity, R.id.vPager_insurance, 0), R.id.insurance_tv, "公立保险：学生公立医疗保险，每月约80欧元，覆盖门诊和住院。");
		waitForText(page(activity, R.id.vPager_insurance, 1), R.id.insurance_tv, "私立保险：适合语言班和预科阶段，保费较低，保障范围以合同为准。");
		activity.findViewById(R.id.insurance_two_rb).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager_insurance)).getCurrentItem());
	}
}
