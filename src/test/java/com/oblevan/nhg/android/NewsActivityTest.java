/*
 * Runs NewsActivity against the web service. The list holds the service's two news items, or no
 * items and the no-news text once the service is gone. On a phone a click opens NewsItemActivity,
 * while on an xlarge screen it fills the item pane beside the list. In both cases the item's text
 * is mailed through a chooser.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.nhg.android.data.models.NewsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private WebServiceStandIn standIn;

	/**
	 * Each test gets a fresh web service, which is stopped again after the test.
	 */
	@Before
	public void startStandIn() throws Exception {
		standIn = TestSupport.startStandIn(11, null);
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	private static ListView newsList(NewsActivity activity) {
		NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.newslist);
		// The adapter is only set when the GetNews call completes on its background task, so the
		// list is read only after the adapter appears.
		TestSupport.waitFor(() -> fragment.getListAdapter() != null);
		return fragment.getListView();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the EXTRA_TEXT of the send intent that is wrapped inside the chooser.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void listsTheNewsOrSaysThereIsNone() throws Exception {
		ListView list = newsList(Robolectric.buildActivity(NewsActivity.class).setup().get());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Nieuwe standaard Astma", ((NewsItem) list.getAdapter().getItem(0)).getTitle());

		// With the service stopped and the network down, the call cannot succeed. The test still
		// expects an adapter, empty, with the no-news text as the list's empty view.
		standIn.stop();
		TestSupport.networkDown();
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(0, newsList(activity).getAdapter().getCount());
		TextView empty = (TextView) newsList(activity).getEmptyView();
		assertEquals(activity.getString(R.string.no_news_data), empty.getText().toString());
	}

	@Test
	public void phoneOpensTheItemAndItsMenuMailsIt() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = newsList(activity);
		// Row 1 is the second news item; on a phone the click starts a new activity instead of
		// filling a pane.
		shadowOf(list).performItemClick(1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsItemActivity.class.getName(), started.getComponent().getClassName());
		// The item travels as a Serializable extra under the key "NewsItem", and the started
		// intent is reused to build the item activity.
		NewsItem item = (NewsItem) started.getSerializableExtra("NewsItem");
		NewsItemActivity itemActivity = Robolectric.buildActivity(NewsItemActivity.class, started).setup().get();
		assertEquals("Nascholing in januari", text(itemActivity, R.id.title));
		assertEquals(item.getDate(), text(itemActivity, R.id.date));
		assertEquals(item.getText(), text(itemActivity, R.id.text));

		shadowOf(itemActivity).clickMenuItem(R.id.email);
		assertTrue(sharedText(itemActivity).endsWith(item.getText()));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletShowsTheItemInThePaneAndTheMailButtonSharesIt() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = newsList(activity);
		// Before any item is chosen, the mail button starts nothing.
		activity.findViewById(R.id.emailButton).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(list).performItemClick(0);

		NewsItem item = (NewsItem) list.getAdapter().getItem(0);
		// On the tablet layout the item fragment sits beside the list, so its view shows the
		// clicked item.
		android.view.View pane = activity.getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment).getView();
		assertEquals(item.getTitle(), ((TextView) pane.findViewById(R.id.title)).getText().toString());
		assertEquals(item.getText(), ((TextView) pane.findViewById(R.id.text)).getText().toString());
		activity.findViewById(R.id.emailButton).performClick();
		assertTrue(sharedText(activity).endsWith(item.getText()));
	}
}
