/*
 * Checks the standards list under Robolectric, with the bundled library installed before each test
 * while the network is down. rows() renders every adapter row of the fragment tagged
 * "standaardenFragment" as "number name", so each test compares the whole visible list at once.
 * The tests cover the category order and the two sorted orders chosen from the menu, search
 * intents, D-pad selection in a search result and the selection tab.
 */
package com.oblevan.nhg.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.nhg.android.data.StandaardenContent;
import com.oblevan.nhg.android.data.models.Standaard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandaardenActivityTest {

	@Before
	public void install() throws Exception {
		TestSupport.installLibrary();
	}

	/** The rows of the list as "<mNumber or letter> <name or title>". */
	static List<String> rows(StandaardenActivity activity) {
		// Idles the main looper once, so pending list updates reach the adapter before it is read.
		TestSupport.waitFor(() -> true);
		ListView list = ((StandaardenFragment) activity.getSupportFragmentManager().findFragmentByTag("standaardenFragment")).getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time. Category rows fill
			// the same mNumber and name views with their letter and title, as in "A Hart en
			// vaten".
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.mNumber)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText());
		}
		return rows;
	}

	@Test
	public void listsByCategoryAndTheMenuSwitchesTheOrder() {
		StandaardenActivity activity = Robolectric.buildActivity(StandaardenActivity.class).setup().get();
		// In the category order each category row comes directly before its standards.
		assertEquals(List.of("A Hart en vaten", "M84 Hypertensie", "M9 Hartfalen", "B Luchtwegen", "M27 Astma", "M102 Acuut hoesten"), rows(activity));

		shadowOf(activity).clickMenuItem(R.id.alphabetic);
		// The alphabetic order drops the category rows and sorts by name: Acuut, Astma, Hartfalen,
		// Hypertensie.
		assertEquals(List.of("M102 Acuut hoesten", "M27 Astma", "M9 Hartfalen", "M84 Hypertensie"), rows(activity));

		shadowOf(activity).clickMenuItem(R.id.nummeric);
		// Sorted by number as a number: 9 < 27 < 84 < 102. As strings, "M102" would come before
		// "M27".
		assertEquals(List.of("M9 Hartfalen", "M27 Astma", "M84 Hypertensie", "M102 Acuut hoesten"), rows(activity));
	}

	@Test
	public void searchListsOnlyTheMatches() {
		ActivityController<StandaardenActivity> controller = Robolectric.buildActivity(StandaardenActivity.class).setup();
		// newIntent delivers the search to the running activity. "ha" matches Hartfalen but not
		// Hypertensie, and the result keeps the category row of the match.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ha"));
		assertEquals(List.of("A Hart en vaten", "M9 Hartfalen"), rows(controller.get()));

		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "migraine"));
		// A query without matches leaves no rows at all, not even category rows.
		assertEquals(List.of(), rows(controller.get()));
	}

	@Test
	public void keyboardSkipsTheCategoryRowsOfASearch() {
		StandaardenActivity activity = Robolectric.buildActivity(StandaardenActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ha")).setup().get();
		TestSupport.waitFor(() -> true);
		((StandaardenFragment) activity.getSupportFragmentManager().findFragmentByTag("standaardenFragment")).getListView().requestFocus();
		// DPAD_CENTER down and up clicks the focused row. Row 0 is category A, yet M9 is started,
		// so the keyboard skips the category row.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

		Intent started = shadowOf(activity).getNextStartedActivity();
		// The chosen standard reaches the started activity as the serializable extra "Standaard".
		assertEquals("M9", ((Standaard) started.getSerializableExtra("Standaard")).getMNumber());
	}

	@Test
	public void selectionTabListsOnlyTheSelectedStandards() {
		StandaardenContent content = new StandaardenContent(RuntimeEnvironment.getApplication());
		// The selection is stored through the application context, so SelectionActivity, created
		// after it, lists it.
		content.setStandaardInSelection(content.getStandaard("m27").getId(), true);

		SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
		// The selection tab also groups by category: row B first, then M27.
		assertEquals(List.of("B Luchtwegen", "M27 Astma"), rows(activity));
	}
}
