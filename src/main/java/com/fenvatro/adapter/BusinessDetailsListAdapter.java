/*
 * Builds goods rows for a listing: picture, name, a two-colour price line, returned points,
 * comment count, an optional points-exchange note and a countdown clock. The clock is fed end,
 * begin and current times parsed from the bean's date strings. The bean's picture array is rebuilt
 * from its comma-separated picture string on every bind. The whole list is replaced through the
 * one-argument notifyDataSetChanged.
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

public class BusinessDetailsListAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsListBean> goodsListBeans;
	/**
	 * Shared across calls rather than local. Each getView overwrites it before use, so it refers
	 * to the row being bound.
	 */
	private ViewHolder holder = null;

	public BusinessDetailsListAdapter(Activity activity) {
		this.context = activity;
		goodsListBeans = new ArrayList<GoodsListBean>();
	}

	@Override
	public int getCount() {
		return goodsListBeans.size();
	}

	@Override
	public GoodsListBean getItem(int index) {
		return goodsListBeans.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.goodslist_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
			holder.times = (TextView) convertView.findViewById(R.id.times);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.integral_intro = (TextView) convertView.findViewById(R.id.integral_intro);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Times are read as year-month-day hour:minute:second. A string that fails to parse prints
		// the error and skips the rest of the clock setup, including the listener.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The view with id times is the same one cached as holder.times, cast here to the clock
		// type.
		CustomDigitalClock Time = (CustomDigitalClock) convertView.findViewById(R.id.times);
		try {
			Time.setEndTime(df.parse(getItem(position).endtime).getTime());
			Time.setBeginTime(df.parse(getItem(position).begintime).getTime());
			Time.setCurrentTime(df.parse(getItem(position).servertime).getTime());
			Time.setClockListener(new CustomDigitalClock.ClockListener() {

				@Override
				public void timeEnd() {

				}

				@Override
				public void timeCurrent() {

				}

				@Override
				public void timeBegin() {

				}
			});
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The first comma-separated entry is the image URL. With no comma, the whole string is
		// used.
		App.imageloader.displayImage(getItem(position).pics.split(",")[0], holder.imageView, App.options);
		// An empty string yields an empty array instead of the one-element array that split would
		// give.
		getItem(position).pic = getItem(position).pics.equals("") ? new String[0] : getItem(position).pics.split(",");
		holder.name.setText(getItem(position).name);
		String price_str = "";
		String dikou = getItem(position).dikoufeiyong;
		// A missing or zero deduction amount shows the plain sale price. Otherwise the line shows
		// money plus points: needmoney 10 and needintegral 200 give 10+200积分.
		if (dikou == null || dikou.equals("") || dikou.equals("0.00") || dikou.equals("0.0"))
			price_str = getItem(position).salePirce;
		else
			price_str = getItem(position).needmoney + "+" + getItem(position).needintegral + "积分";
		String text = String.format(context.getString(R.string.goods_price), price_str);
		SpannableString ss = new SpannableString(text);
		// The first five characters are grey and the rest red, so the formatted text must be at
		// least five characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(0xff828282), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.price.setText(ss);
		// 提取返回积分基换整
		String intergral = getItem(position).returnintegral;
		// Drops any fractional part by cutting at the first dot, with no rounding: 12.50 becomes
		// 12, and 12 stays 12.
		int dot = intergral.indexOf(".");
		if (dot >= 0)
			intergral = intergral.substring(0, dot);

		text = String.format(context.getString(R.string.goods_integral), intergral);
		SpannableString ss1 = new SpannableString(text);
		ss1.setSpan(new ForegroundColorSpan(0xff828282), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(0xffe00303), 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.integral.setText(ss1);
		holder.comment.setText(String.format(context.getString(R.string.goods_comment), getItem(position).commentcount));

		// Only buy types 2 and 3 show the points-exchange note.
		if (!(getItem(position).buytype == 2 || getItem(position).buytype == 3)) {
			holder.integral_intro.setVisibility(View.GONE);
		} else {
			holder.integral_intro.setVisibility(View.VISIBLE);
		}
		// isdownactivity must be an integer string or parseInt throws. A value of 0 hides the
		// countdown.
		if (Integer.parseInt(getItem(position).isdownactivity) == 0)
			holder.times.setVisibility(View.GONE);
		else
			holder.times.setVisibility(View.VISIBLE);

		holder.integral_intro.setText("积分兑换，" + getItem(position).maxintegral + "上限，抵扣积分" + getItem(position).dikoufeiyong);

		return convertView;
	}

	public void notifyDataSetChanged(List<GoodsListBean> goodsBeans) {
		this.goodsListBeans.clear();
		this.goodsListBeans.addAll(goodsBeans);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView price;
		private TextView integral;
		private TextView times;
		private TextView comment;
		private TextView integral_intro;
	}
}
