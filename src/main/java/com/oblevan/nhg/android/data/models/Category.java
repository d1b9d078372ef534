/*
 * A lettered group of standaarden, with lookups by standaard number over its list.
 */
package com.oblevan.nhg.android.data.models;

import java.util.ArrayList;
import java.util.Iterator;

public class Category {

	private String _title;
	private String _letter;
	
	private ArrayList<Standaard> _standaarden;
	
	public Category(String letter, String title) {
		_title = title;
		_letter = letter;
		_standaarden = new ArrayList<Standaard>();
	}
	
	/**
	 * Splits at the first space only: "K Kind en jeugd" gives letter "K" and title "Kind en
	 * jeugd". Without a space the whole string becomes the letter and the title stays "".
	 */
	public Category(String title) {
		this("", "");
		String[] titleItems = title.split(" ", 2);
		_letter = titleItems[0];
		if (titleItems.length > 1) {
			_title = titleItems[1];
		}
	}
	
	public String getLetter() {
		return _letter;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public ArrayList<Standaard> getStandaarden() {
		return _standaarden;
	}
	
	/**
	 * Rebuilds the "letter title" form. For a category built without a title, this ends in a
	 * trailing space.
	 */
	public String getFullTitle() {
		return _letter + " " + _title;
	}
	
	public void addStandaard(Standaard standaard) {
		_standaarden.add(standaard);
	}
	
	/**
	 * Entries without a number are skipped. The first case-insensitive match wins, and null means
	 * no match.
	 */
	public Standaard standaardWithNumber(String number) {
		Iterator<Standaard> i = _standaarden.iterator();
		while (i.hasNext()) {
			Standaard s = i.next();
			if (s.getMNumber() != null && s.getMNumber().equalsIgnoreCase(number)) {
				return s;
			}
		}
		return null;
	}
	
}
