/*
 * Shows a single-choice list of sort options from a string-array resource in the right half of a
 * horizontal layout. Clicking a row makes it the selection, redraws the list so that row is
 * marked, and reports its index and text to OnSortChangeListener; the getters expose the same
 * choice.
 */
package com.fenvatro.page2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbelia.mm.R;

public class FilterSort extends LinearLayout {

	private String[] data;
	private AdapterSort adapter;
	private int selection = -1;

	private ListView list;

	private OnSortChangeListener changeListener;

	public FilterSort(Context context) {
		super(context);
		initView();
		initData();
	}

	public FilterSort(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
	}

	private void initView() {
		this.setOrientation(HORIZONTAL);

		LinearLayout empty = new LinearLayout(getContext());
		// The empty weighted layout takes the left half, so the list, which has equal weight, sits
		// in the right half.
		this.addView(empty, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		list = new ListView(getContext());
		list.setCacheColorHint(android.R.color.transparent);
		list.setClickable(true);
		list.setDivider(new ColorDrawable(android.R.color.transparent));
		list.setDividerHeight(0);
		list.setFadingEdgeLength(0);
		list.setHorizontalFadingEdgeEnabled(false);
		list.setVerticalFadingEdgeEnabled(false);
		list.setFocusable(true);
		list.setSelector(android.R.color.transparent);
		list.setHorizontalScrollBarEnabled(false);
		list.setVerticalScrollBarEnabled(false);
		this.addView(list, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
	}

	private void initData() {
		data = getResources().getStringArray(R.array.nearSort);
		// Row 0 is selected from the start, so the getters return the first option before any
		// click.
		selection = 0;
		adapter = new AdapterSort();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Clicking the row that is already selected reports it again.
				selection = position;
				adapter.notifyDataSetChanged();
				if (changeListener != null)
					changeListener.onSortChanged(selection, data[selection]);
			}
		});
	}

	public int getCurrentItemId() {
		return selection;
	}

	public String getCurrentItemName() {
		return data[selection];
	}

	public void setOnSortChangeListener(OnSortChangeListener listener) {
		changeListener = listener;
	}

	private class AdapterSort extends BaseAdapter {

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public String getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_item03, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(getItem(position));
			// The selected row is drawn disabled, which is how it is marked as chosen.
			convertView.setEnabled(selection != position);
			return convertView;
		}

		private class ViewHolder {
			private TextView name;
		}
	}

	public interface OnSortChangeListener {
		public void onSortChanged(int id, String name);
	}
}
