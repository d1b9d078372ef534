/*
 * Holds the list of standards and, on xlarge screens, a StandaardItemFragment beside it; on
 * smaller screens a clicked standard opens StandaardItemActivity. NHGSingleton keeps the last
 * clicked standard and the view type it was opened from, so onResume can show it again when the
 * type matches. On tablets onStandaardClicked wires the item buttons, the full-text toggle and the
 * full-screen toggle, which collapses or restores the list pane. Back presses and the options menu
 * go to the fragments first.
 */
package com.oblevan.nhg.android;

import CylaRio.NHGObjects;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblevan.nhg.android.billing.PaymentInfoDialog;
import com.oblevan.nhg.android.data.models.Standaard;

public class StandaardenActivity extends FragmentActivity implements StandaardenFragment.OnStandaardClickedListener
{
	public enum ViewType
    {
		NORMAL_STANDAARDEN,
		SELECTION_STANDAARDEN;
	}
    ;
	
	/**
	 * True while the list pane is collapsed by toggleFullScreen.
	 */
	protected Boolean fullscreen = false;
	/**
	 * Compared with the view type stored in NHGSingleton, so a remembered standard is only
	 * restored in the view it was opened from.
	 */
	protected ViewType type = ViewType.NORMAL_STANDAARDEN;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.standaarden_fragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		StandaardenFragment standaardenFragment = new StandaardenFragment();
		StandaardItemFragment standaardItemFragment = new StandaardItemFragment();
        // Fragments restored by the system under these tags are removed before fresh ones are
        // added, so the panes never hold two copies.
        StandaardenFragment sFragment = (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
        StandaardItemFragment sIFragment = (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");

        // The startup payment dialog is shown at most once per NHGSingleton instance, and only on
        // tablets without a purchase.
        if( this.isTablet() && !NHGObjects.getPurchased(this) && !NHGSingleton.getInstance().getPopUpShown() )
        {
            PaymentInfoDialog dialog = new PaymentInfoDialog(this, PaymentInfoDialog.PaymentInfoType.STARTUP);
            dialog.show();
            // The condition above requires the flag to be false, so this always sets it to true.
            NHGSingleton.getInstance().setPopUpShown(!NHGSingleton.getInstance().getPopUpShown());
        }

        if (sFragment != null) {
            fragmentTransaction.remove(sFragment);
        }
        if (sIFragment != null) {
            fragmentTransaction.remove(sIFragment);
        }
		fragmentTransaction.add(R.id.left_fragment_layout, standaardenFragment, "standaardenFragment");
		// Only tablets get the item pane; on phones the tag "standaardItemFragment" is never added
		// here.
		if( this.isTablet() == true )
		{
			fragmentTransaction.add(R.id.right_fragment_layout, standaardItemFragment, "standaardItemFragment");
		}
		fragmentTransaction.commit();
		
		Intent intent = getIntent();
		// A search intent sets the query and sort method on the new list fragment, so its first
		// list is a search result.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			standaardenFragment._searchText = intent.getStringExtra(SearchManager.QUERY);
            standaardenFragment._sortMethod = StandaardenFragment.SortMethod.SEARCH;
		}

        LinearLayout optionMenu = (LinearLayout)findViewById(R.id.btnOptionMenu);
        // On API 26 and up a visible layout button opens the options menu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            optionMenu.setVisibility(View.VISIBLE);
            optionMenu.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v){
                    openOptionsMenu();
                }
            });
        }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StandaardenFragment standaardenFragment =  (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
		// The list is reloaded on every resume so it reflects selection changes saved while the
		// activity was in the background.
		standaardenFragment.reloadList();
		// Re-shows the remembered standard on tablets when it belongs to this view type; otherwise
		// the item pane gets the startup page.
		if( NHGSingleton.getInstance().getCurrentStandaard() != null &&
				NHGSingleton.getInstance().getViewType() == this.type &&
				isTablet() == true )
		{
			onStandaardClicked(NHGSingleton.getInstance().getCurrentStandaard());
		}
		else if( this.isTablet() == true )
		{
			((StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment")).loadStandaard(null);
		}
	}
	
	public Boolean isTablet()
	{
		return (this.getResources().getConfiguration().screenLayout
		        & Configuration.SCREENLAYOUT_SIZE_MASK)
		        == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		final StandaardenFragment standaardenFragment =  (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			standaardenFragment._searchText = intent.getStringExtra(SearchManager.QUERY);
            standaardenFragment._sortMethod = StandaardenFragment.SortMethod.SEARCH;
            standaardenFragment.reloadList();
		}
		else
		{
			standaardenFragment.reloadList();
		}
	}

	/**
	 * Stores the standard and view type before showing it, so onResume can restore it after
	 * returning.
	 */
	@Override
	public void onStandaardClicked(Standaard standaard) {

        NHGSingleton.getInstance().setCurrentStandaard(standaard);
        NHGSingleton.getInstance().setViewType(this.type);

        StandaardItemFragment itemViewer = (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");

		if( isTablet() == false )
		{
			Intent showStandaard = new Intent(this, StandaardItemActivity.class);
			// Phones get the standard as an intent extra and show it in a separate activity.
			showStandaard.putExtra("Standaard", standaard);
			startActivity(showStandaard);
		}
		else
		{
			// This must come first: the wiring below reads itemViewer._standaard, which
			// loadStandaard sets.
			itemViewer.loadStandaard(standaard);

			Button emailButton = (Button)findViewById(R.id.emailButton);
			// These listeners look the fragment up by tag at click time instead of capturing
			// itemViewer.
			emailButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					StandaardItemFragment viewer =  (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");
					viewer.sendMail();
				}
			});

			Button selectionButton = (Button)findViewById(R.id.selectionButton);
			selectionButton.setSelected(itemViewer._standaard.isInSelection());
			selectionButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					StandaardItemFragment viewer =  (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");
					viewer.toggleInSelection();
					v.setSelected(viewer._standaard.isInSelection());
				}
			});

			Button fulltextButton = (Button)findViewById(R.id.fulltextButton);
			// The full-text toggle is only shown when the standard has a full-text file; otherwise
			// it is hidden but keeps its place in the layout.
			if( itemViewer._standaard.getFulltextFilename() != null )
			{
				fulltextButton.setVisibility(View.VISIBLE);
				fulltextButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a purchase the payment dialog is shown and the selected state is
						// left unchanged.
						if( NHGObjects.getPurchased(StandaardenActivity.this) ) {
							if (v.isSelected()) {
								StandaardItemFragment viewer =  (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");
								viewer.loadSummary();
							}
							else {
								StandaardItemFragment viewer =  (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");
								viewer.loadFulltext();
							}
							v.setSelected(!v.isSelected());
						}
						else {
							PaymentInfoDialog dialog = new PaymentInfoDialog(StandaardenActivity.this, PaymentInfoDialog.PaymentInfoType.WANT_FULL_VERSION);
							dialog.show();
						}
					}
				});
			}
			else
			{
				fulltextButton.setVisibility(View.INVISIBLE);
			}

			Button showFullButton = (Button)findViewById(R.id.showFullButton);
			showFullButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {

					toggleFullScreen();
				}
			});
		}
	}
	
	/**
	 * Collapses the list pane to width 0, or restores it to 30% of the item pane's current width;
	 * with an item pane 1000 px wide the list gets 300 px.
	 */
	public void toggleFullScreen()
	{
		LinearLayout left = (LinearLayout)findViewById(R.id.left_fragment_layout);
		Button showFullButton = (Button)findViewById(R.id.showFullButton);
		
		if( fullscreen == false )
		{
			left.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 0));
			fullscreen = true;
			showFullButton.setBackgroundResource(R.drawable.btn_show_index);
		}
		else
		{
			LinearLayout right = (LinearLayout)findViewById(R.id.right_fragment_layout);
			int rightWidth = right.getWidth();
			
			left.setLayoutParams(new LinearLayout.LayoutParams((int)(rightWidth * 0.3), FrameLayout.LayoutParams.MATCH_PARENT));
			fullscreen = false;
			showFullButton.setBackgroundResource(R.drawable.btn_hide_index);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		StandaardItemFragment viewer =  (StandaardItemFragment)getSupportFragmentManager().findFragmentByTag("standaardItemFragment");
		// The item pane's WebView history gets the back press first; the activity handles it only
		// when there is no item pane or no history.
		if( viewer == null || viewer.onBackPressed() == false )
		{
			super.onBackPressed();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        StandaardenFragment list =  (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
        // Menu creation and item handling go to the list fragment, so the list owns the menu here.
        return list.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        StandaardenFragment list =  (StandaardenFragment)getSupportFragmentManager().findFragmentByTag("standaardenFragment");
        return list.onOptionsItemSelected(item);
    }

}
