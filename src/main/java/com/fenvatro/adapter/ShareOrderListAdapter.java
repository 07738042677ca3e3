/*
 * Binds product comments into rows showing user name, release time, content and a star rating,
 * reusing recycled rows through a holder kept in the view tag; notifyDataSetChanged with a page
 * index refreshes or extends the list and redraws.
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
import com.fenvatro.bean.ShareOrderBean;

import java.util.ArrayList;
import java.util.List;

public class ShareOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<ShareOrderBean> listBeans;
	
	public ShareOrderListAdapter(Activity activity) {
		context = activity;
		listBeans = new ArrayList<ShareOrderBean>();
	}

	@Override
	public int getCount()
	{
		return listBeans.size();
	}

	@Override
	public ShareOrderBean getItem(int position)
	{
		return listBeans.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift when earlier pages are cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			// Rows use the goods_comment layout, which must contain the four ids looked up below.
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.goods_comment, null);
			
			holder = new ViewHolder(); 
			holder.userName = (TextView) convertView.findViewById(R.id.uerName); 
			holder.timer = (TextView) convertView.findViewById(R.id.timer); 
			holder.goods_comment = (TextView) convertView.findViewById(R.id.goods_comment); 
			holder.score = (RatingBar) convertView.findViewById(R.id.score); 

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();  
		}
		
		// fen is parsed as a float, e.g. "4.5" is passed as 4.5; null or non-numeric text throws.
		holder.score.setRating(Float.parseFloat(listBeans.get(position).fen));
		holder.userName.setText(getItem(position).username);
		holder.timer.setText(getItem(position).releasedtime);
		
		holder.goods_comment.setText(getItem(position).content);//设置显示评论内容
		return convertView;
	}

	/**
	 * A pageIndex of 1 replaces the rows and any other value appends.
	 */
	public void notifyDataSetChanged(List<ShareOrderBean> listBeans,int pageIndex) {
		if(pageIndex==1){
			this.listBeans.clear();
		}
		// Example: page 2 with 10 comments after a first page of 10 leaves 20 rows; the super call
		// then triggers the redraw.
		this.listBeans.addAll(listBeans);
		super.notifyDataSetChanged();
	}
	private class ViewHolder {
		private TextView userName;
		private TextView timer;
		private TextView goods_comment;
		private RatingBar score;
	}
}
