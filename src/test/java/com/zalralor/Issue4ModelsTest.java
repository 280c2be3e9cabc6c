/*
 * Checks the content models against data from a local stub server that is started before each test
 * and stopped after it. One test serves its own binary property list through a BytesServer
 * instead. Each test builds a model from a URL made by the ConfigurationManager, or from the byte
 * server's URL. It then checks the rows the model returns, key by key. The values helper reduces a
 * list of rows to one column in iteration order, so each assertion checks both the contents and
 * their order.
 */
package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.AthleteModel;
import com.zalralor.models.CategoriesModel;
import com.zalralor.models.CommentsModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.RecentActivityModel;
import com.zalralor.models.TourModel;
import com.zalralor.stubs.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The models with rules of their own, read from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class Issue4ModelsTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test reads from a server of its own.
	 */
	private ContentServer server;
	private Context context;
	private ConfigurationManager confMan;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		context = RuntimeEnvironment.getApplication();
		// Taken from the application context; it builds every URL the models below load.
		confMan = ConfigurationManager.getConfig(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the value of key from each row, in the order the rows iterate; with no rows it
	 * returns an empty list.
	 */
	private static List<String> values(Iterable<DataRow> rows, String key) {
		List<String> values = new ArrayList<String>();
		for (DataRow row : rows) values.add(row.getValue(key));
		return values;
	}

	@Test
	public void repliesCarryTheirParentCommentAndFindAnIndexByGuid() throws Exception {
		// The URL names comment c201 as the parent, so the model holds the replies and also the
		// parent row, with exactly one reply.
		CommentsModel replies = new CommentsModel(confMan.getCommentsUrl("fanwall", "1601", "c201", 1), context);
		assertEquals("c201", replies.getParentComment().getValue(CommentsModel.ID));
		assertEquals(1, replies.getTotal());
		// With "0" as parent the model is the wall itself. c202 sits at index 1, an unknown guid
		// gives null rather than -1, and the parent comment is an empty row instead of null.
		CommentsModel wall = new CommentsModel(confMan.getCommentsUrl("fanwall", "1601", "0", 0), context);
		assertEquals(Integer.valueOf(1), wall.getItemIndex("c202"));
		assertNull(wall.getItemIndex("c203"));
		assertEquals("", wall.getParentComment().getValue(CommentsModel.ID));
	}

	@Test
	public void anAthleteWithoutStatsHasNone() throws Exception {
		// A root whose "player" dictionary holds no stats entries at all; try-with-resources
		// closes the byte server even when the assertion fails.
		NSDictionary root = new NSDictionary();
		root.put("player", new NSDictionary());
		try (BytesServer feed = new BytesServer(BinaryPropertyListWriter.writeToArray(root))) {
			// getStats reports missing stats as null, not as an empty result.
			assertNull(new AthleteModel(feed.url(), context).getStats(AthleteModel.STATS_OFFENSIVE_KEYS));
		}
	}

	@Test
	public void recentActivityKeepsItsTwoGroupsApart() throws Exception {
		RecentActivityModel model = new RecentActivityModel(confMan.getRecentActivityUrl(), context);
		// Each group is read and turned into text on its own, so an entry can be checked against
		// both groups.
		String official = model.getRecentActivity("official").toString(), users = model.getRecentActivity("users").toString();
		assertTrue(official.contains("Zalralor posted a new photo") && !official.contains("Anna checked in at Grieghallen"));
		assertTrue(users.contains("Anna checked in at Grieghallen") && !users.contains("Zalralor posted a new photo"));
		// An unknown group name gives an empty result; a null would make this line throw instead
		// of fail.
		assertTrue(model.getRecentActivity("friends").isEmpty());
	}

	@Test
	public void toursSplitIntoPastAndUpcomingAndGroupByDate() throws Exception {
		TourModel model = new TourModel(confMan.getToursUrl("0"), context);
		// t501 is the only past tour; the group labels below fall in 2099, so t502 and t503 stay
		// upcoming whatever the run date.
		assertEquals(List.of("t501"), values(model.getPastOrUpcomingTours(TourModel.PAST), TourModel.GUID));
		List<DataRow> upcoming = model.getPastOrUpcomingTours(TourModel.UPCOMING);
		// getGroups yields one formatted date label per distinct date, in date order.
		// getToursGroupedByDate maps each label to its tours, so the first label holds both t502
		// and t503.
		List<String> groups = model.getGroups(upcoming);
		assertEquals(List.of("Sunday, April 12, 2099", "Sunday, May 3, 2099"), groups);
		assertEquals(List.of("t502", "t503"), values(model.getToursGroupedByDate(upcoming, groups).get(groups.get(0)), TourModel.GUID));
		// getToursByCriteria keeps the rows whose CITY column equals the given value, in list
		// order.
		assertEquals(List.of("t502", "t503"), values(model.getToursByCriteria(TourModel.CITY, "Oslo"), TourModel.GUID));
	}

	@Test
	public void categoriesListChildrenAndFeaturedRows() throws Exception {
		CategoriesModel model = new CategoriesModel(confMan.getCategoriesUrl("NewsViewController"), context);
		// With the flag true, row "1" comes ahead of the children "10" and "20"; with false only
		// those two remain.
		assertEquals(List.of("1", "10", "20"), values(model.getCategories("0", true), CategoriesModel.ID));
		assertEquals(List.of("10", "20"), values(model.getCategories("0", false), CategoriesModel.ID));
		assertEquals(List.of("10"), values(model.getFeatured("0"), CategoriesModel.ID));
		// The CHILDREN column read in the same row order: "2" for row 10 and "0" for row 20.
		assertEquals(List.of("2", "0"), values(model.getCategories("0", false), CategoriesModel.CHILDREN));
	}
}
