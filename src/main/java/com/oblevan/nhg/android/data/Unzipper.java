/*
 * Unzips an epub book from the files dir into its destination dir and parses the unzipped book:
 * the table of contents holds categories ("<letter> <title>") with their standards ("<m-number>
 * <name>"), each with its file relative to OEBPS/. The book is stored in StandaardenContent, then
 * the observers are notified.
 */
package com.oblevan.nhg.android.data;

import android.content.Context;
import android.util.Log;

import com.oblevan.nhg.android.data.models.Book;
import com.oblevan.nhg.android.data.models.Category;
import com.oblevan.nhg.android.data.models.Standaard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.util.IOUtil;

/**
 * Observers receive the parsed Book through notifyObservers, and only after it is stored; an unzip
 * or parse error is logged and no observer is notified.
 */
public class Unzipper extends Observable {

	private String _epubFileName;
	private String _filesDir;
	private String _destinationDir;
	private WeakReference<Context> _context;

	public Unzipper(String epubFileName, String filesDir, String destinationDir, WeakReference<Context> context) {
		_epubFileName = epubFileName;
		_filesDir = filesDir;
		_destinationDir = destinationDir;
		_context = context;
	}

	public void unzipAndParse(boolean fullText) {
		try {
			// The epub is read from filesDir and written under destinationDir, keeping each
			// entry's path.
			ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(_filesDir, _epubFileName)));
			try {
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File file = new File(_destinationDir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// A zip need not list directory entries before the files inside them, so the
					// parent dirs are made for every file.
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						// Copies only the current entry, because the zip stream reports end of
						// input at the end of each entry.
						IOUtil.copy(zip, out);
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Log.e("Unzipper", "Error while unzipping " + _epubFileName, e);
			return;
		}
		parse(fullText);
	}

	public void parse(boolean fullText) {
		// The version of a book is kept by UpdateEpubService, not here.
		Book book = new Book(0);
		try {
			Resources resources = new Resources();
			// The epub is read back from the unzipped files rather than from the zip, with each
			// resource named by its path relative to destinationDir.
			addResources(resources, new File(_destinationDir), "");
			nl.siegmann.epublib.domain.Book epub = new EpubReader().readEpub(resources);
			// Only two levels of the table of contents are read: top-level entries become
			// categories and their children become standards; deeper entries are ignored.
			for (TOCReference categoryReference : epub.getTableOfContents().getTocReferences()) {
				Category category = new Category(categoryReference.getTitle());
				for (TOCReference reference : categoryReference.getChildren()) {
					Standaard standaard = new Standaard(reference.getTitle());
					// One parse fills only the file of the book type being read; the other file
					// stays unset until that book is parsed.
					if (fullText) {
						standaard.setFulltextFile(reference.getResource().getHref());
					} else {
						standaard.setSummaryFile(reference.getResource().getHref());
					}
					category.addStandaard(standaard);
				}
				book.addCategory(category);
			}
		} catch (IOException e) {
			Log.e("Unzipper", "Error while parsing " + _destinationDir, e);
			return;
		}
		// storeBook runs on the calling thread and the observers are notified after it returns, so
		// they can read the new rows.
		new StandaardenContent(_context.get()).storeBook(book, fullText);
		setChanged();
		notifyObservers(book);
	}

	private static void addResources(Resources resources, File dir, String href) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			// listFiles returns null for a missing or unreadable dir; this turns that case into an
			// IOException, so parse logs it and stops.
			throw new FileNotFoundException(dir.getPath());
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// The href grows by one "name/" per directory level, so a file at
				// dest/OEBPS/x.html is added as "OEBPS/x.html".
				addResources(resources, file, href + file.getName() + "/");
			} else {
				InputStream in = new FileInputStream(file);
				try {
					resources.add(new Resource(in, href + file.getName()));
				} finally {
					in.close();
				}
			}
		}
	}
}
