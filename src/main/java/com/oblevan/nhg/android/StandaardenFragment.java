/*
 * Shows Standaard entries in a list, either flat in alphabetic or numeric order or grouped under
 * Category header rows for the category, search and favorite views, as chosen by _sortMethod.
 * reloadList fetches the chosen list from a new StandaardenContent and notifies the inner adapter,
 * which maps each flat row position onto a header or an entry. Reloads happen on resume, on a sort
 * change from the options menu, on the EPUB_UPDATED broadcast and on an Observable update. Tapping
 * a row highlights it and hands the Standaard to the host activity, which onAttach requires to
 * implement OnStandaardClickedListener.
 */
package com.oblevan.nhg.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.nhg.android.data.StandaardenContent;
import com.oblevan.nhg.android.data.models.Category;
import com.oblevan.nhg.android.data.models.Standaard;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StandaardenFragment extends ListFragment implements Observer {

	/**
	 * Row view highlighted by the last tap; its background is cleared when a different row is
	 * tapped.
	 */
	public View _activeItem;
	public interface OnStandaardClickedListener
	{
		// Container Activity must implement this interface
		public void onStandaardClicked(Standaard standaard);
	}

    /**
     * The options menu only switches among CATEGORY, ALPHABETIC and NUMMERIC; SEARCH and FAVORITE
     * are reached by assigning the public _sortMethod field.
     */
    public enum SortMethod {
    	ALPHABETIC,
    	CATEGORY,
		NUMMERIC,
		SEARCH,
		FAVORITE
	}

    private OnStandaardClickedListener _listener = null;
    
    /**
     * Flat list read by the adapter in ALPHABETIC and NUMMERIC modes; it keeps its old contents
     * while a grouped mode is active.
     */
    private List<Standaard> _items = null;
    /**
     * Grouped list read by the adapter in CATEGORY, SEARCH and FAVORITE modes.
     */
    private List<Category> _categoryItems = null;
    StandaardenListAdapter _adapter = new StandaardenListAdapter();
    /**
     * Query passed to searchList when _sortMethod is SEARCH.
     */
    public String  _searchText = null;
    public SortMethod _sortMethod = SortMethod.CATEGORY;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadList();
		}
	};

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so broadcasts only arrive
        // while the fragment is resumed; the reload below picks up changes made while it was
        // paused.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblevan.nhg.android.EPUB_UPDATED");
        getActivity().registerReceiver(receiver, filter);
        reloadList();
    	super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
    	super.onPause();
    }

	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		
        // Failing at attach time means the click listener can rely on _listener being set.
        try {
        	_listener = (OnStandaardClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStandaardClickedListener");
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(_adapter);
        ListView lv = getListView();
        // Same colour as the normal entry background in getView; the cache colour hint matches it
        // so scrolling does not flash another colour.
        lv.setBackgroundColor(0xFFF0F0E9);
        lv.setCacheColorHint(0xFFF0F0E9);
        lv.setOnItemClickListener(new ListView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Child views are indexed relative to the first visible row
				View parentView = parent.getChildAt(position - parent.getFirstVisiblePosition());
				// Keeps one highlighted row: the previous one is cleared unless it is the tapped
				// view itself.
				if (_activeItem != null && parentView != _activeItem)
					_activeItem.setBackgroundColor(Color.TRANSPARENT);
				// getChildAt returns null for an index outside the visible children; then the
				// highlight is left alone, but the listener is still called.
				if (parentView != null)
				{
					_activeItem = parentView;
			        _activeItem.setBackgroundColor(0xFFDEDEDE);
				}

	            // In grouped modes header rows are disabled by isEnabled, so the list does not
	            // report clicks on them and the item here is a Standaard.
	            _listener.onStandaardClicked((Standaard)_adapter.getItem(position));
			}
        });

    }

	  public boolean onCreateOptionsMenu(Menu menu) {

		    // Returning false means no menu is shown in search and favorite mode, which keeps the
		    // sort choices away from those lists.
		    if (_sortMethod == SortMethod.SEARCH || _sortMethod == SortMethod.FAVORITE)
			    return false;

		    // Inflate the menu; this adds items to the action bar if it is present.
		    MenuInflater inflater = getActivity().getMenuInflater();
		    inflater.inflate(R.menu.standaarden_menu, menu);
		    return true;
	  }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		    boolean result;
			// Handle item selection
			switch (item.getItemId()) {
				case R.id.category:
					result = true;
					// Each sort item reloads only when the method actually changes.
					if (_sortMethod != SortMethod.CATEGORY)
					{
						_sortMethod = SortMethod.CATEGORY;
						reloadList();
					}
					break;
				case R.id.alphabetic:
					result = true;
					if (_sortMethod != SortMethod.ALPHABETIC)
					{
						_sortMethod = SortMethod.ALPHABETIC;
						reloadList();
					}
					break;
				case R.id.nummeric:
					result = true;
					if (_sortMethod != SortMethod.NUMMERIC)
					{
						_sortMethod = SortMethod.NUMMERIC;
						reloadList();
					}
					break;
				case R.id.search:
					result = true;
					getActivity().onSearchRequested();
					break;
				default:
					result = super.onOptionsItemSelected(item);
			}
			return result;
		}
    
    public void reloadList()
    {
		// A new StandaardenContent is built on the application context for every reload.
		StandaardenContent list = new StandaardenContent(getActivity().getApplicationContext());
		switch (_sortMethod)
		{
			case CATEGORY:
				_categoryItems = list.getCategoryList();
				break;
			case ALPHABETIC:
				_items = list.getAlphabeticList();
				break;
			case NUMMERIC:
				_items = list.getNummericList();
				break;
			case SEARCH:
				_categoryItems = list.searchList(_searchText);
				break;
			case FAVORITE:
				_categoryItems = list.getSelection();
				break;
		}
		
		// The list that the current mode does not use keeps its previous value.
		_adapter.notifyDataSetChanged();
    }
    
	/**
	 * In grouped modes the rows are flattened: each category gives one header row followed by its
	 * entries.
	 */
	private class StandaardenListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: categories with 2 and 3 entries give 2 headers plus 5 entries, so 7 rows.
			int rows = 0;
			if (_sortMethod == SortMethod.CATEGORY || _sortMethod == SortMethod.SEARCH || _sortMethod == SortMethod.FAVORITE)
			{
				if (_categoryItems != null)
				{
					rows = _categoryItems.size();
					for (Category category : _categoryItems)
					{
						rows += category.getStandaarden().size();
					}
				}
			}
			else
			{
				rows = _items == null ? 0 : _items.size();
			}

			return rows;
		}

		@Override
		public Object getItem(int number) {
			Object result = null;
			if (_sortMethod == SortMethod.CATEGORY || _sortMethod == SortMethod.SEARCH || _sortMethod == SortMethod.FAVORITE)
			{
				if (_categoryItems != null)
				{
					// rows is the position of the current category's header. With sizes 2 and 3:
					// position 0 is the first category, 1 and 2 are its entries 0 and 1, 3 is the
					// second category, and 4 gives entry 4-(3+1)=0.
					int rows = 0;
					for (Category category : _categoryItems)
					{
						result = category;
						if (number == rows )
							return result;

						if (number < (rows + 1 + category.getStandaarden().size()))
						{
							return category.getStandaarden().get(number - (rows+1));
						}
						rows += 1 + category.getStandaarden().size();
					}
					// A position past the last row yields null.
					result = null;
				}
			}
			else
			{
				result = _items == null ? null : _items.get(number);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = getItem(position);
			// Headers are view type 1 and entries type 0, matching the 2 from getViewTypeCount, so
			// a recycled view always comes from a row of the same kind.
			return obj.getClass() == Category.class ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.standaard_list_item, null);
			}

			Object obj = getItem(position);
			// Headers and entries use the same layout and differ only in the text and colours set
			// here.
			if (obj.getClass() == Category.class) {
				Category item = (Category) obj;
				TextView mNumber = (TextView) convertView.findViewById(R.id.mNumber);
				mNumber.setText(item.getLetter());
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText(item.getTitle());
				convertView.setBackgroundColor(Color.LTGRAY);
				mNumber.setTextColor(0xFF279EC0);
				name.setTextColor(0xFF279EC0);
			}
			else
			{
				convertView.setBackgroundColor(0xFFF0F0E9);
				Standaard item = (Standaard)obj;
				TextView mNumber = (TextView) convertView.findViewById(R.id.mNumber);
				mNumber.setText(item.getMNumber());
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText(item.getName());
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as returned by getItemId.
			return true;
		}

		@Override
		public boolean isEmpty() {
			if (_sortMethod == SortMethod.CATEGORY || _sortMethod == SortMethod.SEARCH || _sortMethod == SortMethod.FAVORITE)
			{
				// A grouped list counts as empty only when it has no categories; a category with
				// no entries still produces a header row.
				return _categoryItems == null || _categoryItems.size() == 0;
			}
			else
			{
				return _items == null || _items.size() == 0;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Grouped modes contain disabled header rows, so not every item is enabled there.
			return _sortMethod != SortMethod.CATEGORY && _sortMethod != SortMethod.SEARCH && _sortMethod != SortMethod.FAVORITE;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean result = true;
			if (_sortMethod == SortMethod.CATEGORY || _sortMethod == SortMethod.SEARCH || _sortMethod == SortMethod.FAVORITE)
			{
				// Same walk as getItem: linenumber is each header's position. A position equal to
				// a header gives false, and a position inside that category stops the walk with
				// true.
				int linenumber = 0;
				for (Category category : _categoryItems)
				{
					if (position == linenumber)
					{
						result = false;
						break;
					}
					if (position < ( linenumber + category.getStandaarden().size() + 1))
						break;
					linenumber += category.getStandaarden().size() + 1; 
				}
			}
				
			return result;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback; reloads the list just as the broadcast does.
		Log.i("epublib","epub unzipped");
		reloadList();
	}
}
