/*
 * The SQLite store of the categories and standards that Unzipper parses from the bundled books,
 * with the lists the standards screens show and the user's selection.
 */
package com.oblevan.nhg.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblevan.nhg.android.data.models.Book;
import com.oblevan.nhg.android.data.models.Category;
import com.oblevan.nhg.android.data.models.Standaard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * There are two tables: category (letter, title) and standaard, whose category_id points at its
 * category row and whose in_selection flag is 0 or 1. Autoincrement ids follow insert order, which
 * is the order the book listed the rows in.
 */
public class StandaardenContent extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "standaarden.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * standaard(cursor, first) reads these six columns by offset in this order, so adding or
	 * moving a column means changing that method too.
	 */
	private static final String COLUMNS = "s.id, s.mnumber, s.name, s.summary_file, s.fulltext_file, s.in_selection";

	public StandaardenContent(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, letter TEXT, title TEXT)");
		db.execSQL("CREATE TABLE standaard (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, mnumber TEXT, name TEXT, "
				+ "summary_file TEXT, fulltext_file TEXT, in_selection INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public int getNumberOfStandaards() {
		// COUNT(*) always yields one row, so moveToFirst succeeds and an empty table gives 0.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM standaard", null);
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public List<Category> getCategoryList() {
		return categories("", null);
	}

	public List<Category> searchList(String text) {
		// The text is wrapped in % on both sides, so it matches anywhere in the name; SQLite's
		// LIKE ignores ASCII case.
		return categories("WHERE s.name LIKE ?", new String[] { "%" + text + "%" });
	}

	public List<Category> getSelection() {
		return categories("WHERE s.in_selection = 1", null);
	}

	public List<Standaard> getAlphabeticList() {
		return standaarden("ORDER BY s.name COLLATE NOCASE", null);
	}

	public List<Standaard> getNummericList() {
		// Orders by the number after the first character: "M9" becomes 9 and "M84" becomes 84, so
		// M9 comes before M84, which a text sort would reverse.
		return standaarden("ORDER BY CAST(SUBSTR(s.mnumber, 2) AS INTEGER)", null);
	}

	/** Takes the m-number as a link holds it, e.g. "m45"; the case is ignored. */
	public Standaard getStandaard(String mNumber) {
		List<Standaard> found = standaarden("WHERE s.mnumber = ? COLLATE NOCASE", new String[] { mNumber });
		// Returns null when no standard has that m-number.
		return found.isEmpty() ? null : found.get(0);
	}

	public boolean getStandaardInSelection(int id) {
		List<Standaard> found = standaarden("WHERE s.id = ?", new String[] { String.valueOf(id) });
		// An unknown id counts as not selected.
		return !found.isEmpty() && found.get(0).isInSelection();
	}

	public void setStandaardInSelection(int id, boolean inSelection) {
		ContentValues values = new ContentValues();
		values.put("in_selection", inSelection ? 1 : 0);
		getWritableDatabase().update("standaard", values, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Stores a parsed book: a summary book replaces all categories and standards and keeps the
	 * selection by m-number; a full-text book gives the known standards their full-text files.
	 */
	public void storeBook(Book book, boolean fullText) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and re-insert below give every row a new id, so the selection is
			// remembered by m-number. It is read before the delete, inside the same transaction,
			// and applied again to the new rows.
			Set<String> selected = new HashSet<String>();
			if (!fullText) {
				for (Category category : getSelection()) {
					for (Standaard standaard : category.getStandaarden()) {
						selected.add(standaard.getMNumber());
					}
				}
				db.delete("standaard", null, null);
				db.delete("category", null, null);
			}
			for (Category category : book.getCategories()) {
				// Stays 0 for a full-text book, because no categories are written for it.
				long categoryId = 0;
				if (!fullText) {
					ContentValues values = new ContentValues();
					values.put("letter", category.getLetter());
					values.put("title", category.getTitle());
					categoryId = db.insert("category", null, values);
				}
				for (Standaard standaard : category.getStandaarden()) {
					ContentValues values = new ContentValues();
					if (fullText) {
						values.put("fulltext_file", standaard.getFulltextFilename());
						// Matches the m-number exactly. A standard missing from the table matches
						// no row, so the update does nothing for it, and a stored standard that
						// the full-text book lacks keeps a null full-text file.
						db.update("standaard", values, "mnumber = ?", new String[] { standaard.getMNumber() });
					} else {
						values.put("category_id", categoryId);
						values.put("mnumber", standaard.getMNumber());
						values.put("name", standaard.getName());
						values.put("summary_file", standaard.getSummaryFilename());
						values.put("in_selection", selected.contains(standaard.getMNumber()) ? 1 : 0);
						db.insert("standaard", null, values);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// If setTransactionSuccessful was not reached, for example because an insert threw,
			// the deletes are rolled back and the old book stays.
			db.endTransaction();
		}
	}

	/** The categories in book order, each with its standards that match the condition. */
	private List<Category> categories(String where, String[] args) {
		List<Category> result = new ArrayList<Category>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT c.letter, c.title, " + COLUMNS
				+ " FROM standaard s JOIN category c ON c.id = s.category_id " + where + " ORDER BY c.id, s.id", args);
		try {
			Category category = null;
			while (cursor.moveToNext()) {
				// Rows come sorted by category id, so a category's standards are adjacent, and a
				// new Category starts whenever the letter differs from the previous row's. Rows
				// A/M84, A/M9, K/M27 yield A with two standards and K with one. A category with no
				// matching standard does not appear, because the join starts from standaard.
				if (category == null || !category.getLetter().equals(cursor.getString(0))) {
					category = new Category(cursor.getString(0), cursor.getString(1));
					result.add(category);
				}
				// Offset 2 skips c.letter and c.title, which precede COLUMNS in the select.
				category.addStandaard(standaard(cursor, 2));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private List<Standaard> standaarden(String clause, String[] args) {
		List<Standaard> result = new ArrayList<Standaard>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM standaard s " + clause, args);
		try {
			while (cursor.moveToNext()) {
				result.add(standaard(cursor, 0));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static Standaard standaard(Cursor cursor, int first) {
		// Reads the six COLUMNS starting at first; in_selection is true only for the value 1.
		return new Standaard(cursor.getInt(first), cursor.getString(first + 1), cursor.getString(first + 2),
				cursor.getString(first + 3), cursor.getString(first + 4), cursor.getInt(first + 5) == 1);
	}
}
