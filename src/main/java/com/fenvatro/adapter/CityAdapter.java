/*
 * Lists cities with a header above the first row of each section. Row 0 is a special slot for the
 * located city, shown under a header taken from a string resource. Sections come from LetterView
 * applied to each city's abc field, and a header appears only when a row's section differs from
 * the previous row's. The adapter copies the incoming list into its own, so later changes to the
 * caller's list do not reach it.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.CityBean;
import com.fenvatro.view.LetterView;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CityBean> list;

	public CityAdapter(Activity context, List<CityBean> list) {
		this.context = context;
		this.list = new ArrayList<CityBean>();
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
			holder = new ViewHolder();
			holder.loading = (LinearLayout) convertView.findViewById(R.id.loading);
			holder.section = (TextView) convertView.findViewById(R.id.section);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position -1 yields "-1", which matches no section, so row 0 always shows its header.
		String pre_section = getSection(position - 1);
		String cur_section = getSection(position);
		if (cur_section.equals(LetterView.letters[0])) {
			cur_section = context.getString(R.string.locate_city);
		}
		if (!pre_section.equals(cur_section)) {
			holder.section.setVisibility(View.VISIBLE);
			holder.section.setText(cur_section);
		} else {
			holder.section.setVisibility(View.GONE);
		}
		CityBean city = list.get(position);
		if (0 != position) {
			holder.name.setText(city.name);
			holder.loading.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
		} else {
			// Only row 0 may hold null, for a city not yet located. Its name is hidden but keeps
			// its space, and getSection never reads list entry 0.
			if (city == null) {
				holder.name.setVisibility(View.INVISIBLE);
				holder.loading.setVisibility(View.GONE);
			} else {
				holder.name.setText(city.name);
				holder.name.setVisibility(View.VISIBLE);
				holder.loading.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout loading;
		private TextView section;
		private TextView name;
	}

	/**
	 * Rows above 0 get their section from their bean's abc field, so those beans must be non-null.
	 * Row 0 is pinned to the first letter so the located city stays in its own group.
	 */
	private String getSection(int position) {
		if (position < 0) {
			return "-1";
		}
		if (position == 0) {
			return LetterView.letters[0];
		}
		return LetterView.getSection(list.get(position).abc);

	}

	/**
	 * 刷新所有数据
	 * 
	 * @param list
	 */
	public void notifyDataSetChanged(List<CityBean> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
