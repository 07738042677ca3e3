/*
 * Renders coupon rows. The coupon type sets the mark and the label, the amount is shown as a whole
 * number, and a coupon that is used or past its end date gets the greyed backgrounds and is
 * disabled. notifyDataSetChanged(list, page) replaces the rows on page 1 and appends them on later
 * pages.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.CouponBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponBean> beans;
	/**
	 * Kept as a field but cleared for each row, so a row whose endtime fails to parse has no end
	 * date rather than the previous row's.
	 */
	private Date endTime = null;

	public CouponAdapter(Activity activity) {
		context = activity;
		beans = new ArrayList<CouponBean>();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public CouponBean getItem(int position) {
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
			convertView = LayoutInflater
					.from( context.getApplicationContext()).inflate(
							R.layout.coupon_item, null);
			holder = new ViewHolder();
			holder.mark = (TextView) convertView.findViewById(R.id.mark);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			holder.deadline = (TextView) convertView
					.findViewById(R.id.deadline);
			holder.coupon_num = (TextView) convertView
					.findViewById(R.id.coupon_num);
			holder.limit_load = (TextView) convertView
					.findViewById(R.id.limit_load);
			holder.left_lay = (RelativeLayout) convertView
					.findViewById(R.id.left_lay);
			holder.right_lay = (LinearLayout) convertView
					.findViewById(R.id.right_lay);
			holder.coupon_name = (TextView) convertView
					.findViewById(R.id.coupon_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 1 shows a currency mark and type 2 a percent mark, each with its own label text.
		if (getItem(position).coupontype == 1) {
			holder.mark.setText("￥");
			holder.coupon.setText("代金券");
		} else if (getItem(position).coupontype == 2) {
			holder.mark.setText("%");
			holder.coupon.setText("优惠券");
		}
		// money must parse as a number; "50.00" shows as "50" and "7.5" as "8".
		holder.num.setText(String.format("%.0f",Double.parseDouble(getItem(position).money)));
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		endTime = null;
		try {
			// DateFormat.parse reads from the start of the string and ignores any trailing text. A
			// date-only value becomes midnight at the start of that day in the device time zone,
			// so the row counts as expired from that moment on.
			endTime = df.parse(getItem(position).endtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A row without a parseable endtime is greyed out only when it is used.
		if (getItem(position).isused == 1 || (endTime != null && curDate.after(endTime))) {
			holder.left_lay.setBackgroundResource(R.drawable.btn_coupons01);
			// Padding is set again after each background change, because setting a drawable
			// background can replace the view's padding with the drawable's own padding.
			holder.left_lay.setPadding( 0, 15, 0, 15);
			// Rows are disabled only in this branch. The other branch enables them again, so a
			// recycled row doesn't keep an expired row's state.
			holder.left_lay.setEnabled(false);
			holder.right_lay.setBackgroundResource(R.drawable.btn_coupons02);
			holder.right_lay.setPadding( 0, 15, 0, 15);
			holder.right_lay.setEnabled(false);
		} else {
			holder.left_lay.setBackgroundResource(R.drawable.btn_coupon01);
			holder.left_lay.setPadding( 0, 15, 0, 15);
			holder.left_lay.setEnabled(true);
			holder.right_lay.setBackgroundResource(R.drawable.btn_coupon02);
			holder.right_lay.setPadding( 0, 15, 0, 15);
			holder.right_lay.setEnabled(true);
		}
		// endtime is shown as received, not reformatted from the parsed date.
		holder.deadline.setText("截止日期："
				+ getItem(position).endtime);
		holder.coupon_num.setText("共" + getItem(position).usenum
				+ "张");
		holder.limit_load.setText("仅限" + getItem(position).cityname
				+ "使用");
		holder.coupon_name.setText(getItem(position).name);
		return convertView;
	}

	private class ViewHolder {
		private TextView mark;
		private TextView num;
		private TextView coupon;
		private TextView deadline;
		private TextView coupon_num;
		private TextView limit_load;
		private RelativeLayout left_lay;
		private LinearLayout right_lay;
		private TextView coupon_name;

	}

	/**
	 * Page 1 clears the existing coupons first; any other page number appends to them.
	 */
	public void notifyDataSetChanged(List<CouponBean> beans, int pageIndex) {
		if (pageIndex == 1) {
			this.beans.clear();
		}
		this.beans.addAll(beans);
		super.notifyDataSetChanged();
	}
}
