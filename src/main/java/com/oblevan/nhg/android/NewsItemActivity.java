/*
 * Shows a single news item from the launching intent and forwards creation and selection of the
 * options menu to the NewsItemFragment in its layout.
 */
package com.oblevan.nhg.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.oblevan.nhg.android.data.models.NewsItem;

public class NewsItemActivity extends FragmentActivity {
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsitem_fragment);
		
		// The key "NewsItem" must match the one NewsActivity uses in putExtra.
		NewsItem item = (NewsItem)getIntent().getSerializableExtra("NewsItem");
		
		NewsItemFragment viewer = (NewsItemFragment)getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment);
		// updateView always stores the item, but fills in the text fields only if the fragment's
		// view already exists.
		viewer.updateView(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		NewsItemFragment viewer = (NewsItemFragment)getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment);
		return (viewer.onCreateOptionsMenu(menu));
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		NewsItemFragment viewer = (NewsItemFragment)getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment);
		return (viewer.onOptionsItemSelected(item));
	}
	
}
