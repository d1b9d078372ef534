/*
 * Holds a versioned list of categories, each of which owns its standaarden. Lookups search them in
 * insertion order.
 */
package com.oblevan.nhg.android.data.models;

import java.util.ArrayList;
import java.util.Iterator;

public class Book {

	private int _version;
	private ArrayList<Category>	_categories;
	
	public Book(int version) {
		_version = version;
		_categories = new ArrayList<Category>();
	}
	
	public int getVersion() {
		return _version;
	}
	public ArrayList<Category> getCategories() {
		return _categories;
	}

	public void addCategory(Category cat) {
		_categories.add(cat);
	}
	
	/**
	 * Returns the first match, stopping at the first category that yields a non-null result.
	 * Matching ignores case, as decided in Category.
	 */
	public Standaard standaardWithNumber(String number) {
		Standaard s = null;
		Iterator<Category> i = _categories.iterator();
		while (i.hasNext() && s == null) {
			Category cat = i.next();
			s = cat.standaardWithNumber(number);
		}
		return s;
	}
	
	/**
	 * Compares letters without regard to case. Returns null when no category matches, including
	 * for an empty book.
	 */
	public Category categoryWithLetter(String letter) {
		Iterator<Category> i = _categories.iterator();
		while (i.hasNext()) {
			Category c = i.next();
			if (c.getLetter().equalsIgnoreCase(letter)) {
				return c;
			}
		}
		return null;
	}
}
