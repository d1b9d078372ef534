/*
 * Drives the summary book's standards through the phone and xlarge layouts. It covers opening a
 * standard from the standaarden list, link rewriting and back steps in the WebView, and note back
 * links. It also covers the selection menu and its tab, mailing, the purchase check for the full
 * text, hiding the list, and a standard that only a newer summary book has.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblevan.nhg.android.billing.PaymentInfoDialog;
import com.oblevan.nhg.android.data.StandaardenContent;
import com.oblevan.nhg.android.data.UpdateEpubService;

import CylaRio.NHGObjects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class StandaardItemTest {

	/**
	 * Base URL of the installed summary book's OEBPS folder as EpubContentProvider serves it; the
	 * last test shows that the directory follows the book version, v12 after version 12 is
	 * installed.
	 */
	private static final String OEBPS = "content://com.oblevan.mobile.nhg/epub/v11/OEBPS/";

	@Before
	public void install() throws Exception {
		TestSupport.installLibrary();
		// NHGSingleton keeps its state across tests in the same process, so before each test the
		// current standard is cleared and the pop-up flag is set.
		NHGSingleton.getInstance().setCurrentStandaard(null);
		NHGSingleton.getInstance().setPopUpShown(true);
	}

	private static ShadowWebView content(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.contentview));
	}

	/** Clicks the standard in the list of the standaarden tab; the list is by category. */
	private static StandaardenActivity clickStandaard(int row) {
		StandaardenActivity activity = Robolectric.buildActivity(StandaardenActivity.class).setup().get();
		TestSupport.waitFor(() -> true);
		// The rows include category headers, so row 0 is category A and row 1 is its first
		// standard, M84 Hypertensie.
		ListView list = ((StandaardenFragment) activity.getSupportFragmentManager().findFragmentByTag("standaardenFragment")).getListView();
		shadowOf(list).performItemClick(row);
		return activity;
	}

	/** Opens M84 Hypertensie on a phone, as a click in the list does. */
	private static ActivityController<StandaardItemActivity> openOnPhone() {
		Intent intent = shadowOf(clickStandaard(1)).getNextStartedActivity();
		assertEquals(StandaardItemActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StandaardItemActivity.class, intent).setup();
	}

	@Test
	public void phoneShowsTheSummaryFollowsLinksAndStepsBack() throws Exception {
		StandaardItemActivity activity = openOnPhone().get();
		ShadowWebView web = content(activity);
		assertEquals(OEBPS + "samenvatting/m84.html", web.getLastLoadedUrl());
		// Reading the URL through the content resolver goes through EpubContentProvider to the
		// unzipped file, which proves that the page exists.
		try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(web.getLastLoadedUrl()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Samenvatting van de standaard Hypertensie"));
		}

		WebView view = (WebView) activity.findViewById(R.id.contentview);
		// The shadow WebView does not add loads to its history, so each shown page is pushed by
		// hand for the back steps below.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		// A link to tekst/m9 is caught and rewritten to the summary page samenvatting/m9.html;
		// returning true means the WebView itself does not load the original link.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, OEBPS + "tekst/m9"));
		assertEquals(OEBPS + "samenvatting/m9.html", web.getLastLoadedUrl());
		web.pushEntryToHistory(web.getLastLoadedUrl());

		// The first back press goes back in the WebView, from m9 to m84; only the second, with no
		// history left, finishes the activity.
		activity.onBackPressed();
		assertEquals(OEBPS + "samenvatting/m84.html", view.getOriginalUrl());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void phoneKeepsOneItemPaneWhenRotated() {
		// recreate() mimics a rotation; if a second item fragment were added on top of the
		// restored one, it would show up as two children.
		StandaardItemActivity activity = openOnPhone().recreate().get();
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.right_fragment_layout)).getChildCount());
		assertEquals(OEBPS + "samenvatting/m84.html", content(activity).getLastLoadedUrl());
	}

	@Test
	public void noteBackLinkReturnsToTheTextOfTheNote() {
		StandaardItemActivity activity = openOnPhone().get();
		WebView view = (WebView) activity.findViewById(R.id.contentview);
		ShadowWebView web = shadowOf(view);
		// The WebView follows the note link, then the note's back link.
		for (String anchor : new String[] { "", "#notRef1", "#noteRefBack" }) {
			web.pushEntryToHistory(OEBPS + "samenvatting/m84.html" + anchor);
			web.getWebViewClient().onPageFinished(view, OEBPS + "samenvatting/m84.html" + anchor);
		}
		assertEquals(2, web.getGoBackInvocations());
		assertEquals(OEBPS + "samenvatting/m84.html", view.getOriginalUrl());
	}

	@Test
	public void menuTogglesTheSelectionWhichTheSelectionTabLists() {
		ActivityController<StandaardItemActivity> controller = openOnPhone();
		StandaardItemActivity activity = controller.get();
		Menu menu = new RoboMenu(activity);
		// The activity fills a RoboMenu itself, so the toggled title can be read back after
		// onPrepareOptionsMenu.
		activity.onCreateOptionsMenu(menu);

		shadowOf(activity).clickMenuItem(R.id.selection);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.remove_from_selection), menu.getItem(0).getTitle().toString());
		// The item activity is paused before the selection is read back, as happens when the user
		// switches tabs.
		controller.pause();
		SelectionActivity selection = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		// The selection tab lists the category row first, then the selected standard.
		assertEquals(List.of("A Hart en vaten", "M84 Hypertensie"), StandaardenActivityTest.rows(selection));

		controller.resume();
		shadowOf(activity).clickMenuItem(R.id.selection);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.add_to_selection), menu.getItem(0).getTitle().toString());
		controller.pause();
		assertTrue(new StandaardenContent(RuntimeEnvironment.getApplication()).getSelection().isEmpty());
	}

	@Test
	public void mailSharesTheNameAndTheLink() {
		StandaardItemActivity activity = openOnPhone().get();
		shadowOf(activity).clickMenuItem(R.id.email);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("Hypertensie"));
		// The text carries the standard's name and a link that ends in its page, M84_svk.htm.
		assertTrue(text.contains("/M84_svk.htm"));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletPaneShowsTheStartupPageThenTheClickedStandard() {
		StandaardenActivity activity = Robolectric.buildActivity(StandaardenActivity.class).setup().get();
		TestSupport.waitFor(() -> true);
		// Before any click, the tablet's content pane shows the bundled startup page.
		assertEquals("file:///android_asset/startupinfo.html", content(activity).getLastLoadedUrl());

		activity = clickStandaard(4);
		assertEquals(OEBPS + "samenvatting/m27.html", content(activity).getLastLoadedUrl());
		activity.findViewById(R.id.selectionButton).performClick();
		assertTrue(activity.findViewById(R.id.selectionButton).isSelected());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void fullTextNeedsThePurchase() {
		StandaardenActivity activity = clickStandaard(1);
		android.view.View fulltext = activity.findViewById(R.id.fulltextButton);
		fulltext.performClick();
		// Without the NHGPurchased preference, the full-text button opens PaymentInfoDialog, stays
		// unselected and leaves the summary shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentInfoDialog);
		assertFalse(fulltext.isSelected());
		assertEquals(OEBPS + "samenvatting/m84.html", content(activity).getLastLoadedUrl());

		// Only the test marks the app purchased.
		NHGObjects.putInPreferences(activity, "NHGPurchased", true);
		fulltext.performClick();
		assertTrue(fulltext.isSelected());
		// The full text is loaded as data with a base URL inside the full-text book, so relative
		// links and anchors resolve against standaard/m84.html.
		ShadowWebView.LoadDataWithBaseURL page = content(activity).getLastLoadDataWithBaseURL();
		assertEquals("content://com.oblevan.mobile.nhg/epub/fulltext/OEBPS/standaard/m84.html", page.baseUrl);
		// The note reference and its back link carry the #notRef1 and #noteRefBack anchors that
		// the note test steps back from.
		assertTrue(page.data.contains("<sup><a class=\"noteStyle\" href=\"#notRef1\">1</a></sup>"));
		assertTrue(page.data.contains("<a class=\"noteStyle\" href=\"#noteRefBack\"><div id=\"notRef1\">Noot 1</div></a>"));
		WebView view = (WebView) activity.findViewById(R.id.contentview);
		// In full-text mode the same tekst/m9 link leads to the full-text page standaard/m9.html.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "content://com.oblevan.mobile.nhg/epub/fulltext/OEBPS/tekst/m9");
		assertEquals("content://com.oblevan.mobile.nhg/epub/fulltext/OEBPS/standaard/m9.html", content(activity).getLastLoadedUrl());

		// A third click turns full text off and reloads the summary.
		fulltext.performClick();
		assertFalse(fulltext.isSelected());
		assertEquals(OEBPS + "samenvatting/m84.html", content(activity).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void fullScreenButtonHidesAndRestoresTheList() {
		StandaardenActivity activity = clickStandaard(1);
		android.view.View button = activity.findViewById(R.id.showFullButton);
		LinearLayout left = (LinearLayout) activity.findViewById(R.id.left_fragment_layout);

		button.performClick();
		TestSupport.waitFor(() -> true);
		// Hiding sets the list pane's width to 0 and swaps the button to the show-index image.
		assertEquals(0, left.getLayoutParams().width);
		assertEquals(R.drawable.btn_show_index, shadowOf(button.getBackground()).getCreatedFromResId());

		int rightWidth = activity.findViewById(R.id.right_fragment_layout).getWidth();
		assertTrue(rightWidth > 0);
		button.performClick();
		// Showing the list again gives it 30% of the right pane's measured width, truncated: a
		// right pane 700 pixels wide yields 210.
		assertEquals((int) (rightWidth * 0.3), left.getLayoutParams().width);
		assertEquals(R.drawable.btn_hide_index, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletOpensAStandardThatTheFullTextBookLacks() throws Exception {
		// A newer summary book in which M102 is renamed M1, a standard the full-text book lacks.
		File epub = File.createTempFile("summary", ".epub");
		epub.deleteOnExit();
		// Copies every entry of the bundled summary book unchanged except toc.ncx, whose title
		// text swaps M102 Acuut hoesten for M1 Maagklachten; the pages, m102.html included, keep
		// their names.
		try (ZipFile in = new ZipFile("src/main/assets/" + UpdateEpubService.SUMMARY_EPUB);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epub))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				byte[] data = in.getInputStream(entry).readAllBytes();
				out.write(entry.getName().endsWith("toc.ncx") ? new String(data, StandardCharsets.UTF_8).replace("M102 Acuut hoesten", "M1 Maagklachten").getBytes(StandardCharsets.UTF_8) : data);
			}
		}
		// The web service offers this file as version 12 and runUpdateService installs it, which
		// puts the book under the v12 directory.
		WebServiceStandIn standIn = TestSupport.startStandIn(12, epub);
		try {
			TestSupport.runUpdateService(12);
		} finally {
			standIn.stop();
		}

		StandaardenActivity activity = clickStandaard(5);
		assertEquals("content://com.oblevan.mobile.nhg/epub/v12/OEBPS/samenvatting/m102.html", content(activity).getLastLoadedUrl());
		// The renamed standard still opens m102.html from the new book. storeBook assigns
		// full-text files by m-number and the full-text book has no M1, and the full-text button
		// is hidden for it.
		assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.fulltextButton).getVisibility());
	}
}
