/*
 * Shows popular search keywords, one text row per KeyWordBean, reusing recycled rows through a
 * holder kept in the view tag; notifyDataSetChanged(List) replaces the whole list and redraws.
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
import com.fenvatro.bean.KeyWordBean;

import java.util.ArrayList;
import java.util.List;

public class SearchPopularAdapter extends BaseAdapter{
	private Context context;
	private List<KeyWordBean> populars;
	
	public SearchPopularAdapter(Activity context) {
		this.context = context;
		populars = new ArrayList<KeyWordBean>();
	}

	@Override
	public int getCount()
	{
		return populars.size();
	}

	/**
	 * Returns Object, so callers must cast to KeyWordBean to read the keyword.
	 */
	@Override
	public Object getItem(int position)
	{
		return populars.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.popular_item, null);
			
			holder = new ViewHolder(); 
			holder.popular = (TextView) convertView.findViewById(R.id.popular_tet); 

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.popular.setText(populars.get(position).keyword);
		
		return convertView;
	}

	/**
	 * Always clears first, so each call swaps in a new set rather than adding a page.
	 */
	public void notifyDataSetChanged(List<KeyWordBean> populars) {
		this.populars.clear();
		this.populars.addAll(populars);
		super.notifyDataSetChanged();
	}
	private class ViewHolder {
		private TextView popular;
	} 
}
