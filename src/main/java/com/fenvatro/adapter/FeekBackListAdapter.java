/*
 * Lists feedback messages, each with its time, the administrator's reply filled into a string
 * resource, and the reply time. notifyDataSetChanged(list, page) clears the list for page 1 and
 * otherwise appends, so the numbering runs on across pages.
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
import com.fenvatro.bean.FeekBackBean;

import java.util.ArrayList;
import java.util.List;

public class FeekBackListAdapter extends BaseAdapter {
	private Context context;
	private List<FeekBackBean> listBeans;

	public FeekBackListAdapter(Activity activity) {
		this.context = activity;
		listBeans = new ArrayList<FeekBackBean>();
	}

	@Override
	public int getCount() {
		return listBeans.size();
	}

	@Override
	public FeekBackBean getItem(int position) {
		return listBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and then reused through the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context.getApplicationContext()).inflate(
							R.layout.feekback_item, null);
			holder = new ViewHolder();
			holder.message = (TextView) convertView
					.findViewById(R.id.message);
			holder.message_timer = (TextView) convertView
					.findViewById(R.id.message_timer);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.reply_timer = (TextView) convertView.findViewById(R.id.reply_timer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// The number is the list position plus one, so the first row reads "1." before its
			// message.
			holder.message.setText((position +1) + "." + getItem(position).message);
			holder.message_timer.setText(getItem(position).hour);
			// The R.string.replay text is used as a format pattern with adminremark as its only
			// argument.
			holder.reply.setText(String.format(context.getString(R.string.replay), getItem(position).adminremark));
			holder.reply_timer.setText(getItem(position).admintime);
		return convertView;
	}

	private class ViewHolder {
		private TextView message;
		private TextView message_timer;
		private TextView reply;
		private TextView reply_timer;
	}

	public void notifyDataSetChanged(List<FeekBackBean> listBeans,
			int pageindex) {
		// Page 1 replaces the earlier messages; any other page number appends to them.
		if (pageindex == 1) {
			this.listBeans.clear();
		}
		this.listBeans.addAll(listBeans);
		super.notifyDataSetChanged();
	}
}
