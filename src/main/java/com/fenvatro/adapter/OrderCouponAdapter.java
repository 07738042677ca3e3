/*
 * Shows a list of coupons, each row with a type mark and label, the amount as a whole number, an
 * end date, usage text and name, and backgrounds that depend on the coupon's state. getView fills
 * a new or recycled row from the bean at the position. notifyDataSetChanged(list, pageIndex)
 * starts a new list for page 1 and appends any later page.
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
import com.fenvatro.bean.OrderCouponBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券适配器
 */
public class OrderCouponAdapter extends BaseAdapter {

	private List<OrderCouponBean> beans;
	private Context context;
	

	public OrderCouponAdapter(Activity context) {
		this.context = context;
		beans = new ArrayList<OrderCouponBean>();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public OrderCouponBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled; the holder kept as the tag saves
		// repeating the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.coupon_item, null);
			holder = new ViewHolder();
			
			
			holder.mark = (TextView) convertView.findViewById(R.id.mark);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.coupon = (TextView) convertView.findViewById(R.id.coupon);
			holder.deadline = (TextView) convertView.findViewById(R.id.deadline);
			holder.coupon_num = (TextView) convertView.findViewById(R.id.coupon_num);
			
			holder.limit_load = (TextView) convertView.findViewById(R.id.limit_load);
			holder.left_lay = (RelativeLayout) convertView.findViewById(R.id.left_lay);
			holder.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			holder.coupon_name = (TextView) convertView.findViewById(R.id.coupon_name);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clickable is reset to false each time a row is bound, whether it is new or recycled.
		convertView.setClickable(false);
		// Type 1 is shown with ￥ and 2 with %; any other type leaves the mark and label from the
		// row's previous use, because recycled rows are not cleared.
		if(getItem(position).type==1){
			holder.mark.setText("￥");
			holder.coupon.setText("代金券");
		}else if(getItem(position).type==2){
			holder.mark.setText("%");
			holder.coupon.setText("优惠券");
		}
		// money must parse as a double and is shown with no decimals, e.g. "12.30" shows as "12".
		holder.num.setText(String.format(
				"%.0f", Double.parseDouble(getItem(position).money)));
		// State 0 uses the btn_coupons backgrounds and disables both halves, state 1 uses
		// btn_coupon and enables them; padding is set after each background because setting a
		// background resource can replace the view's padding. Other states keep the previous row's
		// look.
		if(getItem(position).state==0){
			holder.left_lay.setBackgroundResource(R.drawable.btn_coupons01);
			holder.left_lay.setPadding(0, 15, 0, 15);
			holder.left_lay.setEnabled(false);
			holder.right_lay.setBackgroundResource(R.drawable.btn_coupons02);
			holder.right_lay.setPadding(0, 15, 0, 15);
			holder.right_lay.setEnabled(false);
		}else if(getItem(position).state==1){
			holder.left_lay.setBackgroundResource(R.drawable.btn_coupon01);
			holder.left_lay.setPadding(0, 15, 0, 15);
			holder.left_lay.setEnabled(true);
			holder.right_lay.setBackgroundResource(R.drawable.btn_coupon02);
			holder.right_lay.setPadding(0, 15, 0, 15);
			holder.right_lay.setEnabled(true);
		}
		holder.deadline.setText("截止日期："+getItem(position).endtime);
		holder.limit_load.setText(getItem(position).content);
		holder.coupon_name.setText(getItem(position).name);
		
		
		return convertView;
	}

	/**
	 * pageIndex 1 clears the list first; any other page number appends to it.
	 */
	public void notifyDataSetChanged(List<OrderCouponBean> bean, int pageIndex) {
		if (pageIndex == 1) {
			beans.clear();
		}
		beans.addAll(bean);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView mark,coupon,num,coupon_num,coupon_name;
		private TextView deadline,limit_load;
		private RelativeLayout left_lay;
		private LinearLayout right_lay;
	}
}
