/*
 * News entry filled from JSON through Gson field names. Its date is kept as raw text and converted
 * only when it is read.
 */
package com.oblevan.nhg.android.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable {
	
	private static final long serialVersionUID = 5583518092839423629L;

	@SerializedName("Id")
	private int _id;
	
	@SerializedName("Title")
	private String _title;
	
	@SerializedName("Date")
	private String _date;
	
	@SerializedName("Text")
	private String _text;
	
	public int getId() {
		return _id;
	}

	public String getTitle(){
		return _title;
	}

	public String getDate(){
		// Takes the 13 characters at indexes 6 to 18 as epoch milliseconds. A shorter string
		// throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String msFrom1970 = _date.substring(6,19);
		Date d = new Date(Long.parseLong(msFrom1970));
		return d.toLocaleString();
	}

	public String getText(){
		return _text;
	}
	
	public String toString(){
		return "Newsitem : " + _id + " " + _title + " " + _date;
	}
}
