/*
 * Checks ConfigurationManager against the application's bundled configuration under Robolectric:
 * the maps between controllers, sections and detail screens, the shape of built URLs, and the
 * defaults for absent keys.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.Controllers;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	private ConfigurationManager confMan;

	@Before
	public void setUp() {
		// Built before the configuration is read, in the same order AppHarness.startServer uses.
		new AppContext(RuntimeEnvironment.getApplication());
		confMan = ConfigurationManager.getConfig(RuntimeEnvironment.getApplication());
	}

	@Test
	public void controllersMapToSectionsAndDetailScreens() {
		assertEquals("Categories_" + AppSections.NEWS, confMan.getControllerToSectionMap().get("NewsCategoriesViewController"));
		assertEquals(AppSections.NEWS_PREVIEW, ConfigurationManager.detailControllersToActivities.get(Controllers.DETAIL_NEWS));
		// A section with two controllers maps back to the first one listed.
		String controller = confMan.getSectionToControllerMap().get(AppSections.USER_ACCOUNT);
		assertEquals(AppSections.USER_ACCOUNT, confMan.getControllerToSectionMap().get(controller));
	}

	@Test
	public void urlsCarryTheServerTheBandAndOnlyTheGivenArguments() {
		String news = confMan.getNewsUrl(2, "5");
		assertTrue(news, news.startsWith(confMan.getServerUrl() + "/news?band_id=" + confMan.getBandId()));
		// getNewsUrl(2, "5") must put the page before the category at the end of the query.
		assertTrue(news, news.endsWith("&page=2&category_id=5"));
		// A null parent must leave parent_id out entirely rather than send it empty.
		String comments = confMan.getCommentsPostUrl("News", "7", null);
		assertTrue(comments, comments.contains("item_id=7"));
		assertFalse(comments, comments.contains("parent_id"));
	}

	@Test
	public void absentValuesFallBackToTheirDefaults() {
		// With one argument an absent key reads as the empty string; with two it reads as the
		// given default.
		assertEquals("", confMan.getValue("no such key"));
		assertEquals("fallback", confMan.getValue("no such key", "fallback"));
	}
}
