/*
 * One standaard: its number, its name, whether it is selected, and paths to its summary and
 * full-text files. It is Serializable, so it can be passed between components.
 */
package com.oblevan.nhg.android.data.models;

import android.util.Log;

import java.io.Serializable;

public class Standaard implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int _id;
	private String _mNumber;
	private String _name;
	private boolean _inSelection;
	private String _summaryFilename;
	private String _fulltextFilename;
	
	/**
	 * Full form: every field is given directly, and no parsing happens.
	 */
	public Standaard(int id, String mNumber, String name, String summaryFile, String fulltextFile, boolean inSelection) {
		_id = id;
		_mNumber = mNumber;
		_name = name;
		_summaryFilename = summaryFile;
		_fulltextFilename = fulltextFile;
		_inSelection = inSelection;
	}

	/**
	 * Parses "number name" at the first space: "M01 Diabetes" gives number "M01" and name
	 * "Diabetes". Without a space both stay null and the title is only logged. The id stays 0, and
	 * the file paths stay null until their setters are called.
	 */
	public Standaard(String title) {
		String[] titleItems = title.split(" ", 2);
		if (titleItems.length > 1) {
			_mNumber = titleItems[0];
			_name = titleItems[1];
		} else {
			Log.e("Standaard with wrong title",title);
		}
		_inSelection = false;
	}
	
	public void setSummaryFile(String filepath) {
		_summaryFilename = filepath;
	}
	
	public void setFulltextFile(String filepath) {
		_fulltextFilename = filepath;
	}
	
	public void setSelected(boolean selected) {
		_inSelection = selected;
	}
	public int getId() {
		return _id;
	}

	public String getMNumber() {
		return _mNumber;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getSummaryFilename() {
		return _summaryFilename;
	}
	
	public String getFulltextFilename() {
		return _fulltextFilename;
	}

	public boolean isInSelection() {
		return _inSelection;
	}
	
}
