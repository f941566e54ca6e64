/*
 * Robolectric tests that GlobalValueManager's saved user list is still there after both singletons
 * are dropped, and that an exam list that was never saved reads as empty. setUp takes the test
 * Application and clears both instances before every test. As a result, each getInstance call
 * inside a test starts from a new manager that has only storage behind it.
 */
package com.cylatia.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylatia.app.TestSession;
import com.cylatia.app.bean.UserInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalValueManagerTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		restartApp();
	}

	/** 新进程里单例都还没建: 清掉两个单例, 只留下存储 */
	private static void restartApp() throws Exception {
		TestSession.forgetInstances(GlobalValueManager.class, PersistenceManager.class);
	}

	@Test
	public void savedUserListComesBackAfterRestart() throws Exception {
		UserInfo ui = new UserInfo();
		ui.setName("小明");
		ui.setTel("13800138000");
		ui.setSex(1);
		// The list is changed in place and is then saved by setUserInfoList(context), so the test
		// relies on getUserInfoList returning the manager's own list.
		List<UserInfo> before = GlobalValueManager.getInstance(context).getUserInfoList();
		before.add(ui);
		GlobalValueManager.getInstance(context).setUserInfoList(context);

		restartApp();

		List<UserInfo> after = GlobalValueManager.getInstance(context).getUserInfoList();
		// A different list object shows that after the restart the data came back through storage
		// and not from the old instance.
		assertNotSame(before, after);
		assertEquals(1, after.size());
		assertEquals("小明", after.get(0).getName());
		assertEquals("13800138000", after.get(0).getTel());
		assertEquals(1, after.get(0).getSex());
	}

	@Test
	public void neverSavedListReadsAsEmpty() {
		assertTrue(GlobalValueManager.getInstance(context).getExamList().isEmpty());
	}
}
