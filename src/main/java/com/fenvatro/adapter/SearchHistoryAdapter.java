/*
 * Binds goods into search-history rows: a picture, name, comment count, a price line and a
 * gift-points line whose amounts are colored with spans, and a countdown clock set from the item's
 * end, begin and server times. notifyDataSetChanged with pageIndex 1 replaces the rows, any other
 * page appends, and the list view then redraws.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.GoodsListBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsListBean> advBeans;
	/**
	 * Scratch field overwritten in every getView call before it is read, so it holds only the last
	 * bound row's price text.
	 */
	private String priceStr;
	public SearchHistoryAdapter(Activity context) {
		this.context = context;
		advBeans = new ArrayList<GoodsListBean>();
	}

	@Override
	public int getCount() {
		return advBeans.size();
	}

	@Override
	public GoodsListBean getItem(int position) {
		return advBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.history_search_item, null);
			
			holder = new ViewHolder(); 
			holder.title = (ImageView) convertView.findViewById(R.id.title); 
			holder.recommend_num = (TextView) convertView.findViewById(R.id.recommend_num); 
			holder.name = (TextView) convertView.findViewById(R.id.name); 
			holder.times = (TextView) convertView.findViewById(R.id.times); 
			holder.tel = (TextView) convertView.findViewById(R.id.tel); 
			holder.address = (TextView) convertView.findViewById(R.id.address); 
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();  
		}
		
		App.imageloader.displayImage(getItem(position).pics, holder.title,App.options);
		// All three times must match this pattern; the first that fails throws ParseException,
		// which is caught and printed, so setters already called keep their values and the rest of
		// the row is still bound.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Looks the times view up again and casts it to CustomDigitalClock; it is the same view
		// that holder.times shows or hides below.
		CustomDigitalClock Time=(CustomDigitalClock)convertView.findViewById(R.id.times);
		try {
			Time.setEndTime(df.parse(getItem(position).endtime).getTime());
			Time.setBeginTime(df.parse(getItem(position).begintime).getTime());
			Time.setCurrentTime(df.parse(getItem(position).servertime).getTime());
			Time.setClockListener(new CustomDigitalClock.ClockListener() {
				@Override
				public void timeEnd() {
				}

				@Override
				public void timeBegin() {
				}

				@Override
				public void timeCurrent() {
				}
				
			});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A dikoufeiyong that is non-null, non-empty and not exactly "0.00" picks the
		// money-plus-points price, so "0" or "0.0" also take this branch; otherwise salePirce is
		// shown with two decimals, e.g. "12.5" becomes 12.50.
		if(getItem(position).dikoufeiyong!=null&&!getItem(position).dikoufeiyong.equals("")&&!getItem(position).dikoufeiyong.equals("0.00")){
			priceStr="商品价格：￥"+getItem(position).needmoney+"+"+getItem(position).needintegral+"积分";
		}else{
			priceStr="商品价格：￥ "+String.format("%.2f",Double.parseDouble(getItem(position).salePirce));
		}
		SpannableString ss = new SpannableString(priceStr);
		// isdownactivity must be integer text; 0 hides the clock and any other number shows it.
		if (Integer.parseInt(getItem(position).isdownactivity)==0) {
			holder.times.setVisibility(View.GONE);
		} else {
			holder.times.setVisibility(View.VISIBLE);
		}
		// Both line prefixes are five characters long, so spans from index 5 to the end color only
		// the amount.
		ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Points print with no decimals, rounding half up, so 12.5 shows as 13.
		String integration="赠送积分："+String.format("%.0f",Double.parseDouble(getItem(position).returnintegral));
		SpannableString integrationSpan = new SpannableString(integration);
		integrationSpan.setSpan(new ForegroundColorSpan(0xffe00303), 5, integration.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tel.setText(ss);
		holder.name.setText(getItem(position).name);
		holder.address.setText(integrationSpan);
		holder.recommend_num.setText(getItem(position).commentcount+"条评论");
		return convertView;
	}

	/**
	 * Example: page 2 with 10 goods after a first page of 10 leaves 20 rows.
	 */
	public void notifyDataSetChanged(List<GoodsListBean> advBeans,int pageIndex) {
		if(pageIndex==1){
			this.advBeans.clear();
			}
		this.advBeans.addAll(advBeans);
		super.notifyDataSetChanged();
	}
	private class ViewHolder {
		private ImageView title;
		private TextView tel;
		private TextView times;
		private TextView address;
		private TextView name;
		private TextView recommend_num;
	}
}
