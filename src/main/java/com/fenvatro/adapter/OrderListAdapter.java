/*
 * Backs a list of orders with one row per OrderListBean, showing its title, formatted order
 * number, order time and a status label. The list starts empty, and notifyDataSetChanged(List)
 * swaps in a new set and asks the attached list view to redraw. getView reads the current list by
 * position and reuses recycled rows through a ViewHolder kept in each view's tag. The label's text
 * and color come from a switch on statusid, where ispayment refines status 1 and ordertype 3
 * suppresses the text.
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
import com.fenvatro.bean.OrderListBean;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Owned by the adapter: callers' elements are added to this list, so later edits to a caller's
	 * own list are not seen until the next refresh.
	 */
	private List<OrderListBean> orderListBeans;
	
	public OrderListAdapter(Activity activity) {
		context = activity;
		orderListBeans = new ArrayList<OrderListBean>();
	}

	@Override
	public int getCount()
	{
		return orderListBeans.size();
	}

	@Override
	public OrderListBean getItem(int position)
	{
		return orderListBeans.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is only the position, so it does not stay with an order when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// four text views are looked up once and cached in the tag; otherwise the cached holder is
		// reused.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.order_list_item, null);
			
			holder = new ViewHolder(); 
			holder.title = (TextView) convertView.findViewById(R.id.title); 
			holder.orderNum = (TextView) convertView.findViewById(R.id.orderNum); 
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();  
		}
		holder.title.setText(getItem(position).title);
		// The order_num string resource is used as a format pattern, with orderid as its only
		// argument.
		holder.orderNum.setText(String.format(context.getString(R.string.order_num), getItem(position).orderid));
		holder.date.setText(getItem(position).orderstime);
		// The status text is cleared first, so a case that does not set it (the default branch,
		// ordertype 3, and ispayment values other than 0 to 2 under status 1) shows no text rather
		// than a recycled row's status.
		holder.state.setText("");
		// Every listed status except 0 and 1 sets the color and sets the text only when ordertype
		// is not 3; for example, statusid 3 with ordertype 3 leaves the label empty but still sets
		// its color.
		switch (getItem(position).statusid) {
		case 0://未付款
			holder.state.setText("未付款");
			holder.state.setTextColor(0xffe00303);
			break;
		case 1://按付款状态显示
			// With ordertype 3, status 1 sets neither text nor color, so it shows no status; the
			// other cases still set the color.
			if(orderListBeans.get(position).ordertype!=3){
				// ispayment 0, 1 and 2 each give their own text, all in the same color.
				switch (orderListBeans.get(position).ispayment) {
				case 0://等待付款
					holder.state.setText("等待付款");
					holder.state.setTextColor(0xffe00303);
					break;
				case 1://部分付款
					holder.state.setText("部分付款");
					holder.state.setTextColor(0xffe00303);
					break;
				case 2://已经付款
					holder.state.setText("已经付款");
					holder.state.setTextColor(0xffe00303);
					break;

				}	
			}
			break;
		case 2://等待发货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("等待发货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case 3://已发货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已发货");
			}
			holder.state.setTextColor(0xff8fc31f);
			break;
		case -1://用户取消
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("用户取消");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -2://管理员取消
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("管理员取消");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -3://申请退款
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("申请退款");
			}
			holder.state.setTextColor(0xff8fc31f);
			break;
		case -4://已退款
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已退款");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -5://申请退货中
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("申请退货中");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -7://商家取消
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("商家取消");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -6://已退货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已退货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -8://申请换货中
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("申请换货中");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -9://已换货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已换货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -10://申请报修
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("申请报修");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -11://已完成报修
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已完成报修");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -12://同意退货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("同意退货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -13://同意换货
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("同意换货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case -14:
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("买家已退货");
			}
			holder.state.setTextColor(0xffe00303);
			break;
		case 4:
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已确认收货");
			}
			holder.state.setTextColor(0xff8fc31f);
			break;
		case 5:
			if(orderListBeans.get(position).ordertype!=3){	
				holder.state.setText("已完成");
			}
			holder.state.setTextColor(0xff8fc31f);
			break;
		// An unlisted statusid keeps the cleared text and whatever text color the view already
		// had.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Clears the rows, then adds every element of beans, so a call replaces rather than appends; a
	 * null list makes addAll throw after the rows are already cleared.
	 */
	public void notifyDataSetChanged(List<OrderListBean> beans){
		orderListBeans.clear();
		orderListBeans.addAll(beans);
		// The base no-argument call tells attached views to rebind; without it the data changes
		// but the screen does not.
		super.notifyDataSetChanged();
	}
	/**
	 * Caches a row's four views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView orderNum;
		private TextView date;
		private TextView state;
	}
}
