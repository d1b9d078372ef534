/*
 * Lists the news from the web service (GetNews), each row with its title and date, and hands a
 * clicked item to the hosting activity. Without items, or when the call failed, it shows the
 * no-news text.
 */
package com.oblevan.nhg.android;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevan.nhg.android.data.models.NewsItem;
import com.oblevan.nhg.android.webservice.GetNewsWSCallTask;
import com.oblevan.nhg.android.webservice.WebServiceCallTask;

import java.util.List;

public class NewsFragment extends ListFragment implements WebServiceCallTask.WebServiceCallListener {

	public interface OnNewsItemSelectedListener
	{
		// Container Activity must implement this interface
		public void onNewsItemSelected(NewsItem item);
	}

	private OnNewsItemSelectedListener _listener = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			_listener = (OnNewsItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnNewsItemSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new GetNewsWSCallTask(this).execute();
	}

	@Override
	public void onRemoteCallComplete(List<?> list) {
		if (getActivity() == null) {
			return;
		}
		setEmptyText(getString(R.string.no_news_data));
		setListAdapter(new ArrayAdapter<NewsItem>(getActivity(), R.layout.news_list_item, R.id.title, (List<NewsItem>) list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
				((TextView) row.findViewById(R.id.date)).setText(getItem(position).getDate());
				return row;
			}
		});
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		_listener.onNewsItemSelected((NewsItem) getListAdapter().getItem(position));
	}
}
