/*
 * Shows a list of strings, one text row each. notifyDataSetChanged(list) replaces the whole list
 * every time, since it takes no page index.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private Context context;
	private List<String> historys;

	public HistoryAdapter(Activity activity) {
		context = activity;
		historys = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return historys.size();
	}

	/**
	 * Returns Object, so callers cast the result to String.
	 */
	@Override
	public Object getItem(int position) {
		return historys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context.getApplicationContext()).inflate(
							R.layout.history_item, null);
			holder = new ViewHolder();
			holder.historys = (TextView) convertView.findViewById(R.id.history_tet);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row shows its string unchanged; the row's TextView is reused through the tag.
		holder.historys.setText(historys.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView historys;
	}

	public void notifyDataSetChanged(List<String> historys) {
		// Clearing first makes the adapter show exactly the given list, so passing an empty list
		// empties it.
		this.historys.clear();
		this.historys.addAll(historys);
		super.notifyDataSetChanged();
	}
}
