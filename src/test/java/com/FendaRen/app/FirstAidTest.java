/*
 * Walks every first aid category and checks that its three web views load pages for one category
 * and age, and that those asset pages exist and hold a heading. assertPages parses each loaded URL
 * with the pattern, takes the category folder for the set, and compares age and page name against
 * the section's index. The test then checks that the child button switches pages, and that only
 * one section is open at a time.
 */
package com.FendaRen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.FendaRen.util.Util;
import com.FendaRen.view.FirstAidFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** First aid, from the categories to the advice for adult or child in three sections. */
@RunWith(RobolectricTestRunner.class)
public class FirstAidTest {
	private static final int[] SECTIONS = { R.id.doctor_info, R.id.home_info, R.id.expectation_info };
	private static final String[] PAGES = { "doctor", "home", "expectation" };
	/**
	 * Group 1 is the asset path, 2 the category folder, 3 the age folder and 4 the page name.
	 */
	private static final Pattern URL = Pattern.compile("file:///android_asset/(HTML/firstaid/(\\w+)/(\\w+)/(\\w+)\\.html)");

	/** Checks the three sections load the age's pages of one category, which exist; gives the category. */
	private static String assertPages(Flow flow, String age) {
		// Stays null until the first section sets it, so all three sections must agree on the
		// category.
		String category = null;
		for (int i = 0; i < SECTIONS.length; i++) {
			String url = shadowOf((WebView) flow.view(SECTIONS[i])).getLastLoadedUrl();
			Matcher m = URL.matcher(url);
			assertTrue(url, m.matches());
			assertEquals(url, age, m.group(3));
			assertEquals(url, PAGES[i], m.group(4));
			assertTrue(url, category == null || category.equals(m.group(2)));
			category = m.group(2);
			String page = Util.LoadAsset(flow.act, m.group(1));
			assertNotNull(url, page);
			// "<h" checks that the asset holds a heading, not merely that it loads.
			assertTrue(url, page.contains("<h"));
		}
		return category;
	}

	@Test
	public void categoriesOpenAdultOrChildPagesAndOneSectionAtATime() {
		Flow flow = new Flow();
		flow.tap(R.id.btn_home_first_aid);
		// The categories are taken as all children of the back pain entry's parent.
		ViewGroup categories = (ViewGroup) flow.view(R.id.home_back_pain).getParent();
		assertEquals(14, categories.getChildCount());
		Set<String> folders = new HashSet<>();
		for (int i = 0; i < categories.getChildCount(); i++) {
			TextView entry = (TextView) categories.getChildAt(i);
			flow.tap(entry);
			assertTrue(flow.top() instanceof FirstAidFragment);
			assertEquals(entry.getText().toString(),
					((TextView) flow.view(R.id.first_aid_category)).getText().toString());
			// With 14 categories giving 14 distinct folders, no two categories share pages.
			folders.add(assertPages(flow, "adult"));
			flow.back();
		}
		Set<String> adultOnly = new HashSet<>();
		for (int i = 0; i < categories.getChildCount(); i++) {
			flow.tap(categories.getChildAt(i));
			View child = flow.view(R.id.first_aid_child);
			// The child button shows only for categories with child pages, and tapping it switches
			// all three sections to the infant folder.
			if (child.getVisibility() == View.VISIBLE) {
				flow.tap(child);
				assertPages(flow, "infant");
			}
			else
				adultOnly.add(assertPages(flow, "adult"));
			flow.back();
		}
		assertEquals(14, folders.size());
		// Exactly backpain and heartburn lack the child button.
		assertEquals(new HashSet<>(Arrays.asList("backpain", "heartburn")), adultOnly);

		flow.tap(categories.getChildAt(0));
		int[] rows = { R.id.doctor_layout, R.id.home_layout, R.id.expectation_layout };
		// Tapping a row opens its section and closes the other two.
		for (int open = 0; open < rows.length; open++) {
			flow.tap(rows[open]);
			for (int s = 0; s < SECTIONS.length; s++)
				assertEquals(s == open ? View.VISIBLE : View.GONE, flow.view(SECTIONS[s]).getVisibility());
		}
		// Tapping the already open third row closes it, which leaves all three closed.
		flow.tap(rows[2]);
		for (int s = 0; s < SECTIONS.length; s++)
			assertEquals(View.GONE, flow.view(SECTIONS[s]).getVisibility());
	}
}
