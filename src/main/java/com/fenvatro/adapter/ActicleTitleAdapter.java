/*
 * Binds article title beans to rows of the same item layout used for article classes, setting only
 * the name text. The list is held by reference, and row positions double as item ids.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.ArticleTitleBean;

import java.util.List;

public class ActicleTitleAdapter extends BaseAdapter {
	private Context context;
	private List<ArticleTitleBean> acticleBeans;
	private LayoutInflater inflater;

	public ActicleTitleAdapter(Context context, List<ArticleTitleBean> acticleBeans) {
		this.context = context;
		this.acticleBeans = acticleBeans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return acticleBeans.size();
	}

	@Override
	public ArticleTitleBean getItem(int position) {
		return acticleBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder = new MyView();
		// Lookups run only when a new row is inflated. Recycled rows take the holder from their
		// tag, which must have been set by this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.article_class_list_item, null);
			holder.articleName = (TextView) convertView.findViewById(R.id.article_text);
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		// getItem indexes the shared list directly, so position must be below its current size.
		holder.articleName.setText(getItem(position).name);
		return convertView;
	}

	class MyView {
		private TextView articleName;
	}
}
