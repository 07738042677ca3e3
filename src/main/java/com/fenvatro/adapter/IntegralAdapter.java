/*
 * Shows points records, one per row, with the time and a line joining the note and the score. Data
 * arrives page by page through notifyDataSetChanged, where page 1 replaces the list and any other
 * page appends to it.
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
import com.fenvatro.bean.IntegralBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 类说明：积分记录适配器
 */
public class IntegralAdapter extends BaseAdapter {

	
	private Context context;
	private List<IntegralBean> beans;
	
	public IntegralAdapter(Activity context) {
		this.context = context;
		beans = new ArrayList<IntegralBean>();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public IntegralBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.integral_item, null);
			holder = new ViewHolder();
			holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
			holder.source = (TextView) convertView.findViewById(R.id.source);
			holder.score = (TextView) convertView.findViewById(R.id.score);
		    convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.addtime.setText(getItem(position).addtime);
		// Note and score share one text view, joined by a space, e.g. a note of Sign-in with score
		// 5 shows Sign-in 5.
		holder.source.setText(getItem(position).note+" "+getItem(position).score);
		return convertView;
	}
	
	/**
	 * Only pageIndex 1 clears the list; any other value, including 0, appends, so appending the
	 * same page twice shows its records twice.
	 */
	public void notifyDataSetChanged(List<IntegralBean> beans,int pageIndex) {
		if (pageIndex == 1) {
			this.beans.clear();
		}
		this.beans.addAll(beans);
		super.notifyDataSetChanged();
	}
	private class ViewHolder{
		private TextView addtime;
		private TextView source;
		private TextView score;
	}
}
