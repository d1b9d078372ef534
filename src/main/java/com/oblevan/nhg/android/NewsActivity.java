/*
 * Hosts the news list and handles item selection. When the layout also holds an item fragment, the
 * item is shown in place. Otherwise a NewsItemActivity is opened with the item as an extra.
 */
package com.oblevan.nhg.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.oblevan.nhg.android.data.models.NewsItem;

public class NewsActivity extends FragmentActivity implements NewsFragment.OnNewsItemSelectedListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_fragment);
	}
	
	@Override
	public void onNewsItemSelected(NewsItem item) {
		NewsItemFragment itemViewer = (NewsItemFragment)getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment);
		// isInLayout is true only for a fragment placed by the layout, so any other case falls to
		// the else branch.
		if(itemViewer != null && itemViewer.isInLayout()) {
			itemViewer.updateView(item);
			// The email button is rebound on every selection; its handler looks the fragment up
			// again and mails the item last passed to updateView.
			Button emailButton = (Button)findViewById(R.id.emailButton);
			emailButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					NewsItemFragment itemViewer = (NewsItemFragment)getSupportFragmentManager().findFragmentById(R.id.newsitem_fragment);
					itemViewer.sendMail();					
				}
			});			
		} else {
			Intent showNewsItem = new Intent(this, NewsItemActivity.class);
			showNewsItem.putExtra("NewsItem", item);
			startActivity(showNewsItem);
		}
	}
}
