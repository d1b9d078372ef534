/*
 * Displays one news item and lets the user share it. The email button, the menu's email entry and,
 * on API 26 and up, an on-screen menu button all lead to sendMail, which sends the item text
 * through a chooser. sendMail sends the item that updateView gave the fragment, and does nothing
 * before it has one.
 */
package com.oblevan.nhg.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevan.nhg.android.data.models.NewsItem;

public class NewsItemFragment extends Fragment
{
	private View _view;
	private NewsItem _item;
	public NewsItemFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.news_item, container, false);
		Button emailButton = (Button)_view.findViewById(R.id.emailButton);
		if(emailButton != null) {
			emailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendMail();
				}
			});
		}
		
		LinearLayout btnOptionMenu = (LinearLayout) _view.findViewById(R.id.btnOptionMenu);
        // From Android O (API 26), the button that opens the activity's options menu is made
        // visible and wired up. On older versions it keeps the visibility set in its layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btnOptionMenu.setVisibility(View.VISIBLE);
            btnOptionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().openOptionsMenu();
                }
            });
        }			
		
		return _view;
	}
	
	public void updateView(NewsItem item)
	{
		_item = item;
		
		// If this runs before onCreateView, only the item is kept and the text fields are left
		// untouched.
		if(_view != null)
		{
			TextView title = (TextView)_view.findViewById(R.id.title);
			title.setText(_item.getTitle());
			TextView date = (TextView)_view.findViewById(R.id.date);
			date.setText(_item.getDate());
			TextView text = (TextView)_view.findViewById(R.id.text);			
			text.setText(_item.getText());	
		}
	}
	
	/**
	 * Not a Fragment override: the hosting activity calls it directly, and returning true makes
	 * the menu show.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {		
		getActivity().getMenuInflater().inflate(R.menu.news_item_menu, menu);
		return true;
	}
	
	public void sendMail()
	{
		// Without an item, as in the two-pane layout before a choice, there is nothing to send.
		if (_item == null) {
			return;
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT,"NHG Artikel delen");
		i.putExtra(android.content.Intent.EXTRA_TEXT, "Het volgende nieuwsartikel kwam ik tegen via de NHG-app: \n"+_item.getText());
		try {
		    // The chooser offers the apps that handle a plain-text ACTION_SEND. If starting it
		    // throws ActivityNotFoundException, a short toast appears instead.
		    startActivity(Intent.createChooser(i, "Verstuur email..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(getActivity(), "Er zijn geen email clients gstalleerd..", Toast.LENGTH_SHORT).show();
		}
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;
		switch (item.getItemId()) {
			case R.id.email:
				sendMail();
				status = true;
				break;
			default:
				status = super.onOptionsItemSelected(item);
				break;
		}
		return status;
	}
}
