/*
 * Lists the goods of one order, each row with a picture, title, red-highlighted price, returned
 * points and quantity. The order's status flag and id are stored by notifyDataSetChanged, which
 * always replaces the whole list. getView reads them to decide whether the share and review
 * buttons are shown and what the share button passes on. Each button opens its own screen carrying
 * the goods id of its row.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.OrderDetailBean;
import com.fenvatro.details.ActivityEvaluate;
import com.fenvatro.details.ActivityShowOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情适配器
 */
public class OrderDeatilsAdapter extends BaseAdapter {

	private List<OrderDetailBean.GoodsList> listBeans;
	private Context context;
	
	/**
	 * Order status flag from the last notifyDataSetChanged; only the value 5 shows the share and
	 * review buttons.
	 */
	private int orderfag = 0;
	/**
	 * Order id passed as shareId to the share screen; empty until notifyDataSetChanged sets it.
	 */
	private String orderid = "";

	public OrderDeatilsAdapter(Activity context) {
		this.context = context;
		listBeans = new ArrayList<OrderDetailBean.GoodsList>();
	}

	@Override
	public int getCount() {
		return listBeans.size();
	}

	@Override
	public OrderDetailBean.GoodsList getItem(int position) {
		return listBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.activity_details_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.pice = (TextView) convertView.findViewById(R.id.pice);
			holder.integration = (TextView) convertView.findViewById(R.id.integration);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay);
			holder.share_order = (Button) convertView.findViewById(R.id.shareOrder);
			holder.comment_order = (Button) convertView.findViewById(R.id.commentOrder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(orderfag==5) {
			holder.lay.setVisibility(View.VISIBLE);
		}else {
			holder.lay.setVisibility(View.GONE);
		}
		// Listeners are set on every bind so that a recycled row's buttons act on the current
		// position, not the one the row was first built for.
		holder.share_order.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ActivityShowOrder.class);
				// Here shareId carries the order id, while the review screen below gets the goods
				// id under the same key.
				intent.putExtra("shareId", orderid);
				intent.putExtra("goodsId", getItem(position).goodsid);
				context.startActivity(intent);
			}
		});
		holder.comment_order.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ActivityEvaluate.class);
				intent.putExtra("shareId", getItem(position).goodsid);
				context.startActivity(intent);
			}
		});
		App.imageloader.displayImage(getItem(position).imgurl, holder.pic,
				App.options);
		holder.name.setText(getItem(position).title);
		
		// actualprice must parse as a double and is shown with two decimals; the span starts at
		// index 4, just after "销售价：", so "￥" and the amount turn red, e.g. "12.5" reads
		// 销售价：￥12.50.
		String priceStr = "销售价：￥"
				+ String.format("%.2f", Double.parseDouble(getItem(position).actualprice));
		SpannableString ss = new SpannableString(priceStr);
		ss.setSpan(new ForegroundColorSpan(0xffe00303), 4, priceStr.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.pice.setText(ss);
		
		holder.integration
				.setText(String.format(context.getString(R.string.get_integral),
						getItem(position).returnIntegral));
		
		holder.num.setText("数量："+getItem(position).goodsNum);

		return convertView;
	}

	/**
	 * Stores the flag and id before replacing the list, so the redraw requested at the end already
	 * sees them.
	 */
	public void notifyDataSetChanged(List<OrderDetailBean.GoodsList> listBeans, int orderfag,String orderid) {
		this.orderid = orderid;
		this.orderfag = orderfag;
		this.listBeans.clear();
		this.listBeans.addAll(listBeans);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name, pice, integration, num;
		private LinearLayout lay;
		private Button share_order,comment_order;
		
	}
}
