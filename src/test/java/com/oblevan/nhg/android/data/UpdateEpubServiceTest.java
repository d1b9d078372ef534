/*
 * Checks UpdateEpubService's install paths through the version keys it writes to shared
 * preferences and the files it unpacks under filesDir. The three cases are the bundled summary
 * with the network down, the extra full text and broadcast on an xlarge screen, and a newer
 * version downloaded through the CheckVersion link. The last case replaces the old version
 * directory and keeps the user's selection.
 */
package com.oblevan.nhg.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oblevan.nhg.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateEpubServiceTest {

	/**
	 * JUnit builds a new instance for each test, so every test reads its own application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void installsTheBundledSummaryWhenTheWebServiceIsDown() throws Exception {
		TestSupport.installLibrary();

		// 11 is the bundled summary version, which is unpacked under epub/v11.
		assertEquals(11, TestSupport.storedVersion(UpdateEpubService.CURRENT_SUMMARY_VERSION));
		assertTrue(new File(app.getFilesDir(), "epub/v11/OEBPS/samenvatting/m84.html").isFile());
		// The epub archive does not stay in filesDir after it has been unpacked.
		assertFalse(new File(app.getFilesDir(), UpdateEpubService.SUMMARY_EPUB).exists());
		StandaardenContent content = new StandaardenContent(app);
		assertEquals(4, content.getNumberOfStandaards());
		// The file names are relative to the book's OEBPS directory.
		assertEquals("samenvatting/m27.html", content.getStandaard("m27").getSummaryFilename());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void onATabletAlsoInstallsTheFullTextAndBroadcasts() throws Exception {
		WebServiceStandIn standIn = TestSupport.startStandIn(UpdateEpubService.INAPP_SUMMARY_VERSION, null);
		try {
			TestSupport.runUpdateService(UpdateEpubService.INAPP_SUMMARY_VERSION);
			// runUpdateService waits only for the summary, so this waits until the full-text key
			// leaves its default of -1.
			TestSupport.waitFor(() -> TestSupport.storedVersion(UpdateEpubService.CURRENT_FULLTEXT_VERSION) != -1);
		} finally {
			standIn.stop();
		}

		assertEquals(11, TestSupport.storedVersion(UpdateEpubService.CURRENT_SUMMARY_VERSION));
		assertEquals(UpdateEpubService.INAPP_FULLBOOK_VERSION, TestSupport.storedVersion(UpdateEpubService.CURRENT_FULLTEXT_VERSION));
		assertTrue(new File(app.getFilesDir(), "epub/fulltext/OEBPS/standaard/m84.html").isFile());
		// "M84" here and "m27" elsewhere both find a standard, so the lookup accepts either case.
		assertEquals("standaard/m84.html", new StandaardenContent(app).getStandaard("M84").getFulltextFilename());
		boolean broadcast = false;
		// The OR keeps the flag true once any recorded broadcast has the update action.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			broadcast |= UpdateEpubService.BROADCAST_ACTION.equals(intent.getAction());
		}
		assertTrue(broadcast);
	}

	@Test
	public void downloadsANewerLibraryAndKeepsTheSelection() throws Exception {
		TestSupport.installLibrary();
		StandaardenContent content = new StandaardenContent(app);
		content.setStandaardInSelection(content.getStandaard("m27").getId(), true);
		// Offers the bundled epub as version 12, so the same books are installed into a new v12
		// directory.
		WebServiceStandIn standIn = TestSupport.startStandIn(12, new File("src/main/assets/" + UpdateEpubService.SUMMARY_EPUB));
		try {
			TestSupport.runUpdateService(12);
		} finally {
			standIn.stop();
		}

		assertTrue(new File(app.getFilesDir(), "epub/v12/OEBPS/samenvatting/m9.html").isFile());
		// Installing v12 removes the v11 directory.
		assertFalse(new File(app.getFilesDir(), "epub/v11").exists());
		// The StandaardenContent made before the update reads the new library, which has the same
		// four standards.
		assertEquals(4, content.getNumberOfStandaards());
		// The selection made on v11 survives the update.
		assertEquals("M27", content.getSelection().get(0).getStandaarden().get(0).getMNumber());
		assertTrue(content.getStandaardInSelection(content.getStandaard("m27").getId()));
	}
}
