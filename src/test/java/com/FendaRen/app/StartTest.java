/*
 * Starts the real main activity as a launcher would and follows it through the splash dialog to
 * the home screen. It checks that the installation ID stored in preferences is the one the plan
 * manager holds, and that the plan categories are loaded at start. A second test reads the
 * screen-name field of the app tracker before and after a tap. saveScreen draws a laid-out view
 * into a PNG under target/screens. NATIVE graphics mode makes Robolectric render real pixels, so
 * the image shows the screen.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.FendaRen.data.PBCPlanCategory;
import com.FendaRen.data.PBCPlanManager;
import com.FendaRen.view.HomeFragment;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts as a user starts it, and its screens report to the app tracker. Also the README's start command: it draws the home
 * screen to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startShowsSplashThenHomeAndStoresInstallationId() throws Exception {
		// setup() creates, starts, resumes and shows the activity, so the window is laid out; both
		// the splash check and the screenshot need that.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());

		// Advances the paused main looper by 1.5 seconds; the splash must be dismissed within that
		// time.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(splash.isShowing());

		assertTrue(act.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
		TextView footer = (TextView) act.findViewById(R.id.homelinks);
		assertTrue(footer.getText().length() > 0);

		FendaRenApp app = (FendaRenApp) act.getApplication();
		String id = app.PreferenceGetString(FendaRenApp.PREF_INSTALLATION_ID, "");
		assertEquals(36, id.length());
		assertEquals(id, PBCPlanManager.getInstance()._installationId);

		ArrayList<PBCPlanCategory> cats = PBCPlanManager.getInstance().getCategories();
		// The category order is single trip, multi trip, then visitor. The visitor category's five
		// travel options are the indexes 0 to 4 that PlanRulesTest walks through.
		assertEquals(3, cats.size());
		assertEquals(PBCPlanCategory.CategoryType_SINGLETRIP, cats.get(0).getType());
		assertEquals(PBCPlanCategory.CategoryType_MULTITRIP, cats.get(1).getType());
		assertEquals(PBCPlanCategory.CategoryType_VISTOR, cats.get(2).getType());
		assertEquals(4, cats.get(0)._plans.size());
		assertEquals(2, cats.get(1)._plans.size());
		assertEquals(3, cats.get(2)._plans.size());
		assertEquals(5, cats.get(2)._travelOptions.size());

		saveScreen(act.getWindow().getDecorView(), "home");
	}

	@Test
	public void screenViewsGoThroughTheAppTracker() {
		Flow flow = new Flow();
		Tracker t = ((FendaRenApp) flow.act.getApplication()).getTracker(FendaRenApp.TrackerName.APP_TRACKER);
		// "&tid", "&an" and "&cd" are the Analytics keys for tracking ID, app name and screen
		// name. The screen name follows the fragment on top.
		assertEquals(BuildConfig.GA_TRACKING_ID, t.get("&tid"));
		assertEquals("Mobile Travel Kit", t.get("&an"));
		assertEquals(flow.act.getString(R.string.str_home), t.get("&cd"));
		flow.tap(R.id.btn_home_travel);
		assertEquals(flow.act.getString(R.string.str_travel), t.get("&cd"));
	}

	/** Draws a view into target/screens/NAME.png, to look at a screen. */
	static void saveScreen(View root, String name) throws Exception {
		// createBitmap throws for a width or height of 0, so the view must already be laid out, as
		// setup() ensures in the first test.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		// The result of mkdirs is ignored: it returns false when the folder already exists, and
		// writing goes on.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so Android ignores the quality value for this format.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
