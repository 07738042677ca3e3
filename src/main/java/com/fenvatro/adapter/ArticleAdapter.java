/*
 * Shows article names, one TextView per row, from a list filled page by page through
 * notifyDataSetChanged(List, int).
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.ArticleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of articles showing each article's name; page 1 replaces the rows, later pages append.
 */
public class ArticleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ArticleBean> beans = new ArrayList<ArticleBean>();

	public ArticleAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public ArticleBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and its TextView is looked up again on every bind
		// because no holder is kept.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.article_class_list_item, null);
		((TextView) convertView.findViewById(R.id.article_text)).setText(getItem(position).name);
		return convertView;
	}

	public void notifyDataSetChanged(List<ArticleBean> beans, int page) {
		// Only page 1 clears. Pages 1 and 2 of 10 each give 20 rows, and a later page 1 resets to
		// 10; any other page number appends.
		if (page == 1) {
			this.beans.clear();
		}
		this.beans.addAll(beans);
		super.notifyDataSetChanged();
	}
}
