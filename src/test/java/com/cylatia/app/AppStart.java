/*
 * Launches the app through whatever activity the manifest resolves for the launcher intent, then
 * visits the home, discover, service and personal tabs in that order and saves a PNG of each.
 * start() drives the visits, clicking each tab's layout and polling the inherited waitUntil until
 * that tab's lists have data. count() reads an AdapterView's row total for those polls, and draw()
 * waits a fixed time before rendering the window's decor view into a bitmap.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AdapterView;

import com.cylatia.app.application.ZoneApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: opens the app as its launcher icon would, against the backend stand-in, and draws each
 * of the four tabs to target/tab_*.png. Not a test of the suite (surefire's default includes don't
 * match it); run it with mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends BackendTestCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ZoneApplication);
		// the launcher, as the manifest declares it
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity returns null when no activity matches the launcher intent, so the next
		// line would then fail with a NullPointerException rather than an assertion.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		// asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
		// takes the activity through create, start, postCreate and resume before get() hands it
		// back.
		Activity main = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("[start] " + app.getClass().getName() + " opened " + launcher.activityInfo.name);

		// The home tab counts as loaded only when both the article list has rows and the advert
		// flipper holds at least one child view; either alone keeps the poll waiting.
		waitUntil("the home tab's adverts and articles", () -> count(main, R.id.essay_lv) > 0 && ((android.view.ViewGroup) main.findViewById(R.id.ad_view_flipper)).getChildCount() > 0);
		draw(main, "home");

		main.findViewById(R.id.discover_layout).performClick();
		// The condition is more than two rows, so a list holding only one or two articles keeps
		// the poll waiting.
		waitUntil("the discover tab's articles", () -> count(main, R.id.discover_all_lv) > 2);
		draw(main, "discover");

		main.findViewById(R.id.service_layout).performClick();
		waitUntil("the services", () -> count(main, R.id.product_gv) > 0 && count(main, R.id.hot_gv) > 0);
		draw(main, "service");

		main.findViewById(R.id.personal_layout).performClick();
		// No data condition is awaited here; the personal tab gets only the fixed pause inside
		// draw().
		draw(main, "personal");
	}

	private static int count(Activity activity, int id) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(id);
		// Returning 0 for a missing view or an unset adapter lets the polls run before a tab has
		// built its list; a view that is not an AdapterView throws ClassCastException instead.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Lets the images arrive, then draws the window into target/tab_NAME.png. */
	private void draw(Activity activity, String name) throws Exception {
		// The deadline is fixed before the lambda, so waitUntil acts as a 1500 ms pause and not as
		// a Thread.sleep; what else runs during that time is up to waitUntil.
		long until = System.currentTimeMillis() + 1500;
		waitUntil("the images", () -> System.currentTimeMillis() > until);
		View decor = activity.getWindow().getDecorView();
		// With the w360dp-h640dp-xhdpi qualifiers (density factor 2), the screen is 720 by 1280
		// pixels. createBitmap throws if the decor view has not been laid out and reports a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if target does not exist.
		File file = new File("target", "tab_" + name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect; compress returns
			// false when encoding fails, and that fails the assertion.
			assertEquals(true, bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("[start] " + name + " tab drawn to " + file.getAbsolutePath());
	}
}
