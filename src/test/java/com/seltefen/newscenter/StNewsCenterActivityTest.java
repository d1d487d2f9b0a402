/*
 * Runs the news center activity against a local server serving a news.txt file and checks that the
 * fetched articles appear in its expandable list. setUp writes the file, starts the server, stores
 * a device id and points AppSettings at the server's base URL. It also clears NewsFetcher's static
 * instance by reflection, so the test's createInstance builds a fresh fetcher. tearDown clears the
 * base URL and then stops the server.
 */
package com.seltefen.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltefen.chart.ChartTestSupport;
import com.seltefen.common.R;
import com.seltefen.settings.AppSettings;
import com.seltefen.stubs.VendorServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StNewsCenterActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VendorServiceStandIn server;

	@Before
	public void setUp() throws Exception {
		File folder = tmp.newFolder("served");
		// Two articles follow two header lines; each article is four lines: a number, a date, a
		// title and an HTML body.
		Files.write(new File(folder, "news.txt").toPath(), ("0\n2\n"
				+ "11\n2024-05-01\nNew charts\n<p>The charts were updated.</p>\n"
				+ "12\n2024-05-02\nWinter service\n<p>Closed in January.</p>\n").getBytes(StandardCharsets.UTF_8));
		server = new VendorServiceStandIn(folder, 0, 0, "");
		server.start();
		Context ctx = RuntimeEnvironment.getApplication();
		// the device id the app reads
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		AppSettings.getInstance().initialize(ctx);
		AppSettings.getInstance().setServerBaseUrl(server.getBaseUrl());
		// The static field is cleared by reflection because no public reset is used here.
		Field instance = NewsFetcher.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void tearDown() {
		// Clearing the URL keeps later tests from using this test's stopped server.
		AppSettings.getInstance().setServerBaseUrl(null);
		server.stop();
	}

	/** The news center refreshes from the server and lists each article under its title. */
	@Test
	public void newsFromTheServerShowInTheNewsCenter() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Builds a fresh fetcher, since setUp cleared the old one.
		NewsFetcher.createInstance("marine", null);
		// The RefreshNews extra makes the activity fetch news on start.
		Intent intent = new Intent(ctx, StNewsCenterActivity.class).putExtra("RefreshNews", true);
		// setup() drives the activity through create, start and resume.
		StNewsCenterActivity activity = Robolectric.buildActivity(StNewsCenterActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvNewsCenter);
		// The adapter is set only once the fetch has finished, so this polls until it appears.
		ChartTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null;
			}
		});

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// One group per article, in file order.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("New charts", ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.lblListHeader)).getText().toString());
		assertEquals("Winter service", ((TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.lblListHeader)).getText().toString());
		// The child holds the body as raw text; the HTML is not rendered.
		assertEquals("<p>Closed in January.</p>", adapter.getChild(1, 0));

		// opening the second article closes the first one
		list.expandGroup(1);
		// Expanding one group collapses any other, so at most one article is open at a time.
		assertFalse(list.isGroupExpanded(0));
	}
}
