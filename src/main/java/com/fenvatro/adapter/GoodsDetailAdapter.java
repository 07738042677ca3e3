/*
 * Shows product comments, each with a star rating, the commenter's name, the comment time and its
 * text. Rows come from notifyDataSetChanged(list, page), which clears them for page 1 and appends
 * them for any other page.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.GoodsCommentBean;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsCommentBean> goodsCommentBeans;

	public GoodsDetailAdapter(Activity activity) {
		this.context = activity;
		goodsCommentBeans = new ArrayList<GoodsCommentBean>();
	}

	@Override
	public int getCount() {
		return goodsCommentBeans.size();
	}

	/**
	 * Returns Object, so callers must cast the result to GoodsCommentBean.
	 */
	@Override
	public Object getItem(int position) {
		return goodsCommentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only once, and its children are cached in the tag for the recycled
		// row.
		if (convertView == null) {
			convertView = LayoutInflater
					.from(context.getApplicationContext()).inflate(
							R.layout.goods_comment, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView
					.findViewById(R.id.uerName);
			holder.timer = (TextView) convertView.findViewById(R.id.timer);
			holder.goods_comment = (TextView) convertView.findViewById(R.id.goods_comment);
			holder.score = (RatingBar) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// fen must be a numeric string: "4.5" rates 4.5, while null or non-numeric text makes
		// Float.parseFloat throw while the row is bound.
		holder.score.setRating(Float.parseFloat(goodsCommentBeans.get(position).fen));
		holder.userName.setText(goodsCommentBeans.get(position).username);
		holder.timer.setText(goodsCommentBeans.get(position).commtime);
		holder.goods_comment.setText(goodsCommentBeans.get(position).content);
		return convertView;
	}

	private class ViewHolder {
		private RatingBar score;
		private TextView userName;
		private TextView timer;
		private TextView goods_comment;
	}
	public void notifyDataSetChanged(List<GoodsCommentBean> goodsCommentBeans, int pageIndex) {
		// Page 1 drops the earlier comments; later pages add to them.
		if (pageIndex == 1) {
			this.goodsCommentBeans.clear();
		}
		this.goodsCommentBeans.addAll(goodsCommentBeans);
		super.notifyDataSetChanged();
	}
}
